/*
 * Drives an augmented-reality newspaper viewer: it walks the QCAR SDK and its tracker through an
 * ordered chain of startup states, shows a splash screen for a minimum time, then renders tracked
 * markers over the camera feed and reacts to taps by opening the tapped marker's asset.
 * updateApplicationStatus is the single state machine; each state does its work and either
 * advances at once, starts an AsyncTask whose onPostExecute advances it, or waits for loadOrSwitch
 * once the Scenario has loaded. Scenario.singleton supplies the markers and their textures, and
 * mShutdownLock keeps onDestroy from tearing down native state while a background task is still
 * using it. A DisplayMode switches between the AR view and the video, gallery and loading
 * overlays, and AR is paused whenever an overlay is shown.
 */
package com.lornevik.newspaperar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lornevik.framework.cachemanager.CacheManager;
import com.lornevik.framework.cachemanager.DownloadError;
import com.lornevik.framework.cachemanager.DownloadListener;
import com.lornevik.newspaperar.logic.DeviceInfo;
import com.lornevik.newspaperar.logic.Marker;
import com.lornevik.newspaperar.logic.Scenario;
import com.lornevik.newspaperar.logic.assets.MarkerAsset;
import com.lornevik.newspaperar.views.GalleryView;
import com.lornevik.newspaperar.views.LoadingView;
import com.lornevik.newspaperar.views.OwnVideoView;
import com.qualcomm.QCAR.QCAR;

import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

/**
 * Implements DownloadListener so that gallery asset downloads started in showAsset report
 * progress, completion and errors back to this activity, matched through the "asset" entry of
 * their parameter map.
 */
public class NewspaperARLibActivity extends Activity implements DownloadListener {
	
	
	
	/**
	 * Base for scenario requests; loadScenario appends "active" to it.
	 */
	public static final String URL_BASE = "http://adview.example/api/newspaper/";
	// Load the native libraries:
	static {

		// Both loads log and swallow their failure, so a missing library does not stop the class
		// from loading; it shows up later as an UnsatisfiedLinkError on the first native call.
		loadLibrary("QCAR");
		loadLibrary("NewspaperARLibActivity");

	}

	// Focus mode constants:
	private static final int FOCUS_MODE_NORMAL = 0;

	// Application status constants:
	private static final int APPSTATUS_UNINITED = -1;

	/**
	 * The states are numbered in the order updateApplicationStatus normally walks them: INIT_APP,
	 * INIT_QCAR, optionally WAITING_FOR_SCENARIO, INIT_TRACKER, INIT_APP_AR, LOAD_TRACKER, INITED,
	 * CAMERA_RUNNING; pause and resume then toggle between CAMERA_STOPPED and CAMERA_RUNNING.
	 */
	private static final int APPSTATUS_INIT_APP = 0;

	private static final int APPSTATUS_INIT_QCAR = 1;

	/**
	 * Entered only when QCAR initialization finishes before the Scenario has loaded; loadOrSwitch
	 * moves out of it.
	 */
	private static final int APPSTATUS_WAITING_FOR_SCENARIO = 2;

	private static final int APPSTATUS_INIT_TRACKER = 3;

	private static final int APPSTATUS_INIT_APP_AR = 4;

	private static final int APPSTATUS_LOAD_TRACKER = 5;

	private static final int APPSTATUS_INITED = 6;

	private static final int APPSTATUS_CAMERA_STOPPED = 7;

	private static final int APPSTATUS_CAMERA_RUNNING = 8;

	private static final String NATIVE_LIB_SAMPLE = "NewspaperARLibActivity";

	private static final String NATIVE_LIB_QCAR = "QCAR";

	// We want to show splash screen for at least this amount of time in ms:
	private static final long MIN_SPLASH_SCREEN_TIME = 2000;

	// Our OpenGL view:
	QCARSampleGLView mGlView;

	// Our renderer:
	ImageTargetsRenderer mRenderer;

	// State of the application:
	int mAppStatus = APPSTATUS_UNINITED;

	// Lock object:
	final Object mShutdownLock = new Object();

	// Textures:
	private Vector mTextures;

	// Task performing initialization:
	private InitQCARTask mInitQCARTask;

	// Task for loading the tracker data:
	private LoadTrackerTask mLoadTrackerTask;

	// Flags:
	int mQCARFlags = 0;

	// The view to display the splash screen:
	ImageView mSplashScreenView;

	// The handler used to remove the splash screen:
	private Handler mSplashScreenHandler;

	// The runnable used to remove the splash screen:
	private Runnable mSplashScreenRunnable;

	// Store the start time of the SplashScreen so it can be shown
	// for a minimum amount of time:
	long mSplashScreenStartTime = 0;

