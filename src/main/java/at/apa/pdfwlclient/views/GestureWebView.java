package at.apa.pdfwlclient.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import at.apa.pdfwlclient.dialog.JpgViewerWebViewDialog;

/**
 * Equal to a web view but with some gesture support.
 */

public class GestureWebView extends WebView implements View.OnTouchListener {
	/**
	 * TAG is built from the dialog class name, not from this class.
	 */
	private static final String TAG = JpgViewerWebViewDialog.class.getName();
	private int initialScaleX = 0;
	private int currentScaleX = 0;
	
	//Translation applied while dragging
	private Matrix matrix = new Matrix();
	//Matrix saved when the touch started
	private Matrix savedMatrix = new Matrix();
	
	//Constants for the current state of touch event
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private int mode=NONE;
	//Store current position and float with x and y values
	private PointF start=new PointF();
	
	//Store the x position for the swipe gesture
	private float upX;
	
	//define the min. distance for the swipe gestures
	int SWIPE_MIN_DISTANCE;
	int SWIPE_THRESHOLD_VELOCITY;	//velocity currently not used
	private boolean enableSwipeGesture = false;
	
	//Keep track of the context of this dialog
	private JpgViewerWebViewDialog context = null;
	
	public GestureWebView(Context contex, AttributeSet attrs, int param) {
		super(contex, attrs, param);
		//Init gesture recognition
		setOnTouchListener(this);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		initialScaleX = dm.widthPixels;
		
		// The swipe threshold is 150 dp in pixels, e.g. densityDpi 320 gives 150 * 320 / 160 = 300
		// px.
		SWIPE_MIN_DISTANCE = (int) (150 * dm.densityDpi / 160f);
	}
	
	public GestureWebView(Context context, AttributeSet attrs) {
		 this(context, attrs, android.R.attr.webViewStyle);
	}

	public GestureWebView(Context context) {
		 this(context, null);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While swipes are disabled the listener ignores the event, and the WebView handles it as
		// usual.
		if(!enableSwipeGesture) {
			return false;
		}else {
			// Handle touch events here...
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// Each drag restarts from the matrix state at touch-down, so moves never build on
				// each other.
				savedMatrix.set(matrix);
				start.set(event.getX(), event.getY());
				mode =DRAG;
				break;
			case MotionEvent.ACTION_UP: {
				// gestures startetn nur wenn nicht gezoomt wurde
				currentScaleX = computeHorizontalScrollRange();
				if (currentScaleX <= initialScaleX) {
					if (mode == DRAG) {
						float deltaX;
						// merk die uP position, um mögliche "swipe" zu erkennen
						upX = event.getX();
						// A positive deltaX means the finger moved left, e.g. start 500 and up 100
						// gives 400, which beats 300 px and calls onSwipeLeft.
						deltaX = start.x - upX;
	
						if (Math.abs(deltaX) > SWIPE_MIN_DISTANCE) {
							if (deltaX < 0) {
								// Left to right swipe action
								if(context != null) {
									context.onSwipeRight();
								}						
							}
							// Right to left swipe action
							else if (deltaX > 0) {
								if(context != null) {
									context.onSwipeLeft();
								}						
							}
						}
					}
				}
				break;
			}
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) {
					matrix.set(savedMatrix);
					// create the transformation in the matrix of points
					matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
				}
				break;
			// Lifting a second finger ends the drag, so a two-finger gesture never ends in a
			// swipe.
			case MotionEvent.ACTION_POINTER_UP:
				mode = NONE;
				break;
			}
			// Always returns false, so the WebView still gets every event for its own scrolling
			// and zoom.
			return false;
		}
	}
	
	public boolean isEnableSwipeGesture() {
		return enableSwipeGesture;
	}

	public void setEnableSwipeGesture(boolean enableSwipeGesture) {
		this.enableSwipeGesture = enableSwipeGesture;
	}
	
	public JpgViewerWebViewDialog getJPGViewerContext() {
		return context;
	}

	/**
	 * Set the dialog that is notified on horizontal swipes.
	 * 
	 * @param context the dialog to notify
	 */
	public void setJPGViewerContext(JpgViewerWebViewDialog context) {
		this.context = context;
	}

}
