/*
 * Reloads the live content web view on click. When the activity reports no network, it first shows
 * a toast.
 */
package at.apa.pdfwlclient;

import android.view.View;

import at.apa.pdfwlclient.util.FileUtils;
import at.apa.pdfwlclient.wiblatt.R;

final class LiveContentReloadClickListener implements View.OnClickListener {

	/**
	 * reference to current activity.
	 */
	final LiveContentActivity activity;

	LiveContentReloadClickListener(final LiveContentActivity activity) {
		this.activity = activity;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public final void onClick(View view) {
		// The toast only informs the user; the reload below runs with or without a network.
		if (!activity.hasNetwork())
			FileUtils
					.showToast(
							activity,
							activity.getString(R.string.livecontent_msg_update_not_possible));
		activity.webView.reload();
	}

}
