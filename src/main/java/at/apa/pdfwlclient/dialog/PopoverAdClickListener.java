/*
 * Handles a click by taking the clicked view's context as a JpgViewerPopoverAd and asking it to
 * close that activity.
 */
package at.apa.pdfwlclient.dialog;

import android.view.View;

final class PopoverAdClickListener implements View.OnClickListener {

	/**
	 * Web view this listener belongs to.
	 */
	final HTML5WebView webView;

	PopoverAdClickListener(final HTML5WebView webView) {
		this.webView = webView;
	}

	@Override
	public void onClick(View v) {
		((JpgViewerPopoverAd) v.getContext()).closeActivity();
	}

}
