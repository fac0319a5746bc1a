/*
 * A gallery where each scroll also triggers a fling at a fixed horizontal speed, signed by drag
 * direction, before the normal scroll is handled.
 */
package at.apa.pdfwlclient.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class TailoredAppsSwipeGallery extends Gallery {
	public TailoredAppsSwipeGallery(Context context) {
		super(context);
	}

	public TailoredAppsSwipeGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		onFling(e1, e2, distanceX, distanceY);
		
		return super.onScroll(e1, e2, distanceX, distanceY);
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// The passed velocityX is ignored; e.g. a drag from x 100 to 300 is forward, giving 500.
		boolean forward = e2.getX() > e1.getX();
		float xVel = forward ? 500.0f : -500.0f;

		return super.onFling(e1, e2, xVel, velocityY);
	}

}
