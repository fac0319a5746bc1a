/*
 * Carries the view and the page whose download ended, and on run passes the page to the view's
 * refresh, which ignores pages that are not bound to the pair.
 */
package at.apa.pdfwlclient.views.image.zoom;

import at.apa.pdfwlclient.model.Page;

/**
 * Posted by DoubleImageZoomView.onPartFailed: shows the pair again on the UI thread once the
 * download of one of its pages has ended.
 */
final class PairRefreshRunnable implements Runnable {
	final DoubleImageZoomView view;
	final Page page;

	PairRefreshRunnable(DoubleImageZoomView view, Page page) {
		this.view = view;
		this.page = page;
	}

	@Override
	public final void run() {
		view.refresh(page);
	}
}
