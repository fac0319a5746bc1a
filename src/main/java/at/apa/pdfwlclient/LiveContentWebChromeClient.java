/*
 * Chrome callbacks for the live content web view. They grant more application cache storage when
 * the limit is reached, and they write page console messages to the log with their line and
 * source.
 */
package at.apa.pdfwlclient;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

final class LiveContentWebChromeClient extends WebChromeClient {

	/**
	 * reference to current activity.
	 */
	final LiveContentActivity activity;

	LiveContentWebChromeClient(final LiveContentActivity liveContentActivity) {
		this.activity = liveContentActivity;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.webkit.WebChromeClient#onReachedMaxAppCacheSize(long, long,
	 * android.webkit.WebStorage.QuotaUpdater)
	 */
	public final void onReachedMaxAppCacheSize(long requiredStorage,
			long quota, WebStorage.QuotaUpdater quotaUpdater) {
		// The new quota is twice the space required; e.g. 1,000,000 required bytes yields a quota
		// of 2,000,000.
		quotaUpdater.updateQuota(requiredStorage * 2);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.webkit.WebChromeClient#onConsoleMessage(android.webkit.ConsoleMessage
	 * )
	 */
	public final boolean onConsoleMessage(final ConsoleMessage cm) {
		// Returning true marks the console message as handled by this client.
		Log.i("MyApplication", cm.message() + " -- From line " + cm.lineNumber()
				+ " of " + cm.sourceId());
		return true;
	}

}
