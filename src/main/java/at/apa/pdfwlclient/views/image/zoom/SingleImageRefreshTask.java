/*
 * Matches the view's assigned page to the downloaded page by unique ID, then picks the image
 * source. A done ZIP gets the page set and its full bitmap loaded; otherwise the view reloads
 * through loadPageBitmap.
 */
package at.apa.pdfwlclient.views.image.zoom;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import at.apa.pdfwlclient.model.Page;
import at.apa.pdfwlclient.util.BitmapLoader;

/**
 * Runs on the UI thread after a page download ended: shows the page image when the view holds
 * that page and its ZIP is done, otherwise the thumbnail, and hides the frame's progress bar.
 */
final class SingleImageRefreshTask implements Runnable {

	final SingleImageZoomView view;
	final Page page;

	SingleImageRefreshTask(SingleImageZoomView view, Page page) {
		this.view = view;
		this.page = page;
	}

	@Override
	public final void run() {
		// A null assigned page or null page returns before the progress bar is touched. The
		// assigned page's unique ID must not be null, since equals is called on it.
		if (view.getAssignedPage() == null || page == null
				|| !view.getAssignedPage().getUniqueID().equals(page.getUniqueID())) {
			return;
		}
		if (page.hasDoneFile()) {
			view.setPage(page);
			view.setBitmap(BitmapLoader.loadBitmap(page));
		} else {
			view.loadPageBitmap();
		}
		// The progress bar is expected as the second child of a FrameLayout parent.
		if (view.getParent() instanceof FrameLayout
				&& ((FrameLayout) view.getParent()).getChildAt(1) instanceof ProgressBar) {
			((FrameLayout) view.getParent()).getChildAt(1).setVisibility(View.INVISIBLE);
		}
	}
}
