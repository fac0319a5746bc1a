/*
 * Gesture callbacks for ZoomTouchListener that forward to the activity. Single-tap coordinates,
 * truncated to int, go to handleSingleTap and double-tap coordinates go to onScaleChanged. Flings
 * are tested against the owner's pan state and view.
 */
package at.apa.pdfwlclient.views.image.zoom;

import android.view.GestureDetector;
import android.view.MotionEvent;

import at.apa.pdfwlclient.model.Page;
import at.apa.pdfwlclient.views.PageScrollView;

/**
 * Taps on the pager: a single tap opens the tapped region, a double tap toggles the zoom, and a
 * fling at a pan edge of a zoomed page turns the page.
 */
final class TapListener extends GestureDetector.SimpleOnGestureListener {
	final ZoomTouchListener owner;

	TapListener(ZoomTouchListener owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e) {
		owner.activity.handleSingleTap((int) e.getX(), (int) e.getY());
		return true;
	}

	@Override
	public final boolean onDoubleTap(MotionEvent e) {
		owner.activity.onScaleChanged(e.getX(), e.getY());
		return true;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A fling at a pan edge of a zoomed page turns the page, where the previous/next
		// button would (there are pages on that side).
		if (owner.activity.pageUpdatesLocked && !owner.lastPanMoved && owner.view instanceof PageScrollView) {
			// Negative velocityX checks getPreloadedPages and any other value checks
			// getVisiblePages. The page changes only if one of the first two entries is non-null,
			// with 3 passed for negative velocity and 4 otherwise.
			Page[] side = velocityX < 0 ? ((PageScrollView) owner.view).getPreloadedPages()
					: ((PageScrollView) owner.view).getVisiblePages();
			if (side != null && (side[0] != null || side[1] != null)) {
				owner.activity.onPageChanged(velocityX < 0 ? 3 : 4);
			}
			// Once the three conditions hold, the fling counts as handled even when no page
			// changes.
			return true;
		}
		return false;
	}
}