	// Store the current rendering screen dimensions:
	private int mScreenWidth = 0;
	/**
	 * Passed to initApplicationNative and refreshed on every configuration change.
	 */
	private int mScreenHeight = 0;

	private final int mSplashScreenImageResource = 0;

	// MenuItems
	MenuItem mDataSetMenuItem = null;

	/**
	 * Set true by LoadTrackerTask after the first successful load and flipped by the data-set menu
	 * item; it only decides that item's title.
	 */
	boolean mIsStonesAndChipsDataSetActive = false;

	/**
	 * Remembers the requested flash state so resumeAR can apply it again after the camera
	 * restarts.
	 */
	private boolean mFlash = false;

	// Storing the screen dimensions:
	private void storeScreenDimensions() {

		// Query display dimensions:
		DisplayMetrics metrics = new DisplayMetrics();
		// The metrics describe the display in its current orientation, so width and height swap on
		// rotation; that is why onConfigurationChanged calls this again.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		mScreenWidth = metrics.widthPixels;
		mScreenHeight = metrics.heightPixels;
	}

	// Called when the activity first starts or the user navigates back to an
	// activity.
	protected void onCreate(Bundle savedInstanceState) {

		DebugLog.LOGD("ImageTargets::onCreate");
		super.onCreate(savedInstanceState);
		// CacheManager must be initialized before loadTextures, which resolves file paths through
		// CacheManager.getInstance().
		CacheManager.init(this);
		// focusHandler must exist before pauseAR or the camera states run, since they use it
		// without a null check.
		focusHandler = new Handler();
		// The overlays are added before the splash image and GL view, so views added later draw
		// above them; pauseAR hides the GL view for that reason whenever an overlay has to be
		// seen.
		addOverlays();

		DeviceInfo.init(this);

		// Query the QCAR initialization flags:
		loadTextures();
		mQCARFlags = getInitializationFlags();

		// Starts the state machine; INIT_APP runs initApplication and moves straight on to
		// INIT_QCAR in the same call.
		updateApplicationStatus(APPSTATUS_INIT_APP);

	}

	/**
	 * Rebuilds the texture list from the scenario's markers and stores each marker's list position
	 * in textureIndex, so the renderer can reach its texture through getTexture; for three markers
	 * the indices become 0, 1 and 2 in iteration order.
	 */
	final void loadTextures() {
		// Load the augmentation textures:

		if (mTextures != null) {
			mTextures.clear();
		} else {
			mTextures = new Vector();
		}
		Scenario scenario = Scenario.singleton;
		if (scenario != null) {
			// Holding the markers lock keeps the marker set from changing while indices are
			// assigned and textures loaded.
			synchronized (scenario.getMarkersLock()) {
				for (Marker m : (Collection<Marker>) Scenario.singleton.getMarkers()) {
					m.textureIndex = mTextures.size();
					// Each texture is read from the local file that CacheManager maps the marker's
					// overlay image URL to.
					mTextures.add(Texture.loadTextureFromFile(CacheManager.getInstance().getCachePath(m.overlayImageUrl)));
					
				}
			}

		} 
	}

	// Initialize the QCAR flags:
	private int getInitializationFlags() {
		// Any value other than 1 selects 2, so a native result of 0 or 3 also yields 2; the result
		// becomes mQCARFlags for QCAR.setInitParameters and mGlView.init.
		int openGlEsVersion = getOpenGlEsVersionNative();
		int useOpenGlEs1 = 1;
		int useOpenGlEs2 = 2;
		if (openGlEsVersion != useOpenGlEs1) {
			return useOpenGlEs2;
		} else {
			return useOpenGlEs1;
		}
	}

	// Called when the activity will start interacting with the user.
	protected void onResume() {
		DebugLog.LOGD("ImageTargets::onResume");
		super.onResume();
		

		Scenario scenario = Scenario.singleton;
		if (scenario != null) {
			// Restarts the scenario updates that pauseAR stopped.
			scenario.restartUpdating();
		}

		// Only AR mode restarts the camera; with an overlay up, AR stays paused until
		// switchDisplayMode returns to AR.
		if (mode == DisplayMode.AR)
			resumeAR();

		// Replays the last video; at most one of lastVideoPath and lastVideoURI is set, because
		// each playVideo overload clears the other.
		if (mVideoView != null && mode == DisplayMode.VIDEO) {
			if (lastVideoPath != null)
				playVideo(lastVideoPath);
			if (lastVideoURI != null)
				playVideo(lastVideoURI);
			mVideoView.onResume();
		}

	}

