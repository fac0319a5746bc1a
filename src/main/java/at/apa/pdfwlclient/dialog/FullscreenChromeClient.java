package at.apa.pdfwlclient.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import at.apa.pdfwlclient.wiblatt.R;

/**
 * Chrome client that moves custom fullscreen views, such as video, into the web view's
 * fullscreenContent container while hiding the web view.
 */
final class FullscreenChromeClient extends WebChromeClient {

	/**
	 * Web view that owns this client.
	 */
	private final HTML5WebView webView;

	/**
	 * Default thumbnail image for videos.
	 */
	private Bitmap defaultPoster;

	/**
	 * Progress view for videos.
	 */
	private View loadingView;

	/**
	 * Constructor.
	 * 
	 * @param webView
	 *            Web view that owns this client.
	 */
	FullscreenChromeClient(final HTML5WebView webView) {
		this.webView = webView;
	}

	@Override
	public void onShowCustomView(View view,
			WebChromeClient.CustomViewCallback callback) {
		// Hide the web view while a custom view is shown.
		this.webView.setVisibility(View.GONE);

		// if a view already exists then immediately terminate the new one
		if (this.webView.customView != null) {
			// Only one custom view is kept at a time. A second request is ended at once through
			// its own callback, while the first stays shown.
			callback.onCustomViewHidden();
			return;
		}

		this.webView.fullscreenContent.addView(view);
		this.webView.customView = view;
		this.webView.customViewCallback = callback;
		this.webView.fullscreenContent.setVisibility(View.VISIBLE);
	}

	@Override
	public void onHideCustomView() {
		if (this.webView.customView == null) {
			return;
		}

		// Hide the custom view.
		this.webView.customView.setVisibility(View.GONE);

		// Remove the custom view from its container.
		this.webView.fullscreenContent
				.removeView(this.webView.customView);
		// Cleared before the callback runs, so a repeated hide call returns early at the null
		// check.
		this.webView.customView = null;
		this.webView.fullscreenContent.setVisibility(View.GONE);
		this.webView.customViewCallback.onCustomViewHidden();

		// Show the content view.
		this.webView.setVisibility(View.VISIBLE);
	}

	@Override
	public Bitmap getDefaultVideoPoster() {
		// The poster is decoded once on first use and reused afterwards.
		if (this.defaultPoster == null) {
			this.defaultPoster = BitmapFactory.decodeResource(
					this.webView.getResources(),
					R.drawable.default_video_poster);
		}

		return this.defaultPoster;
	}

	@Override
	public View getVideoLoadingProgressView() {
		// The progress view is inflated once, without a parent, and the same instance is returned
		// on later calls.
		if (this.loadingView == null) {
			LayoutInflater inflater = LayoutInflater
					.from(this.webView.context);
			this.loadingView = inflater.inflate(
					R.layout.video_loading_progress, null);
		}
		return this.loadingView;
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		((Activity) this.webView.context).setTitle(title);
	}

	/**
	 * WebView reports progress from 0 to 100, while the window progress feature runs to 10000. For
	 * example, 50 becomes 5000.
	 */
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		((Activity) this.webView.context).getWindow().setFeatureInt(
				Window.FEATURE_PROGRESS, newProgress * 100);
	}

}
