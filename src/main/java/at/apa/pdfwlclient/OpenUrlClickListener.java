/*
 * Opens the website URL configured in the app through an ACTION_VIEW intent, so the system chooses
 * an app, such as a browser, to show it.
 */
package at.apa.pdfwlclient;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 *         Description: open website from viewer.
 */
final class OpenUrlClickListener implements View.OnClickListener {

	final BaseJPGViewerActivity activity;
	
	OpenUrlClickListener(final BaseJPGViewerActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View v) {
		String url = APAWlApp.getWebsiteButtonUrl();
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		activity.startActivity(i);

	}
}
