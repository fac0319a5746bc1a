/*
 * WebView with JavaScript on that carries its own fullscreen container. The constructor creates
 * that FrameLayout hidden and passes this view to the chrome and web view clients, so they can
 * reach the custom view fields and the container. Nothing here adds the container to a layout, so
 * the activity must place it next to the web view, as JpgViewerPopoverAd does.
 */
package at.apa.pdfwlclient.dialog;

import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Web view of the popover ad that can show HTML5 video in its fullscreenContent container.
 */
public class HTML5WebView extends WebView {

	/**
	 * Activity that shows the web view.
	 */
	Context context;

	/**
	 * Custom view currently shown instead of the web view, or null.
	 */
	View customView;

	/**
	 * Callback of the custom view currently shown.
	 */
	WebChromeClient.CustomViewCallback customViewCallback;

	/**
	 * Container for custom views, hidden while none is shown.
	 */
	FrameLayout fullscreenContent;

	/**
	 * @param activity
	 *            Activity that shows the web view.
	 */
	public HTML5WebView(final Context activity) {
		super(activity);
		this.context = activity;
		this.fullscreenContent = new FrameLayout(activity);
		this.fullscreenContent.setVisibility(View.GONE);
		getSettings().setJavaScriptEnabled(true);
		setWebChromeClient(new FullscreenChromeClient(this));
		setWebViewClient(new LoggingWebViewClient(this));
	}

}
