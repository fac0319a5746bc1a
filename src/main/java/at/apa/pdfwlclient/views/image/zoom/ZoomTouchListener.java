package at.apa.pdfwlclient.views.image.zoom;

import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import at.apa.pdfwlclient.BaseJPGViewerActivity;
import at.apa.pdfwlclient.model.Page;
import at.apa.pdfwlclient.views.PageScrollView;

/**
 * Touch listener on the page pager. Taps, double taps, pinches and drags become the viewer's
 * gesture hooks: a single tap opens the tapped region, a double tap toggles the zoom, a pinch
 * zooms, a drag pans while zoomed, and a drag while not zoomed is left to the scroll view and
 * snapped to a page when the finger lifts.
 */
public final class ZoomTouchListener implements View.OnTouchListener {

	final BaseJPGViewerActivity activity;
	ZoomController controller;
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	View view;
	private float lastX;
	private float lastY;
	boolean lastPanMoved = true;

	public ZoomTouchListener(BaseJPGViewerActivity activity, ZoomController controller) {
		this.activity = activity;
		this.controller = controller;
		this.gestureDetector = new GestureDetector(activity, new TapListener());
		this.scaleDetector = new ScaleGestureDetector(activity, new PinchListener());
	}

	/**
	 * Replaces the controller that pinches and drags act on.
	 */
	public final void setZoomListener(ZoomController controller) {
		this.controller = controller;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		view = v;
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastPanMoved = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (activity.pageUpdatesLocked && controller != null && !scaleDetector.isInProgress()
					&& event.getPointerCount() == 1 && v.getWidth() > 0 && v.getHeight() > 0) {
				lastPanMoved = controller.pan(-(event.getX() - lastX) / v.getWidth(),
						-(event.getY() - lastY) / v.getHeight());
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!activity.pageUpdatesLocked) {
				v.post(new PageSnapRunnable(activity));
			}
			break;
		default:
			break;
		}
		lastX = event.getX();
		lastY = event.getY();

		// While not zoomed the scroll view scrolls the pages itself.
		return activity.pageUpdatesLocked || scaleDetector.isInProgress();
	}

	/**
	 * Snaps the pager to a page after a drag.
	 */
	static final class PageSnapRunnable implements Runnable {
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

	final class TapListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public final boolean onSingleTapConfirmed(MotionEvent e) {
			activity.handleSingleTap((int) e.getX(), (int) e.getY());
			return true;
		}

		@Override
		public final boolean onDoubleTap(MotionEvent e) {
			activity.onScaleChanged(e.getX(), e.getY());
			return true;
		}

		@Override
		public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A fling at a pan edge of a zoomed page turns the page, where the previous/next
			// button would (there are pages on that side).
			if (activity.pageUpdatesLocked && !lastPanMoved && view instanceof PageScrollView) {
				Page[] side = velocityX < 0 ? ((PageScrollView) view).getPreloadedPages()
						: ((PageScrollView) view).getVisiblePages();
				if (side != null && (side[0] != null || side[1] != null)) {
					activity.onPageChanged(velocityX < 0 ? 3 : 4);
				}
				return true;
			}
			return false;
		}
	}

	final class PinchListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public final boolean onScale(ScaleGestureDetector detector) {
			if (controller == null || view == null || view.getWidth() == 0 || view.getHeight() == 0) {
				return false;
			}
			// zoomAt raises 20 to this exponent again.
			activity.zoomAt((float) (Math.log(detector.getScaleFactor()) / Math.log(20)),
					new PointF(detector.getFocusX(), detector.getFocusY()), view);
			return true;
		}

		@Override
		public final void onScaleEnd(ScaleGestureDetector detector) {
			activity.onRefresh();
		}
	}
}
