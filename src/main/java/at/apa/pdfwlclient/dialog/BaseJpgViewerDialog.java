package at.apa.pdfwlclient.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import at.apa.pdfwlclient.util.FlurryAnalytics;
import at.apa.pdfwlclient.wiblatt.R;

/**
 * Base class for the dialogs of the JPG viewer.
 * 
 */
public abstract class BaseJpgViewerDialog extends Dialog {
	/**
	 * Log tag for this class.
	 */
	private static final String TAG = BaseJpgViewerDialog.class.getName();

	/**
	 * Flag that indicates if the dialog occupies the entire viewable area.
	 */
	protected boolean fullScreen;

	/**
	 * Flag that indicates if the dialog size is fixed or depends on the viewing
	 * area.
	 */
	protected boolean sizeFixed;

	/**
	 * Flag that indicates if the dialog toolbar is visible.
	 */
	protected Boolean toolbarVisible = true;

	/**
	 * Flag that indicates if the more menu is visible.
	 */
	protected boolean moreVisible = false;

	/**
	 * Position offset on the x axis.
	 */
	protected int x;

	/**
	 * Position offset on the y axis.
	 */
	protected int y;

	/**
	 * View that represents the content of the dialog.
	 */
	protected View contentView;

	/**
	 * Dialog width in pixels.
	 */
	protected int width;

	/**
	 * Dialog height in pixels.
	 */
	protected int height;

	/**
	 * Currently used screen orientation.
	 */
	private int orientation = -1;

	/**
	 * Parent view of the webView element in the dialog.
	 */
	protected View webViewLayout;

	/**
	 * Predefined button listener of the dialog.
	 */
	protected View.OnClickListener buttonListener;

	/**
	 * Context in which the dialog is displayed.
	 */
	protected Context context;

	/**
	 * Unique identifier of the dialog.
	 */
	protected int dialogId;

	/**
	 * Flag that indicates if the dialog is currently created as the result of
	 * reopening after a screen orientation change.
	 */
	private boolean restoring = false;

	/**
	 * Padding of the content element on the x axis.
	 */
	private int paddingLeftRight;

	/**
	 * Padding of the content element on the y axis.
	 */
	private int paddingTopBottom;

	/**
	 * Constructor for dialogs that fit within the available view port.
	 * 
	 * @param context
	 *            Context in which the dialog is opened.
	 * @param toolbar
	 *            Toolbar that is visible by default.
	 * @param sizeFixed
	 *            Dialog size is fixed instead of depending on the viewing area.
	 * @param extraDialogStyle
	 *            Theme of the dialog.
	 */
	public BaseJpgViewerDialog(final Context context,
			final boolean toolbar, final boolean sizeFixed,
			final int extraDialogStyle) {
		// Fits the viewport and starts out of full screen; whether the size tracks the display
		// depends on sizeFixed.
		super(context, extraDialogStyle);
		this.context = context;
		this.fullScreen = false;
		this.toolbarVisible = toolbar;
		this.sizeFixed = sizeFixed;
	}

	/**
	 * @param context
	 *            Context in which the dialog is opened.
	 * @param x
	 *            Dialog offset on the x axis.
	 * @param y
	 *            Dialog offset on the y axis.
	 * @param height
	 *            Dialog height.
	 * @param width
	 *            Dialog width.
	 * @param closeOnClick
	 *            Not used.
	 * @param toolbar
	 *            Not used, the toolbar is hidden.
	 * @param fullscreen
	 *            Not used, the dialog does not start in full screen.
	 */
	public BaseJpgViewerDialog(final Context context, final int x,
			final int y, final int height, final int width,
			final boolean closeOnClick, final boolean toolbar,
			final int fullscreen) {
		// This constructor always uses the given position and size with a hidden toolbar.
		// closeOnClick, toolbar and fullscreen are ignored.
		super(context, R.style.Theme_Transparent);
		this.context = context;
		this.x = x;
		this.y = y;
		this.height = height;
		this.width = width;
		this.fullScreen = false;
		this.toolbarVisible = false;
		this.sizeFixed = true;
	}

