package at.apa.pdfwlclient;

import java.util.Vector;

/**
 *         Description: runnable to update the bookmarks in the background.
 */
final class BookmarkUpdater implements Runnable {

	final BaseJPGViewerActivity activity;
	final Vector bookmarks;
	
	BookmarkUpdater(final BaseJPGViewerActivity activity,final Vector bookmarks) {
		this.activity = activity;
		this.bookmarks = bookmarks;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public final void run() {
		// The vector is passed exactly as given, with the flag set to true.
		APAWlApp.getDownloadManager().queueSubIssues(bookmarks,
				true);
	}

}
