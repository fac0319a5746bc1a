/*
 * WebViewClient for the live content screen. Both page callbacks only pass the event on to the
 * superclass, so page start and finish behave as with the default client. The stored activity
 * gives later changes a way to react to these events.
 */
package at.apa.pdfwlclient;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class LiveContentWebViewClient extends WebViewClient {

	/**
	 * reference to current activity.
	 */
	final LiveContentActivity activity;

	LiveContentWebViewClient(final LiveContentActivity liveContentActivity) {
		this.activity = liveContentActivity;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.webkit.WebViewClient#onPageFinished(android.webkit.WebView,
	 * java.lang.String)
	 */
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.webkit.WebViewClient#onPageStarted(android.webkit.WebView,
	 * java.lang.String, android.graphics.Bitmap)
	 */
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}

}
