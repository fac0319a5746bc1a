/*
 * Captures a context, text and duration at construction, so the toast can be built and shown later
 * on whichever thread runs this Runnable.
 */
package at.apa.pdfwlclient.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows the toast of FileUtils.showToast on the main thread.
 */
final class ShowToastRunnable implements Runnable {

	final Context context;
	final String text;
	final int duration;

	ShowToastRunnable(Context context, String text, int duration) {
		this.context = context;
		this.text = text;
		this.duration = duration;
	}

	@Override
	public final void run() {
		Toast.makeText(context, text, duration).show();
	}
}
