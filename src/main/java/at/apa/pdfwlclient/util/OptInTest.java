/*
 * Activity that builds an intent with a custom action and an issue URI of type text/plain,
 * serializes it to a URI string, and shows that string as the target of a single hyperlink in a
 * full-screen WebView.
 */
package at.apa.pdfwlclient.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * infrastructure test for the opt-in paradigm: shows a hyperlink that leads
 * back into the app.
 */
public class OptInTest extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		{
			TextView mLabel = new TextView(this);

			Intent inty = new Intent();
			inty.setAction("at.apa.pdfwlclient.SHOW");
			inty.setDataAndType(Uri.parse("issue://WXYZ/3701"), "text/plain");
			String intentStr = inty.toUri(0);
			mLabel.setText(intentStr);

			String text = "<a href=\"" + intentStr + "\">Link wieder hier her</a>";

			WebView webView = new WebView(this);
			// The markup is passed inline, so the link is the only content the WebView shows.
			webView.loadData(text, "text/html", "utf-8");
			setContentView(webView);

		}
	}
}
