/*
 * Callbacks DownloadManager invokes synchronously: observers get completion, progress, issue
 * progress and errors, and listeners get onPartFailed.
 */
package at.apa.pdfwlclient.downloadmanager;

import at.apa.pdfwlclient.model.Page;

/**
 * Observer that will be notified if a download is complete
 */
public interface DownloadObserver {

	public void onPartCompleted(Page part);

    public void onPartFailed(Page part);

	public void onPartProgress(Page part);

	public void onIssueProgress(long issueId);

	public void onError(Throwable ex);
}
