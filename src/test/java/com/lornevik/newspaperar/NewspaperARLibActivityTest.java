/*
 * Tests of NewspaperARLibActivity against the local test server and the native engine double: each
 * starts the activity, waits for mAppStatus to reach a running camera, then taps data set targets,
 * checks stats pings, scenario retries and reloads, the splash screen during a pause, an overlay
 * that cannot be fetched and an old API level. Because statics such as Scenario.singleton, its
 * lastReload, CacheManager's instance and activeAsset outlive an activity, resetState clears them
 * and the server state before each test, and finish tears the activity down afterwards. The
 * helpers tap a target by its place in dataset.xml, find views by content description and set
 * private statics by reflection.
 */
package com.lornevik.newspaperar;

import static at.apa.pdfwlclient.AppTestSupport.idle;
import static at.apa.pdfwlclient.AppTestSupport.runUntil;
import static at.apa.pdfwlclient.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import at.apa.pdfwlclient.StandInServer;

import com.lornevik.framework.cachemanager.CacheManager;
import com.lornevik.newspaperar.logic.Marker;
import com.lornevik.newspaperar.logic.Scenario;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The AR view against the stand-in server (adview.example / stats.example through the hosts file) and
 * the native engine stand-in: start to a running camera, taps on the data set's targets, stats pings,
 * a failed scenario fetch, a pause during the splash screen, an overlay that cannot be fetched, an old
 * device without a device ID. All tests share this class's sandbox, which holds the native library.
 */
@RunWith(RobolectricTestRunner.class)
public class NewspaperARLibActivityTest {

	/**
	 * mAppStatus values the tests wait for: INITED once initialization ends, CAMERA_RUNNING once
	 * the camera runs.
	 */
	private static final int INITED = 6;
	private static final int CAMERA_RUNNING = 8;

	private ActivityController<NewspaperARLibActivity> controller;
	private NewspaperARLibActivity activity;

	@Before
	public void resetState() throws Exception {
		StandInServer.reset();
		// statics outlive an activity and a test
		Scenario.singleton = null;
		// Zero makes the next start fetch the scenario instead of keeping one from an earlier
		// test.
		setStatic(Scenario.class, "lastReload", 0L);
		setStatic(CacheManager.class, "instance", null);
		NewspaperARLibActivity.activeAsset = null;
	}

	@After
	public void finish() {
		// Pausing, stopping and destroying the activity here keeps its work from running on into
		// the next test.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void arViewStartsToRunningCameraWithDataSetLoaded() throws Exception {
		startToCamera();

		// The data set and the scenario (api.xml) are written under the app's files directory; a
		// non-empty file shows each was fetched and stored.
		File dir = new File(activity.getFilesDir(), "newspaperar");
		assertTrue(new File(dir, "dataset.xml").length() > 0);
		assertTrue(new File(dir, "dataset.dat").length() > 0);
		assertTrue(new File(dir, "api.xml").length() > 0);
		assertTrue(Scenario.singleton.isLoaded());
		assertEquals(4, Scenario.singleton.getMarkers().size());
		assertEquals(4, activity.getTextureCount());
		// The marker's textureIndex selects its overlay texture among the activity's textures.
		Texture overlay = activity.getTexture(Scenario.singleton.getMarker("page1").textureIndex);
		assertEquals(247, overlay.mWidth);
		assertEquals(173, overlay.mHeight);
		assertNotNull(activity.mGlView.getParent());
		assertEquals(View.GONE, activity.splash.getVisibility());
	}

