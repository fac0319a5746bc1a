/*
 * Background job for the start-screen task. It waits the task's wait time, downloads the
 * start-screen images named by the request pair, and then sets a flag in the task's preferences.
 */
package at.apa.pdfwlclient;

import android.content.SharedPreferences;
import android.util.Log;

import at.apa.pdfwlclient.model.ValuePair;

/**
 *         Description:
 *			A thread to handle the startscreendownload in the background.
 */
final class StartScreenDownloader implements Runnable {

	final StartScreenTask task;
	final ValuePair request;
	
	StartScreenDownloader(final StartScreenTask task, final ValuePair request) {
		this.task = task;
		this.request = request;
	}
	
	/**
	 * startscreen download in the background
	 */
	public final void run() {
		try {
			// The float wait time is cut to whole milliseconds; e.g. 2500.7 sleeps 2500 ms.
			Thread.sleep((long)this.task.waitTime);
		   APAWlApp.getDownloadManager().downloadStartScreen(request);
	       final SharedPreferences.Editor editor = this.task.preferences.edit();
	       // The flag is written only after the download call returns; any exception, including an
	       // interrupt during the sleep, skips it and is logged.
	       editor.putBoolean("firstTime",true);    
	       editor.commit();
		} catch(Exception e) {
			Log.w(APAWlApp.logTag, "Download startscreen failed", e);
		}
	}
}
