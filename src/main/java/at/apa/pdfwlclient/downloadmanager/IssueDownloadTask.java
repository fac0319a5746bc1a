/*
 * Downloads a whole issue archive on the queue's worker thread, unzips it into the download
 * directory and saves the issue, unless cancel arrives first. The id is the issue id, so the queue
 * treats two tasks for one issue as duplicates.
 */
package at.apa.pdfwlclient.downloadmanager;

import android.util.Log;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.db.DatabaseHelper;
import at.apa.pdfwlclient.model.Issue2;
import at.apa.pdfwlclient.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class IssueDownloadTask implements DownloadTask {

	private Issue2 issue;
	private DownloadManager manager;
	private static final String logTag = IssueDownloadTask.class.getSimpleName();
	boolean cancelled;
	InputStream stream = null;
	
	public IssueDownloadTask(final Issue2 issue) {
		this.issue = issue;
		this.manager = APAWlApp.getDownloadManager();
	}


	public final long getId() {
		return this.issue.getId();
	}


	@Override
	public void run() {
		try {
			synchronized (this) {
				// Reset so that a task cancelled and requeued by DownloadQueue can run again.
				cancelled = false;
			}

			if (issue.getBytesLoaded() >= issue.getZipBytes()) {
				// already fully loaded
				manager.notifyIssueProgress(issue);
			} else {

				final String urlString = issue.getIssueZipUrl();
				final File cacheFile = manager.cacheFileFor(urlString);

				stream = DownloadManager.openUrlStream(urlString);
				manager.copyIssueStream(stream, cacheFile, issue);


				synchronized (this) {
					// cancel shares this lock, so unzipping and saving either finish or are
					// skipped entirely; the cache file is deleted either way.
					if (!cancelled) {

						FileUtils.unzipFile(cacheFile, manager.getDownloadDirectory());
						issue.setBytesLoaded(issue.getZipBytes());

						DownloadManager.computeIssueSize(issue);
						DatabaseHelper.saveIssue(manager.getDatabase(), issue);

						manager.notifyIssueProgress(issue);
					}
				}
				cacheFile.delete();
			}
		} catch (final Exception ex) {
			// This also receives the read error that cancel causes by closing the stream.
			manager.notifyError(ex);
		}
	}


	@Override
	public final synchronized void cancel() {
		cancelled = true;
		// Closing the stream ends the copy loop in copyIssueStream with an error.
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				Log.w(logTag, "Closing stream on stopping download failed");
			}
		}
	}


	@Override
	public String toString() {
		return "Issue " + (issue != null ? issue.getId() : " NULL");
	}


	public final long getIssueId() {
		return this.issue.getId();
	}

}
