/*
 * Scale-gesture callbacks for ZoomTouchListener. onScale turns each step's scale factor into a
 * zoom on the activity at the gesture focus, and onScaleEnd calls the activity's onRefresh.
 */
package at.apa.pdfwlclient.views.image.zoom;

import android.graphics.PointF;
import android.view.ScaleGestureDetector;

/**
 * Pinches on the pager zoom the page at the gesture's focus and refresh it when they end.
 */
final class PinchListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	final ZoomTouchListener owner;

	PinchListener(ZoomTouchListener owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onScale(ScaleGestureDetector detector) {
		// A missing controller or an unmeasured view declines the step. Otherwise the base-20
		// logarithm of the factor is passed, so a factor of 20 gives 1 and an unchanged factor of
		// 1 gives 0.
		if (owner.controller == null || owner.view == null || owner.view.getWidth() == 0
				|| owner.view.getHeight() == 0) {
			return false;
		}
		// zoomAt raises 20 to this exponent again.
		owner.activity.zoomAt((float) (Math.log(detector.getScaleFactor()) / Math.log(20)),
				new PointF(detector.getFocusX(), detector.getFocusY()), owner.view);
		return true;
	}

	@Override
	public final void onScaleEnd(ScaleGestureDetector detector) {
		owner.activity.onRefresh();
	}
}
