/*
 * Runnable for the UI thread that turns the issue's loaded and total byte counts into a
 * percentage. It stores the value on the viewer activity, shows it in the progress bar and hides
 * the bar once the download is done.
 */
package at.apa.pdfwlclient;

import android.view.View;

import at.apa.pdfwlclient.model.Issue2;
import at.apa.pdfwlclient.model.Page;

/**
 *         Description:
 *			A runnable to handle GUI-change inside the GUI thread.
 */
final class DownloadProgressUpdater implements Runnable {

	final BaseJPGViewerActivity activity;
	final Page download;
	
	DownloadProgressUpdater(final BaseJPGViewerActivity activity, final Page download) {
		this.activity = activity;
		this.download = download;
	}
	
	public final void run() {
		Issue2 issue = download.getSubIssue().getIssue();
		double size = issue.getBytesLoaded();
		double sizeAll = issue.getZipBytesTotal();

		// For example, 3,000,000 of 12,000,000 bytes gives 0.25 and a progressValue of 25; the int
		// cast drops any fraction.
		double progress = size / sizeAll;
		activity.progressValue = (int) (progress * 100);
		if (activity.progressBar != null) {
			// update controlls only if they still exists.
			activity.progressBar.setProgress(activity.progressValue);
			// The bar is hidden at 100 percent or as soon as the issue reports itself complete.
			if (activity.progressBar.getProgress() >= 100
					|| download.getSubIssue().getIssue()
							.isComplete())
				activity.progressBar.setVisibility(View.INVISIBLE);
		}
	}
}
