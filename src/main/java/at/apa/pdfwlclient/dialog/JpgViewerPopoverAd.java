/*
 * Activity that stacks the HTML5WebView, its fullscreen container and a close button in one
 * FrameLayout, then loads the ad URL from the intent extras. The close button's listener receives
 * the web view, and closeActivity finishes the activity.
 */
package at.apa.pdfwlclient.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import at.apa.pdfwlclient.wiblatt.R;

/**
 * Activity that shows the popover ad of a page. The extras POPOVERADPAGEDIR and POPOVERADURL give
 * the page directory and the ad url; a relative url is taken from the page directory.
 */
public class JpgViewerPopoverAd extends Activity {

	/**
	 * Web view that shows the ad.
	 */
	HTML5WebView webView;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout root = new FrameLayout(this);
		this.webView = new HTML5WebView(this);
		root.addView(this.webView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		// Added after the web view, so a custom view shown in the container lies above the web
		// view in the FrameLayout.
		root.addView(this.webView.fullscreenContent,
				new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));

		Button closeButton = new Button(this);
		closeButton.setText(R.string.button_close_text);
		closeButton.setOnClickListener(new PopoverAdClickListener(this.webView));
		root.addView(closeButton, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP
						| Gravity.RIGHT));
		setContentView(root);

		Bundle values = getIntent().getExtras();
		String url = values.getString("POPOVERADURL");
		if (url.indexOf("://") < 0) {
			url = "file://" + values.getString("POPOVERADPAGEDIR") + "/" + url;
		}
		this.webView.loadUrl(url);
	}

	/**
	 * Close the ad.
	 */
	public final void closeActivity() {
		finish();
	}

}