	@Override  
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// On restore, the saved geometry and paddings are reused instead of measuring the activity
		// window again.
		if (savedInstanceState != null) {
			this.x = savedInstanceState.getInt("x");
			this.y = savedInstanceState.getInt("y");
			this.fullScreen = savedInstanceState
					.getBoolean("fullScreen");
			this.width = savedInstanceState.getInt("width");
			this.height = savedInstanceState.getInt("height");
			this.toolbarVisible = savedInstanceState.getBoolean("tb");
			this.orientation = savedInstanceState.getInt("orientation");
			this.paddingLeftRight = savedInstanceState
					.getInt("paddingLeftRight");
			this.paddingTopBottom = savedInstanceState
					.getInt("paddingTopBottom");
		} else {
			// initialize the dimensions of the dialog
			Window window = ((Activity) this.context).getWindow();
			View v = window.findViewById(Window.ID_ANDROID_CONTENT);
			// Horizontal padding of the activity's content view, subtracted from the display width
			// when sizing.
			this.paddingLeftRight = v.getPaddingLeft()
					+ v.getPaddingRight();
			Rect rect = new Rect();
			window.getDecorView().getWindowVisibleDisplayFrame(rect);
			// The top of the visible frame is taken as the vertical space to leave free, for
			// example above the content area.
			this.paddingTopBottom = rect.top;
		}
		// contentView must already be set by the subclass, because initViews passes it to
		// setContentView.
		initViews();
	}

	@Override
	public Bundle onSaveInstanceState() {
		// The keys must match those read back in onCreate.
		Bundle savedInstanceState = super.onSaveInstanceState();
		savedInstanceState.putInt("x", this.x);
		savedInstanceState.putInt("y", this.y);
		savedInstanceState.putInt("orientation", this.orientation);
		savedInstanceState.putInt("width", this.width);
		savedInstanceState.putInt("height", this.height);
		savedInstanceState.putBoolean("fullScreen", this.fullScreen);
		savedInstanceState.putBoolean("tb", this.toolbarVisible);
		savedInstanceState.putInt("paddingLeftRight",
				this.paddingLeftRight);
		savedInstanceState.putInt("paddingTopBottom",
				this.paddingTopBottom);
		return savedInstanceState;
	}

	@Override
	protected void onStart() { 
		super.onStart();

		FlurryAnalytics.startSession((Activity) this.context);
	}

	@Override
	protected void onStop() {
		// The session ends before super.onStop, mirroring onStart, which starts it after
		// super.onStart.
		FlurryAnalytics.endSession((Activity) this.context);

		super.onStop();
	}

	/**
	 * Close the dialog and release resources.
	 */
	protected void closeDialog() {

		// re-enable auto-rotate
		((Activity) this.context)
				.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		// dialogId must equal the id the activity created this dialog with, or removeDialog does
		// not discard the cached instance.
		this.dismiss();

		Log.d(TAG, "### killMe JpgViewerDialog dialogID: "
				+ this.dialogId);

		// Tell the system to remove the original copy of the dialog so that
		// it's
		// resources can be released. This will call the onCreateDialog()
		// method
		// again, producing a brand new dialog object.
		((Activity) this.context).removeDialog(this.dialogId);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Touches outside the window close the dialog only when it is not full screen.
		if (!this.fullScreen) {

			// get the Dialog's LayoutParams object
			WindowManager.LayoutParams att = this.getWindow().getAttributes();

			// get touch coordinates
			int touchX = (int) event.getRawX();
			int touchY = (int) event.getRawY();

			// get dialog coordinates
			int dialogX = att.x;
			int dialogY = att.y;

			Log.v(TAG, "##### dialogX: " + dialogX + " - dialogY: "
					+ dialogY + " ####");
			Log.v(TAG, "##### touchX: " + touchX + " - touchY: " + touchY
					+ " ####");
			Log.v(TAG, "##### att.width: " + att.width + " - att.height: "
					+ att.height + " ####");

			// check if touchY is within the Dialog's y boundary
			boolean isYInside = false;
			// -1 is FILL_PARENT, so a filling side counts every touch as inside. Raw screen
			// coordinates are compared with att.x and att.y, which relies on the TOP|LEFT gravity
			// set in applyWindowAttributes. For example, y 50 and height 400 accept touchY from 50
			// to 450.
			if (att.height == -1 || (touchY >= dialogY && touchY <= dialogY
					+ att.height)) {
				isYInside = true;
			}

			// check if touchX is within the Dialog's x boundary
			boolean isXInside = false;
			if (att.width == -1 || (touchX >= dialogX && touchX <= dialogX
					+ att.width)) {
				isXInside = true;

			}

			// if both touchX and touchY are within the Dialog's boundaries, do
			// nothing (pass the touchEvent to the Dialog), otherwise close the
			// Dialog

			if (!isXInside || !isYInside) {
				closeDialog();
			}

		}

		// The event still reaches the default handler, even after the dialog was closed.
		return super.onTouchEvent(event);

	}

	/**
	 * Show or hide the more buttons according to the more flag.
	 */
	void updateMoreButtons() {
		// The more button icon and the more_buttons panel always change together.
		if (this.moreVisible) {
			((ImageButton) this.contentView
					.findViewById(R.id.jpg_viewer_dialog_more_button))
					.setImageResource(R.drawable.btn_moreactionsbuttonon_o);
			this.contentView.findViewById(R.id.more_buttons).setVisibility(
					View.VISIBLE);
		} else {
			((ImageButton) this.contentView
					.findViewById(R.id.jpg_viewer_dialog_more_button))
					.setImageResource(R.drawable.btn_moreactionsbuttonoff_o);
			this.contentView.findViewById(R.id.more_buttons).setVisibility(
					View.GONE);
		}
	}

	/**
	 * Register relevant UI event handlers.
	 */
	public void initViews() {
		setContentView(this.contentView);
		// Window attributes are applied here on every init, so a restored size and position take
		// effect.
		updateFullScreenButton(this.fullScreen);
		this.webViewLayout = findViewById(R.id.jpg_viewer_webview_dialog_webview_relative_layout);
		if (this.webViewLayout != null) {
			if (this.toolbarVisible) {
				this.webViewLayout.setVisibility(View.VISIBLE);
			} else {
				this.webViewLayout.setVisibility(View.GONE);
			}
		}

		this.buttonListener = new ControlClickListener(this);

		this.contentView.findViewById(R.id.jpg_viewer_dialog_close_button)
				.setOnClickListener(this.buttonListener);

		// set listener for fill button
		this.contentView.findViewById(R.id.jpg_viewer_dialog_fill_button)
				.setOnClickListener(this.buttonListener);

		// If the text-smaller button is missing, the exception is only logged and text-bigger is
		// left without a listener too. The close and fill listeners above stay set.
		try {
			this.contentView
					.findViewById(R.id.jpg_viewer_dialog_text_smaller)
					.setOnClickListener(this.buttonListener);
			this.contentView
					.findViewById(R.id.jpg_viewer_dialog_text_bigger)
					.setOnClickListener(this.buttonListener);
		} catch (Exception e) {
			Log.e(TAG,
					"JpgViewerDialog failed to initialize Handler for TextButton Bigger/Smaller");
		}
		this.contentView
				.findViewById(R.id.jpg_viewer_dialog_fill_button).setVisibility(
						View.VISIBLE);

	}

	/**
	 * Called when the previous-article button is clicked.
	 */
	public void onPreviousArticle()
	{

	}
	
	/**
	 * Called when the next-article button is clicked. 
	 *
	 */
	public void onNextArticle()
	{
		
	}
	
	/**
	 * Callback that is called when the user clicks a search button of the
	 * dialog.
	 */
	public void onSearch() {

	}

	/**
	 * Callback that is called when the user asks for the list of bookmarks
	 * of the issue.
	 */
	public void onShowBookmarks() {

	}

	/**
	 * Change the bookmark icon.
	 * 
	 * @param b
	 *            Bookmark flag.
	 */
	public final void setBookmarked(final boolean b) {
		if (b) {
			((ImageButton) this.contentView
					.findViewById(R.id.jpg_viewer_dialog_bookmark_button))
					.setImageResource(R.drawable.btn_bookmarkon_o);
		} else {
			((ImageButton) this.contentView
					.findViewById(R.id.jpg_viewer_dialog_bookmark_button))
					.setImageResource(R.drawable.btn_bookmarkoff_o);
		}
	}

	/**
	 * Callback that is called when the user clicks a mail button.
	 */
	public void onShare() {

	}

	/**
	 * Toggle full screen button icon and apply Window attributes.
	 * 
	 * @param fullScreen
	 *            Fill flag.
	 */
	private void updateFullScreenButton(final boolean fullScreen) {
		ImageButton fullScreenButton = (ImageButton) this.contentView
				.findViewById(
						R.id.jpg_viewer_dialog_fill_button);
		// The field is updated before applyWindowAttributes, which reads it.
		this.fullScreen = fullScreen;
		if (fullScreen) {
			fullScreenButton
					.setImageResource(R.drawable.btn_min_3d_o);
		} else {
			fullScreenButton
					.setImageResource(R.drawable.btn_max_3d_o);
		}
		applyWindowAttributes();
	}

	/**
	 * Toggle the full screen state of the dialog.
	 */
	public final void toggleFullScreen() {
		boolean fillScreen = this.fullScreen;
		if (fillScreen) {
			fillScreen = false;
		} else {
			fillScreen = true;
		}
		updateFullScreenButton(fillScreen);
	}

	/**
	 * Apply window attributes to dialog.
	 */
	protected final void applyWindowAttributes() {

		// get the Dialog's LayoutParams object
		WindowManager.LayoutParams att = this.getWindow().getAttributes();

		if (this.fullScreen) {
			att.x = 0;
			att.y = 0;
			att.width = WindowManager.LayoutParams.FILL_PARENT;
			att.height = WindowManager.LayoutParams.FILL_PARENT;
		} else {

			Display display = ((WindowManager) this.context
					.getSystemService(Activity.WINDOW_SERVICE))
					.getDefaultDisplay();
			if (!this.sizeFixed) {
				int newWidth = (display.getWidth() - this.paddingLeftRight);
				int newHeight = (display.getHeight() - this.paddingTopBottom);

				// A non-fixed dialog takes 90 percent of the usable area, centred by splitting the
				// 10 percent margin. For example, a usable 1000x700 gives 900x630 at x 50, y 35.
				this.height = (int) (newHeight * 0.9f);
				this.width = (int) (newWidth * 0.9f);
				this.x = (int) (newWidth * 0.1f) / 2;
				this.y = (int) (newHeight * 0.1f) / 2;
			}
			att.x = this.x;
			att.y = this.y;
			att.width = this.width;
			att.height = this.height;
			// With TOP|LEFT gravity, x and y are offsets from the top-left corner, which matches
			// the touch test.
			att.gravity = Gravity.TOP | Gravity.LEFT;
		}

		// setAttributes
		this.getWindow().setAttributes(att);
	}

	/**
	 * @return Width of the dialog.
	 */
	public final int getEffectiveWidth() {
		// -1 (fill parent) is resolved to the display width minus the horizontal padding.
		if (this.width == -1) {
			WindowManager wm = (WindowManager) this.context
					.getSystemService(Activity.WINDOW_SERVICE);
			return wm.getDefaultDisplay().getWidth() - this.paddingLeftRight;
		} else {
			return this.width;
		}
	}

	/**
	 * @return Height of the dialog.
	 */
	public final int getEffectiveHeight() {
		if (this.height == -1) {
			WindowManager wm = (WindowManager) this.context
					.getSystemService(Activity.WINDOW_SERVICE);
			return wm.getDefaultDisplay().getHeight() - this.paddingTopBottom;
		} else {
			return this.height;
		}
	}

	/**
	 * Close the dialog if the user clicks the Android back key.
	 */
	@Override
	public void onBackPressed() {
		// The default back handling runs first; closeDialog then also restores sensor rotation and
		// removes the managed dialog.
		super.onBackPressed();
		closeDialog();

	}

	/**
	 * Callback for the bookmark button.
	 */
	public void onToggleBookmark() {

    }

    /**
	 * Force the fullscreen flag.
	 * 
	 * @param fullScreen
	 *            Fullscreen flag.
	 */
	public final void setFullScreen(final boolean fullScreen) {
		// Only the flag changes. The icon and window attributes stay as they are until
		// updateFullScreenButton runs, for example through initViews or toggleFullScreen.
		this.fullScreen = fullScreen;
	}

	/**
	 * Callback that is called when the Enlarge Text button is clicked.
	 */
	public void onTextBigger() {

	}

	/**
	 * Callback that is called when the Shrink Text button is clicked.
	 */
	public void onTextSmaller() {

	}

}
