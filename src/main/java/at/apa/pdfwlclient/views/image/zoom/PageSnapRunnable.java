/*
 * When run, asks the activity to update its current page, skipping this once the activity is
 * finishing, because a posted runnable can still run after that point.
 */
package at.apa.pdfwlclient.views.image.zoom;

import at.apa.pdfwlclient.BaseJPGViewerActivity;

/**
 * Snaps the pager to a page after a drag.
 */
final class PageSnapRunnable implements Runnable {
	final BaseJPGViewerActivity activity;

	PageSnapRunnable(BaseJPGViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (!activity.isFinishing()) {
			activity.updateCurrentPage();
		}
	}
}