	protected void resumeAR() {
		QCAR.onResume();
		// the splash runnable removed in pauseAR has not run yet: run it now
		if (mAppStatus == APPSTATUS_INITED) {
			// Reposting gives the splash runnable its full effect: the GL view is added and the
			// camera started.
			mSplashScreenHandler.post(mSplashScreenRunnable);
		}
		// The camera restarts only if pauseAR stopped it; during startup the status is an earlier
		// state and nothing happens here.
		if (mAppStatus == APPSTATUS_CAMERA_STOPPED) {
			updateApplicationStatus(APPSTATUS_CAMERA_RUNNING);
			if (mFlash) {
				// Applies the remembered flash state to the restarted camera.
				boolean result = activateFlash(mFlash);
				DebugLog.LOGI("Turning flash " + (mFlash ? "ON" : "OFF") + " "
						+ (result ? "WORKED" : "FAILED") + "!!");
			}
		}

		// Resume the GL view:
		if (mGlView != null) {
			mGlView.setVisibility(View.VISIBLE);
			mGlView.onResume();
		}
	}

	// Called when the system detects that this orientation of the device has
	// changed.
	public void onConfigurationChanged(Configuration config) {

		DebugLog.LOGD("ImageTargets::onConfigurationChanged");
		super.onConfigurationChanged(config);

		boolean isPortrait = false;

		isPortrait = (config.orientation == Configuration.ORIENTATION_PORTRAIT);

		setActivityPortraitMode(isPortrait);

		// Store the new screen dimensions:
		storeScreenDimensions();

		// Resize content accordingly if already initialized:
		if (QCAR.isInitialized()) {
			setProjectionMatrix();
		}

	}

	// Called when the system is about to start resuming a previous activity.
	protected void onPause() {

		DebugLog.LOGD("ImageTargets::onPause");
		super.onPause();
		// Shared with switchDisplayMode, which pauses AR the same way when an overlay opens.
		pauseAR();

		// The most important thing to do here is to pause the video to release
		// the memory
		if (mVideoView != null) {
			mVideoView.setVisibility(View.INVISIBLE);
			mVideoView.onPause();
		}

	}

	protected void pauseAR() {
		// Ends the periodic autofocus chain that CAMERA_RUNNING started.
		focusHandler.removeCallbacks(focusTask);
		// the splash runnable would start the camera while paused
		if (mSplashScreenHandler != null) {
			mSplashScreenHandler.removeCallbacks(mSplashScreenRunnable);
		}
		
		Scenario scenario = Scenario.singleton;
		if (scenario != null) {
			scenario.stopUpdating();
		}

		// Pause the GL view:
		if (mGlView != null) {
			mGlView.setVisibility(View.INVISIBLE);
			mGlView.onPause();
		}

		// Stops the camera only if it runs, so a second pause after switchDisplayMode already
		// paused AR does nothing more.
		if (mAppStatus == APPSTATUS_CAMERA_RUNNING) {
			// Stop the camera:
			updateApplicationStatus(APPSTATUS_CAMERA_STOPPED);
		}

		// QCAR is paused after the camera is stopped.
		QCAR.onPause();

	}

	// Called when the activity is destoyed. Shuts down the QCAR:
	protected void onDestroy() {

		DebugLog.LOGD("ImageTargets::onDestroy");
		super.onDestroy();

		if (mSplashScreenHandler != null) {
			mSplashScreenHandler.removeCallbacks(mSplashScreenRunnable);
			// Dropping the runnable keeps a pending splash step from adding the GL view or
			// starting the camera after destruction.
			mSplashScreenRunnable = null;
			mSplashScreenHandler = null;
		}

		// Cancel potentially running tasks:
		if (mInitQCARTask != null
				&& mInitQCARTask.getStatus() != InitQCARTask.Status.FINISHED) {
			// cancel(true) stops the init loop at its next isCancelled check; a task still inside
			// its synchronized block makes the shutdown block below wait until it releases
			// mShutdownLock.
			mInitQCARTask.cancel(true);
			mInitQCARTask = null;
		}

		if (mLoadTrackerTask != null
				&& mLoadTrackerTask.getStatus() != LoadTrackerTask.Status.FINISHED) {
			mLoadTrackerTask.cancel(true);
			mLoadTrackerTask = null;
		}

		// Ensure that all asynchronous operations to finish in order to
		// prevent issues:
		synchronized (mShutdownLock) {

			// Teardown order: native application state, textures, tracker data before the tracker
			// itself, and the SDK last.
			deinitApplicationNative();

			mTextures.clear();
			mTextures = null;

			destroyTrackerData();
			deinitTracker();

			// Deinitialize QCAR SDK:
			QCAR.deinit();

		}

		System.gc();

	}

