package at.apa.pdfwlclient.dialog;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class LoggingWebViewClient extends WebViewClient {

	/**
	 * Web view that owns this client.
	 */
	private final HTML5WebView webView;

	/**
	 * Constructor.
	 * 
	 * @param webView
	 *            Web view that owns this client.
	 */
	LoggingWebViewClient(final HTML5WebView webView) {
		this.webView = webView;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Log.i("HTML5WebView", "####HTML5: shouldOverrideUrlLoading: "
				+ url);
		// Returning false lets the web view load every URL itself; this client only logs.
		return false;
	}

}
