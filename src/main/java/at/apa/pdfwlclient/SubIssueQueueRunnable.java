/*
 * Runnable that, when run, hands the section vector given at construction to APAWlApp's download
 * manager through queueSubIssues. The caller chooses the thread it runs on.
 */
package at.apa.pdfwlclient;

import java.util.Vector;

/**
 *         Description: runnable to queue the sub issues in the background.
 */
final class SubIssueQueueRunnable implements Runnable {

	final BaseJPGViewerActivity activity;
	final Vector sections;
	
	SubIssueQueueRunnable(final BaseJPGViewerActivity activity,final Vector sections) {
		this.activity = activity;
		this.sections = sections;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public final void run() {
		// The vector is passed exactly as given, with the flag set to true.
		APAWlApp.getDownloadManager().queueSubIssues(sections,
				true);
	}

}