	// Manages the application state, 
	final synchronized void updateApplicationStatus(int appStatus) {
		// Exit if there is no change in status   
		if (mAppStatus == appStatus)
			return;

		// Store the new status value
		mAppStatus = appStatus;

		// Execute application state-specific actions
		switch (mAppStatus) {
		// After this case returns, the status is already INIT_QCAR because the nested call changed
		// it.
		case APPSTATUS_INIT_APP:
			// Initialize application elements that do not rely on QCAR
			// initialization

			initApplication();

			// Proceed immediately to next status:
			updateApplicationStatus(APPSTATUS_INIT_QCAR);
			break;

		case APPSTATUS_INIT_QCAR:
			// Initialize SDK:
			try {
				// The catch only covers creating and starting the task; SDK failures are reported
				// in InitQCARTask.onPostExecute.
				mInitQCARTask = new InitQCARTask(this);
				mInitQCARTask.execute();
			} catch (Exception e) {
				DebugLog.LOGE("Initializing QCAR SDK failed");
			}
			break;

		case APPSTATUS_WAITING_FOR_SCENARIO:
			// Nothing to do until the scenario has been loaded
			break;

		case APPSTATUS_INIT_TRACKER:
			// Initialize the tracker and proceed only on success:
			if (initTracker() > 0) {
				updateApplicationStatus(APPSTATUS_INIT_APP_AR);
			}
			break;

		case APPSTATUS_INIT_APP_AR:
			// Initialize Augmented Reality-specific application elements
			// that may rely on the fact that the QCAR SDK has been
			// already initialized
			initApplicationAR();

			// Proceed directly to next status:
			updateApplicationStatus(APPSTATUS_LOAD_TRACKER);
			break;

		case APPSTATUS_LOAD_TRACKER:
			// Load the tracking data set:
			//
			// This is done asynchronously, since loading the data set can be
			// a time-consuming operation. Once the task has
			// finished executing, the application status is advanced in the
			// onPostExecute method of the LoadTrackerTask inner-class
			try {
				mLoadTrackerTask = new LoadTrackerTask(this);

				mLoadTrackerTask.execute();
			} catch (Exception e) {
				DebugLog.LOGE("Loading tracking data set failed");
			}
			break;

		// Reached from LoadTrackerTask.onPostExecute after the data set loads.
		case APPSTATUS_INITED:
			// At this point the SDK is fully initialized.

			// The GL view may only be added to the view hierarchy
			// at this point
			System.gc();
			onQCARInitializedNative();

			// Example: splash shown at 0 ms and INITED reached at 1500 ms gives a 500 ms delay;
			// reached at 3000 ms gives no delay.
			long splash_screen_time = System.currentTimeMillis()
					- mSplashScreenStartTime;

			long delayTime;
			if (splash_screen_time < MIN_SPLASH_SCREEN_TIME)
				delayTime = MIN_SPLASH_SCREEN_TIME - splash_screen_time;
			else
				delayTime = 0;

			// Hide splash screen and activate renderer after the remaining
			// splash screen time:
			mSplashScreenHandler = new Handler();
			// The runnable adds the GL view, starts the camera and hides both splash views; if an
			// asset was active, for example before a restart, it shows that asset again.
			mSplashScreenRunnable = new Runnable() {
				public void run() {
					// Hapus splash screen.
					mSplashScreenView.setVisibility(View.INVISIBLE);

					// Aktifkan rendering
					mRenderer.mIsActive = true;

					// Masukkan view renderOpenGL utk diperlihatkan
					addContentView(mGlView, new LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT));

					// Start the camera:
					updateApplicationStatus(APPSTATUS_CAMERA_RUNNING);

					// The splash LoadingView from addOverlays is hidden only here.
					splash.setVisibility(View.GONE);

					if (activeAsset != null) {
						showAsset(activeAsset);
					}
				}
			};
			mSplashScreenHandler.postDelayed(mSplashScreenRunnable, delayTime);
			break;

		// Stopping the camera also cancels the pending autofocus task.
		case APPSTATUS_CAMERA_STOPPED:
			// Call the native function to stop the camera:
			stopCamera();
			focusHandler.removeCallbacks(focusTask);
			break;

		case APPSTATUS_CAMERA_RUNNING:
			// Call the native function to start the camera:
			startCamera();
			// Call the native function to set the projection matrix:
			setProjectionMatrix();
			focusHandler.removeCallbacks(focusTask);
			// The first autofocus runs one second after the camera starts; removing first keeps
			// only one focus chain pending.
			focusHandler.postDelayed(focusTask, 1000);
			break;

		default:
			// Reached for example if APPSTATUS_UNINITED is requested, since no case handles it.
			throw new RuntimeException("Invalid application state");
		}
	}

	// Initialize application GUI elements that are not related to AR.
	private void initApplication() {

		// Set the screen orientation:

		setActivityPortraitMode(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);

		// Query screen dimensions:
		storeScreenDimensions();

		// Set SplashScreen and keep it on
		// for at least some seconds.
		// This prevents the user from waiting
		// on a black screen.
		getWindow()
				.setFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The flag keeps the screen on for the whole activity, not only during the splash.
		mSplashScreenView = new ImageView(this);
		// Create the view that presents the splash screen.
		// This view is hidden once the application status reaches
		// APPSTATUS_INITED.
		// The MIN_SPLASH_SCREEN_TIME gives the minimal time how long the
		// splash screen is displayed
		// after the call to addContentView.
		mSplashScreenView.setImageResource(mSplashScreenImageResource);
		addContentView(mSplashScreenView, new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// The start time is taken right after the view is added, so MIN_SPLASH_SCREEN_TIME counts
		// from when the splash appears.
		mSplashScreenStartTime = System.currentTimeMillis();

		// The scenario loads in the background while QCAR initializes, which is why both
		// InitQCARTask and loadOrSwitch check which finished first.
		loadScenario();
	}

	// Initialize application GUI elements that are related to AR.
	private void initApplicationAR() {
		// Relies on storeScreenDimensions having run in initApplication or onConfigurationChanged.
		initApplicationNative(mScreenWidth, mScreenHeight);
		// The GL view is made translucent when QCAR reports that it requires alpha.
		boolean translucent = QCAR.requiresAlpha();
		mGlView = new QCARSampleGLView(this);
		mGlView.init(mQCARFlags, translucent, 16, 0);
		mRenderer = new ImageTargetsRenderer();
		mGlView.setRenderer(mRenderer);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	private MenuItem checked;

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item == mDataSetMenuItem) {

			switchDatasetAsap();

			mIsStonesAndChipsDataSetActive = !mIsStonesAndChipsDataSetActive;

			if (mIsStonesAndChipsDataSetActive) {
				item.setTitle("Switch to Tarmac dataset");
			} else {
				item.setTitle("Switch to StonesAndChips dataset");
			}

		} else {
			// Menu items are matched by their exact title text, so titles and these strings must
			// stay in sync.
			if (item.getTitle().equals("Toggle flash")) {
				mFlash = !mFlash;
				boolean result = activateFlash(mFlash);
				DebugLog.LOGI("Turning flash " + (mFlash ? "ON" : "OFF") + " "
						+ (result ? "WORKED" : "FAILED") + "!!");
			} else if (item.getTitle().equals("Trigger autofocus")) {
				boolean result = autofocus();
				DebugLog.LOGI("Autofocus requested"
						+ (result ? " successfully."
								: ".  Not supported in current mode or on this device."));
				// Autofocus returns here, before the focus-mode mapping below.
				return true;
			}

			// Titles map to focus modes Normal 0, Continuous Autofocus 1, Infinity 2 and Macro
			// Mode 3; any other title returns without a native call.
			int new_mode = -1;
			if (item.getTitle().equals("Normal"))
				new_mode = FOCUS_MODE_NORMAL;

			if (item.getTitle().equals("Continuous Autofocus"))
				new_mode = 1;

			if (item.getTitle().equals("Infinity"))
				new_mode = 2;
			if (item.getTitle().equals("Macro Mode"))
				new_mode = 3;

			if (new_mode == -1)
				return true;

			boolean result = setFocusMode(new_mode);
			// The check mark moves only when the device accepts the mode, and the previous item is
			// unchecked, so at most one focus item stays checked.
			if (result) {
				item.setChecked(true);

				if (checked != null && item != checked)
					checked.setChecked(false);
				checked = item;
			}

			DebugLog.LOGI("Requested Focus mode " + item.getTitle()
					+ (result ? " successfully." : ".  Not supported on this device."));
		}

		return true;
	}

	/**
	 * Sizes and indices here follow the textureIndex values assigned in loadTextures.
	 */
	public int getTextureCount() {
		return mTextures.size();
	}

	// Returns the texture object at the specified index:
	public Texture getTexture(int i) {
		// The cast is needed because mTextures is a raw Vector.
		return (Texture) mTextures.elementAt(i);
	}

	// Callback for focus settings:
	Handler focusHandler;
	/**
	 * Each run triggers autofocus, resets the normal focus mode and schedules itself again five
	 * seconds later; pauseAR and CAMERA_STOPPED end the chain by removing it.
	 */
	final Runnable focusTask = new Runnable() {
		public void run() {
			focusHandler.removeCallbacks(focusTask);
			autofocus();
			setFocusMode(FOCUS_MODE_NORMAL);
			focusHandler.postDelayed(focusTask, 5000L);
		}
	};

	/**
	 * System.loadLibrary maps the name to lib<name>.so; failures are logged and turned into a
	 * false return instead of an error.
	 */
	public static boolean loadLibrary(String nLibName) {
		try {
			System.loadLibrary(nLibName);
			DebugLog.LOGI("Native library lib" + nLibName + ".so loaded");
			return true;
		} catch (UnsatisfiedLinkError ulee) {
			DebugLog.LOGE("The library lib" + nLibName
					+ ".so could not be loaded");
		} catch (SecurityException se) {
			DebugLog.LOGE("The library lib" + nLibName
					+ ".so was not allowed to be loaded");
		}

		return false;
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Local codes: 0 down, 1 move, 2 up, 3 cancel; only 0 leads to an action below.
		int mode = -1;
		int index = -1;
		int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mode = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			mode = 1;
			break;
		case MotionEvent.ACTION_UP:
			mode = 2;
			break;
		case MotionEvent.ACTION_CANCEL:
			mode = 3;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mode = 0;
			// The pointer index sits in the high byte of the action; for action 0x0105 (a second
			// pointer down) the index is 1.
			index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mode = 2;
			index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			break;
		}
		if (mode == 0) {
			String markerName = null;
			if (index == -1) {
				// For a plain down every pointer is tried until the native side reports a marker
				// under one of them.
				for (int x = 0; x < event.getPointerCount(); x++) {
					markerName = nativeTouchEvent(event.getX(x), event.getY(x));
					if (markerName != null) {
						break;
					}
				}
			} else
				markerName = nativeTouchEvent(event.getX(index), event.getY(index));
			// A hit on a known marker opens its asset; a tap on no marker requests autofocus
			// instead.
			if (markerName != null) {
				Marker m = Scenario.singleton.getMarker(markerName);
				if (m != null) {
					performMarkerAction(m);
				}
			} else {
				autofocus();
			}
		}

		// Always consumes the event, whatever its type.
		return true;
	}

	/**
	 * Stores the asset as active, then acts on its type; the active asset lets the splash runnable
	 * and the download callbacks tell whether it is still wanted.
	 */
	final void showAsset(MarkerAsset asset) {
		activeAsset = asset;
		switch (activeAsset.getType()) {
		case LINK:
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(activeAsset.getLink()));
			startActivity(i);
			// LINK and YOUTUBE hand off to another activity, so they clear the active asset at
			// once.
			activeAsset = null;
			break;
		case GALLERY:
			switchDisplayMode(DisplayMode.GALLERY);
			if (activeAsset.isFullyLoaded()) {
				showGallery(activeAsset);
			} else {
				final MarkerAsset galleryAsset = activeAsset;
				// The "asset" entry returns in the cacheManager callbacks, where it is compared
				// with activeAsset.
				activeAsset.loadData(this, new HashMap() {
					{
						put("asset", galleryAsset);
					}
				});
			}
			break;
		case VIDEO:
			switchDisplayMode(DisplayMode.VIDEO);
			boolean cached = activeAsset.isFullyLoaded();
			final MarkerAsset videoAsset = activeAsset;
			// The video streams from its link; the loading overlay with its progress bar stays up
			// until playVideo hides it.
			playVideo(Uri.parse(activeAsset.getLink()));
			break;
		case YOUTUBE:
			String youtube_video_id = activeAsset.getLink();
			// Builds the YouTube watch page address from the video id stored as the asset's link.
			String url = "http://www.youtube.com/watch?v=" + youtube_video_id;
			Intent i2 = new Intent(Intent.ACTION_VIEW);
			i2.setData(Uri.parse(url));
			startActivity(i2);
			activeAsset = null;
			break;
		}
	}

	/**
	 * Static, so it outlives this activity instance and the splash runnable can reopen the asset
	 * after a restart.
	 */
	static MarkerAsset activeAsset = null;

	private void performMarkerAction(Marker m) {
		// Statistics are sent before the asset is shown.
		Scenario.singleton.sendStatsForMarker(m);
		showAsset(m.getAsset());
	}

	private void loadScenario() {
		// Scenario.init must run first because the next lines use Scenario.singleton directly.
		Scenario.init(this);
		Scenario.singleton.setParent(this);
		Scenario.singleton.loadXMLInBackground(URL_BASE + "active");
	}

	public Marker getMarker(String name) {
		return Scenario.singleton.getMarker(name);
	}

	/**
	 * Runs on the UI thread because it reloads textures and drives the state machine; if QCAR is
	 * still initializing, InitQCARTask sees isLoaded and goes straight to INIT_TRACKER.
	 */
	public void loadOrSwitch() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				loadTextures();
				reloadTexturesNative();
				// The first scenario advances the startup chain; in any other state the native
				// side is asked to switch data sets.
				if (mAppStatus == APPSTATUS_WAITING_FOR_SCENARIO) {
					updateApplicationStatus(APPSTATUS_INIT_TRACKER);
				} else {
					switchDatasetAsap();
				}
			}
		});
	}

	// OVERLAYS:

	protected OwnVideoView mVideoView;
	protected LoadingView loadingView;
	protected GalleryView galleryView;
	LoadingView splash;

	/**
	 * Each overlay is added full screen and hidden, except the splash, which stays visible without
	 * close button or progress until the splash runnable hides it.
	 */
	private void addOverlays() {
		mVideoView = new OwnVideoView(this);
		mVideoView.setParent(this);
		addContentView(mVideoView, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		mVideoView.hide();

		galleryView = new GalleryView(this);
		galleryView.setParent(this);
		addContentView(galleryView, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		galleryView.hide();

		loadingView = new LoadingView(this);
		loadingView.setParent(this);
		addContentView(loadingView, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		loadingView.hide();

		splash = new LoadingView(this);
		splash.hideClose();
		splash.showProgress(false);
		addContentView(splash, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
	}

	/**
	 * Kept so onResume can restart the last video; setting one clears the other.
	 */
	private Uri lastVideoURI;
	private String lastVideoPath;

	/**
	 * Runs its view work through runOnUiThread, so it can also be called from download callbacks.
	 */
	public void playVideo(final Uri uri) {
		lastVideoURI = uri;
		lastVideoPath = null;

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				loadingView.hide();
				mVideoView.show();
				mVideoView.setVideoURI(uri);
				mVideoView.play();
			}
		});
	}

	public void playVideo(final String path) {
		lastVideoPath = path;
		lastVideoURI = null;

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				loadingView.hide();
				mVideoView.show();
				mVideoView.setVideoPath(path);
				mVideoView.play();
			}
		});
	}

	/**
	 * The parameter shadows the static activeAsset field; the gallery uses the asset passed in.
	 */
	public void showGallery(final MarkerAsset activeAsset) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				galleryView.setAsset(activeAsset);
				galleryView.show();
				loadingView.hide();
			}
		});
	}

	static enum DisplayMode {
		AR, VIDEO, GALLERY
	};

	private DisplayMode mode = DisplayMode.AR;

	/**
	 * AR clears the active asset so it is not reopened, resumes AR and hides every overlay;
	 * GALLERY and VIDEO show the loading overlay, with a progress bar reset to 0 only for video,
	 * and pause AR.
	 */
	private void switchDisplayMode(DisplayMode mode) {
		this.mode = mode;
		switch (mode) {
			case AR:
				activeAsset = null;
				resumeAR();
				mVideoView.hide();
				loadingView.hide();
				galleryView.hide();
				break;
			case GALLERY:
				loadingView.showProgress(false);
				loadingView.show();
				pauseAR();
				break;
			case VIDEO:
				loadingView.showProgress(true);
				loadingView.setProgress(0.0d);
				loadingView.show();
				pauseAR();
				break;
		}
	}

	/**
	 * All three hide methods return to AR mode.
	 */
	public void hideVideo() {
		switchDisplayMode(DisplayMode.AR);
	}

	public void hideLoading() {
		switchDisplayMode(DisplayMode.AR);
	}

	public void hideGallery() {
		switchDisplayMode(DisplayMode.AR);
	}

	@Override
	public void cacheManagerDownloaderFinished(byte[] data, HashMap parameters) {
		MarkerAsset asset = (MarkerAsset) parameters.get("asset");

		// A download that finishes after the user has moved on is ignored, because its asset is no
		// longer the active one.
		if (asset.isFullyLoaded() && asset == activeAsset) {
			if (asset.getType() == MarkerAsset.AssetType.GALLERY) {
				showGallery(asset);
			}
		}
	}

	@Override
	public void cacheManagerDownloaderFinishedWithError(HashMap parameters, DownloadError error) {
		MarkerAsset asset = (MarkerAsset) parameters.get("asset");

		// Falls back to what is already cached: video plays from the local cache path of its link.
		if (asset.isFullyLoaded() && asset == activeAsset) {
			if (asset.getType() == MarkerAsset.AssetType.VIDEO) {
				playVideo(CacheManager.getInstance().getCachePath(activeAsset.getLink()));
			}
			if (asset.getType() == MarkerAsset.AssetType.GALLERY) {
				showGallery(asset);
			}
		}
	}

	@Override
	public void cacheManagerDownloaderReceivedData(int bytesReceived, int bytesTotal, HashMap parameters) {

		if (loadingView != null) {
			// Example: 512 of 2048 bytes gives 0.25; with bytesTotal 0 the division, done in
			// double, yields NaN or Infinity rather than throwing.
			loadingView.setProgress((double) bytesReceived / bytesTotal);
		}
	}

	// Methods to be called from Java
	public native int initTracker();

	final native boolean autofocus();

	final native boolean setFocusMode(int mode);

	final native void switchDatasetAsap();

	private native boolean activateFlash(boolean flash);

	public native int getOpenGlEsVersionNative();

	public native int loadTrackerData();

	private native void startCamera();

	private native void stopCamera();

	private native void setProjectionMatrix();

	final native void reloadTexturesNative();

	private native void initApplicationNative(int width, int height);

	public native void deinitTracker();

	public native void destroyTrackerData();

	private native void deinitApplicationNative();

	private native void setActivityPortraitMode(boolean isPortrait);

	public native void onQCARInitializedNative();

	public native String nativeTouchEvent(float affectedXPosition, float affectedYposition);

	// InitQCARTask
	static class InitQCARTask extends AsyncTask<Void, Integer, Boolean> {

		final NewspaperARLibActivity activity;

		InitQCARTask(NewspaperARLibActivity activity) {
			this.activity = activity;
		}

		// Store error codes for the tracker's initialization
		private int mProgressValue = -1;

		/**
		 * Holds mShutdownLock for the whole init so onDestroy cannot deinitialize QCAR in the
		 * middle of it.
		 */
		protected Boolean doInBackground(Void... params) {
			// Prevent the onDestroy() method to overlap with initialization:
			synchronized (activity.mShutdownLock) {
				QCAR.setInitParameters(activity, activity.mQCARFlags);

				do {
					// QCAR.init is called until it reports 100 or a negative error, or the task is
					// cancelled; for example 10, 50, 100 ends with true and -2 ends with false.
					mProgressValue = QCAR.init();

					publishProgress(mProgressValue);

				} while (!this.isCancelled() && mProgressValue >= 0 && mProgressValue < 100);

				return (mProgressValue > 0);
			}
		}

		protected void onProgressUpdate(Integer... values) {
			// Do something with the progress value "values[0]", e.g. update
			// splash screen, progress bar, etc.
		}

		protected void onPostExecute(Boolean result) {
			// Done initializing QCAR, proceed to next application
			// initialization status:

			if (result) {
				DebugLog.LOGD("InitQCARTask::onPostExecute: QCAR initialization successful");
				// Chooses between starting the tracker now and waiting for loadOrSwitch, depending
				// on whether the scenario finished first.
				if (Scenario.singleton != null && Scenario.singleton.isLoaded()) {
					activity.updateApplicationStatus(APPSTATUS_INIT_TRACKER);
				} else {
					activity.updateApplicationStatus(APPSTATUS_WAITING_FOR_SCENARIO);
				}

			} else {
				// Closing the dialog ends the whole process with status 1.
				AlertDialog dialogError = new AlertDialog.Builder(activity).create();
				dialogError.setButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						System.exit(1);
					}
				});

				String logMessage;

				// NOTE: Check if initialization failed because the device is
				// not supported (-2). At this point the user should be informed
				// with a message.
				if (mProgressValue == -2) {
					logMessage = "Failed to initialize QCAR because this device is not supported.";
				} else {
					logMessage = "Failed to initialize QCAR.";
				}

				DebugLog.LOGE("InitQCARTask::onPostExecute: " + logMessage + " Exiting.");

				// Send logMessage to dialogError:
				dialogError.setMessage(logMessage);
				dialogError.show();
			}
		}
	}

	// LoadTrackerTask
	static class LoadTrackerTask extends AsyncTask<Void, Integer, Boolean> {

		final NewspaperARLibActivity activity;

		LoadTrackerTask(NewspaperARLibActivity activity) {
			this.activity = activity;
		}

		/**
		 * Holds mShutdownLock so onDestroy cannot destroy tracker data while it loads.
		 */
		protected Boolean doInBackground(Void... params) {
			// Prevent the onDestroy() method to overlap:
			synchronized (activity.mShutdownLock) {
				// Load the tracker data set:
				return (activity.loadTrackerData() > 0);
			}
		}

		protected void onPostExecute(Boolean result) {
			// Done loading the tracker, update application status

			DebugLog.LOGD("LoadTrackerTask::onPostExecute: execution "
					+ (result ? "successful" : "failed"));

			if (result) {
				// Marks the first data set as active, which sets the starting title of the
				// data-set menu item.
				activity.mIsStonesAndChipsDataSetActive = true;
				// Done loading the tracker, update application status:
				activity.updateApplicationStatus(APPSTATUS_INITED);
			} else {

				// As in InitQCARTask, the only way out of this dialog ends the process.
				AlertDialog dialogError = new AlertDialog.Builder(activity).create();
				dialogError.setButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						System.exit(1);
					}
				});

				String logMessage = "Failed to load tracker data.";

				// Show dialog box with error message:
				dialogError.setMessage(logMessage);
				dialogError.show();

			}
		}
	}
}