	@Test
	public void tapOnGalleryMarkerShowsItsImagesWithNextAndPrevious() throws Exception {
		startToCamera();

		tap("page1");
		// The page images sit in the first child of the gallery's first child.
		final ViewGroup pages = (ViewGroup) ((ViewGroup) activity.galleryView.getChildAt(0)).getChildAt(0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.galleryView.getVisibility() == View.VISIBLE && pages.getChildCount() == 3;
			}
		}, 30000);
		assertEquals(View.GONE, activity.loadingView.getVisibility());
		// Each of the three pages is decoded at an intrinsic width of 480.
		for (int i = 0; i < 3; i++) {
			ImageView page = (ImageView) pages.getChildAt(i);
			assertEquals(480, page.getDrawable().getIntrinsicWidth());
		}
		// Child 4 of the gallery is the page counter text.
		TextView pageText = (TextView) activity.galleryView.getChildAt(4);
		assertEquals("1/3", pageText.getText().toString());
		byDescription(activity.galleryView, "Next Picture").performClick();
		byDescription(activity.galleryView, "Next Picture").performClick();
		assertEquals("3/3", pageText.getText().toString());
		// A third Next on page 3 keeps "3/3": paging stops at the last page instead of wrapping
		// round.
		byDescription(activity.galleryView, "Next Picture").performClick();
		assertEquals("3/3", pageText.getText().toString());
		byDescription(activity.galleryView, "Previous Picture").performClick();
		assertEquals("2/3", pageText.getText().toString());

		// close returns to the camera
		byDescription(activity.galleryView, "Close Overlay").performClick();
		idle();
		assertEquals(View.GONE, activity.galleryView.getVisibility());
		assertEquals(CAMERA_RUNNING, activity.mAppStatus);
		// Closing clears activeAsset, so a later tap starts from no open asset.
		assertNull(NewspaperARLibActivity.activeAsset);
	}

	@Test
	public void tapOnVideoMarkerStartsTheStreamedVideo() throws Exception {
		startToCamera();

		tap("page2");
		idle();
		// The player is the first child of the mVideoView container.
		VideoView player = (VideoView) activity.mVideoView.getChildAt(0);
		ShadowVideoView video = shadowOf(player);
		assertEquals(View.VISIBLE, activity.mVideoView.getVisibility());
		assertEquals(View.GONE, activity.loadingView.getVisibility());
		assertEquals("http://adview.example/media/clip8.mp4", video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// While the video plays the GL view is not shown.
		assertFalse(activity.mGlView.getVisibility() == View.VISIBLE);
	}

	@Test
	public void tapOnLinkMarkerOpensTheLink() throws Exception {
		startToCamera();

		tap("page3");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://adview.example/web/9.html", view.getDataString());
		// A link marker opens the browser and leaves no active asset behind.
		assertNull(NewspaperARLibActivity.activeAsset);
	}

	@Test
	public void tapOnYouTubeMarkerOpensTheYouTubeLink() throws Exception {
		startToCamera();

		tap("page4");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.youtube.com/watch?v=abc123", view.getDataString());
	}

	@Test
	public void tapSendsAStatsPingForTheMarker() throws Exception {
		startToCamera();

		tap("page3");
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// one line per ping: marker id, then the device parameters
				return Pattern.compile("^9\tos=Android[^\t]*\tdevice=[^\t]+\tdeviceId=", Pattern.MULTILINE)
						.matcher(StandInServer.fetch(StandInServer.BASE + "/test/stats")).find();
			}
		}, 30000);
	}

	@Test
	public void scenarioThatCannotBeFetchedIsRetried() throws Exception {
		// Posting "1" to /test/ar-fail makes the server fail the scenario fetch; reaching the
		// running camera with all 4 markers anyway shows the fetch was tried again.
		StandInServer.post("/test/ar-fail", "1");

		startToCamera();

		assertTrue(Scenario.singleton.isLoaded());
		assertEquals(4, Scenario.singleton.getMarkers().size());
	}

	@Test
	public void scenarioIsReloadedAfterEightHours() throws Exception {
		startToCamera();
		final Marker before = Scenario.singleton.getMarker("page1");

		// idleFor advances the main looper's clock by eight hours and runs the delayed work that
		// falls due, including the scenario reload.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(8));

		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Marker now = Scenario.singleton.getMarker("page1");
				// A reload builds new Marker objects, so an identity check against the old one
				// tells a reloaded scenario from the kept one.
				return now != null && now != before && now.isOverlayLoaded();
			}
		}, 30000);
		assertEquals(CAMERA_RUNNING, activity.mAppStatus);
	}

	@Test
	public void splashDoesNotStartTheCameraWhilePausedButOnResume() throws Exception {
		controller = Robolectric.buildActivity(NewspaperARLibActivity.class).setup();
		activity = controller.get();
		// task by task up to the end of initialization, when the end of the splash screen is posted
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 30000;
		// Runs the main looper one task at a time, so the loop stops at INITED before the posted
		// end of the splash screen runs; when the looper is idle it sleeps to let background
		// threads post their work.
		while (activity.mAppStatus != INITED && System.currentTimeMillis() < end) {
			if (looper.isIdle()) {
				Thread.sleep(20);
			} else {
				looper.runOneTask();
			}
		}
		assertEquals(INITED, activity.mAppStatus);

		controller.pause();
		// Five seconds of looper time while paused: the splash end comes due but must not start
		// the camera.
		looper.idleFor(Duration.ofSeconds(5));
		assertEquals(INITED, activity.mAppStatus);
		assertEquals(View.VISIBLE, activity.splash.getVisibility());

		controller.resume();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.mAppStatus == CAMERA_RUNNING;
			}
		}, 30000);
		assertEquals(View.GONE, activity.splash.getVisibility());
	}

	@Test
	public void overlayThatCannotBeFetchedIsNotFetchedAgainEndlessly() throws Exception {
		// the scenario, fetched moments ago and kept, names an overlay the AR host does not have
		final String missing = "http://adview.example/media/missing.png";
		// Writes a kept api.xml in which overlay ov7 is swapped for a URL the server does not
		// have; setting lastReload to now makes the activity use this file instead of fetching the
		// scenario again.
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "newspaperar");
		dir.mkdirs();
		String scenario = StandInServer.fetch(NewspaperARLibActivity.URL_BASE + "active");
		Files.write(new File(dir, "api.xml").toPath(), scenario.replace("http://adview.example/media/ov7.png", missing)
				.getBytes(StandardCharsets.UTF_8));
		setStatic(Scenario.class, "lastReload", System.currentTimeMillis());
		// Each failed fetch of the missing overlay logs one IOException line under the
		// CacheManager tag, so the count of such lines is the number of attempts.
		final Callable<Integer> fetches = new Callable<Integer>() {
			public Integer call() {
				int n = 0;
				for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CacheManager")) {
					n += item.msg.equals("IOException for URL: " + missing) ? 1 : 0;
				}
				return n;
			}
		};

		controller = Robolectric.buildActivity(NewspaperARLibActivity.class).setup();
		activity = controller.get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return fetches.call() > 0;
			}
		}, 30000);
		// Runs three seconds more so attempts already under way finish, takes the count, runs two
		// more seconds; an unchanged count means no further fetches were started.
		runUntil(() -> false, 3000);
		int failed = fetches.call();
		runUntil(() -> false, 2000);

		assertEquals(failed, (int) fetches.call());
		assertFalse(Scenario.singleton.getMarker("page1").isOverlayLoaded());
	}

	@Test
	public void arViewStartsOnAnOldDeviceWithoutDeviceId() throws Exception {
		// API level 9, and the telephony service gives no device ID
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is faked only around create and restored in finally, so other tests and the
		// later lifecycle calls see the real value.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 9);
		try {
			controller = Robolectric.buildActivity(NewspaperARLibActivity.class).create();
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		// create() alone was run inside the try, so the remaining lifecycle steps that setup()
		// would do are run by hand.
		controller.start().postCreate(null).resume().visible();
		activity = controller.get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.mAppStatus == CAMERA_RUNNING;
			}
		}, 30000);
		assertEquals(4, Scenario.singleton.getMarkers().size());
	}

	// ------------------------------------------------------------------ helpers

	private void startToCamera() throws Exception {
		controller = Robolectric.buildActivity(NewspaperARLibActivity.class).setup();
		activity = controller.get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.mAppStatus == CAMERA_RUNNING;
			}
		}, 30000);
	}

	/** Taps the middle of the screen band the engine stand-in gives to the data set's target. */
	private void tap(String target) throws Exception {
		// Target names are read from the stored dataset.xml in file order; the engine double gives
		// each target an equal vertical band of the screen in that order.
		String xml = new String(Files.readAllBytes(new File(activity.getFilesDir(), "newspaperar/dataset.xml").toPath()),
				StandardCharsets.UTF_8);
		List<String> names = new ArrayList<String>();
		Matcher m = Pattern.compile("<ImageTarget name=\"([^\"]*)\"").matcher(xml);
		while (m.find()) {
			names.add(m.group(1));
		}
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		// Centre of the target's band; e.g. with 4 targets on a 480-pixel-wide screen, page2 at
		// index 1 gives (1 + 0.5) * 480 / 4 = 180.
		float x = (names.indexOf(target) + 0.5f) * width / names.size();
		// Checked after x is worked out but before it is used, so an unknown target fails here
		// instead of tapping at a negative x.
		assertTrue(target, names.contains(target));
		// The tap is a single ACTION_DOWN at y 10; the activity must report it handled.
		assertTrue(activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0)));
	}

	private static View byDescription(View root, String description) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		// Exactly one view may carry the description, so a missing or doubled button fails with
		// the description as message.
		assertEquals(description, 1, found.size());
		return found.get(0);
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		// getDeclaredField with setAccessible reaches private static fields; null as the target
		// object is what makes the write static.
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
