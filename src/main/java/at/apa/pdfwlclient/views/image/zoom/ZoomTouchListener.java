/*
 * Each event goes first to the scale detector (PinchListener) and then to the gesture detector
 * (TapListener), which read this class's activity, controller, view and lastPanMoved fields. The
 * listener then handles the raw action itself and records the event position for the next move.
 */
package at.apa.pdfwlclient.views.image.zoom;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import at.apa.pdfwlclient.BaseJPGViewerActivity;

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
	/**
	 * Set to false by a drag step that the controller's pan reports as not moving. TapListener
	 * turns pages on a fling only while it is false, and each ACTION_DOWN resets it to true.
	 */
	boolean lastPanMoved = true;

	public ZoomTouchListener(BaseJPGViewerActivity activity, ZoomController controller) {
		this.activity = activity;
		this.controller = controller;
		this.gestureDetector = new GestureDetector(activity, new TapListener(this));
		this.scaleDetector = new ScaleGestureDetector(activity, new PinchListener(this));
	}

	/**
	 * Replaces the controller that pinches and drags act on.
	 */
	public final void setZoomListener(ZoomController controller) {
		this.controller = controller;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Stored on every event so that both gesture listeners act on the view currently touched.
		view = v;
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastPanMoved = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// Panning happens only while pageUpdatesLocked, with one finger, outside a pinch. The
			// delta is the negated move since the last event as a fraction of the view size, e.g.
			// 100 px right on a 1000 px wide view pans by -0.1.
			if (activity.pageUpdatesLocked && controller != null && !scaleDetector.isInProgress()
					&& event.getPointerCount() == 1 && v.getWidth() > 0 && v.getHeight() > 0) {
				lastPanMoved = controller.pan(-(event.getX() - lastX) / v.getWidth(),
						-(event.getY() - lastY) / v.getHeight());
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!activity.pageUpdatesLocked) {
				// Posted rather than run at once, so the snap runs after this event has been
				// dispatched to the scroll view.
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
}
