/*
 * Drives the viewer end to end for tests: subscribedDownload prepares storage, a subscriber login
 * and the downloaded issue, open starts the viewer the app chooses and waits for its navigation
 * panel, and completeIssue chains both and then waits until every page is stored. The touch
 * helpers feed synthetic MotionEvents to a PageScrollView, then run the main looper and
 * computeScroll so that scrolling and zooming finish before the test looks. breakPageZip and
 * keepPages rewrite the downloaded issue XML in place, so they need the download done first, since
 * they read that file. holdDownloads parks the download worker on a latch that the caller later
 * releases.
 */
package at.apa.pdfwlclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import at.apa.pdfwlclient.db.DatabaseHelper;
import at.apa.pdfwlclient.dialog.JpgViewerWebViewDialog;
import at.apa.pdfwlclient.downloadmanager.DownloadTask;
import at.apa.pdfwlclient.model.Issue2;
import at.apa.pdfwlclient.views.PageScrollView;

/**
 * Shared steps of the viewer tests: a device with storage, an issue that a subscriber downloads through
 * the app's own download manager, and the viewer the app opens on it.
 */
public final class ViewerTestSupport {

	private ViewerTestSupport() {
	}

	/** Mounts storage, logs a subscriber in and downloads the issue (XML and thumbnails, not the page ZIPs). */
	public static Issue2 subscribedDownload(long id) throws Exception {
		AppTestSupport.mountStorage();
		// Registers the subscriber with StandInServer before the download starts, using the salt
		// from AppTestSupport's test data.
		StandInServer.subscribe("4711", "secret", AppTestSupport.standInData().getProperty("salt"));
		return StandInServer.downloadIssue(id, 20000);
	}

	/**
	 * Opens the issue in the viewer the app picks for the screen (the test's qualifiers), as the shelf
	 * does for a downloaded issue.
	 */
	public static <T extends BaseJPGViewerActivity> ActivityController<T> open(long issueId) throws Exception {
		// Branches on the same viewer type the app uses, so the test's screen qualifiers decide
		// between the phone and tablet viewer; both paths only send an intent, which the next line
		// takes back from the shadow application.
		if (APAWlApp.getViewerType() == ViewerType.SMARTPHONE_VIEWER) {
			SmartphoneJPGViewerActivity.startViewer(RuntimeEnvironment.getApplication(), issueId, -1L);
		} else {
			TabletJPGViewerActivity.startAtIssue(RuntimeEnvironment.getApplication(), issueId, -1L);
		}
		// getNextStartedActivity hands back the intent that the start call queued instead of
		// launching it, and open(Intent) then builds the activity from that intent.
		return open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Starts the viewer an intent of the app names and waits until its navigation panel is built. */
	@SuppressWarnings("unchecked")
	public static <T extends BaseJPGViewerActivity> ActivityController<T> open(Intent started) throws Exception {
		// The component's class name decides the activity class; the cast to T is unchecked, so a
		// caller expecting the other viewer fails only where it uses the result.
		Class<T> type = (Class<T>) Class.forName(started.getComponent().getClassName());
		// setup() takes the activity through create, start, resume and visible in one call, on the
		// intent as given.
		ActivityController<T> controller = Robolectric.buildActivity(type, started).setup();
		// the waiting dialog closes after a second, the navigation panel is built once laid out
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// The panel's controller is assigned only after layout, so this polls for it rather than
		// relying on the fixed idle above.
		AppTestSupport.waitFor(() -> controller.get().navigationBarController != null, 5000);
		return controller;
	}

	/** Downloads the issue, opens it in the viewer and waits until the viewer has loaded all its pages. */
	public static <T extends BaseJPGViewerActivity> T completeIssue(long id) throws Exception {
		subscribedDownload(id);
		T viewer = ViewerTestSupport.<T>open(id).get();
		// Pages keep arriving from the download manager after the viewer is up; this waits up to
		// the given limit for the issue to report itself complete.
		AppTestSupport.waitFor(() -> viewer.getIssue().isComplete(), 30000);
		return viewer;
	}

	/** The viewer opened from the intent shows the article dialog with the given news item. */
	static void assertShowsArticle(Intent intent, String newsItemId) throws Exception {
		open(intent);
		// Only the newest dialog is checked, so any dialog shown after the article dialog would
		// make this assertion fail.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof JpgViewerWebViewDialog);
		assertTrue(dialog.isShowing());
		// getCurrentNewsItem is static on the activity class, so it reflects the last article that
		// any viewer selected.
		assertEquals(newsItemId, BaseJPGViewerActivity.getCurrentNewsItem().getName());
	}

	/**
	 * Waits for the article dialog's contents loader and applies its result, so that it does not
	 * post into the next test.
	 */
	public static void settle() throws Exception {
		// The match is by thread name, so any thread with that name, from whichever dialog started
		// it, keeps the wait going.
		AppTestSupport.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> "Background get ContentsList".equals(t.getName())), 5000);
		// Once the thread is gone, idling runs whatever it left on the main looper.
		AppTestSupport.idle();
	}

	/**
	 * Lets a second of frames pass: the scroll view's smooth scroll advances on each frame, which
	 * the display would draw.
	 */
	static void settle(PageScrollView pager) {
		// 60 steps of 16 ms give about 960 ms of frames; computeScroll is called by hand because
		// nothing draws between the idles.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			pager.computeScroll();
		}
		// The extra 500 ms lets callbacks posted after the scroll has ended run before the test
		// continues.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// a drawn frame places the page views' bitmaps, which tap positions are measured against
		View root = pager.getRootView();
		// RGB_565 uses half the memory of ARGB_8888; only the draw pass matters here, not the
		// pixels.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.RGB_565)));
	}

	/**
	 * Metastate 0 means no modifier keys. down is the gesture's start time and is shared by every
	 * event of one gesture, while time is the event's own time.
	 */
	static MotionEvent event(long down, long time, int action, float x, float y) {
		return MotionEvent.obtain(down, time, action, x, y, 0);
	}

	static void doubleTap(PageScrollView pager, float x, float y) {
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, x, y));
		pager.dispatchTouchEvent(event(t, t + 50, MotionEvent.ACTION_UP, x, y));
		// Idling between the taps delivers the messages from the first tap before the second down
		// arrives.
		AppTestSupport.idle();
		// The second down comes 100 ms after the first up and starts a new gesture with its own
		// down time.
		pager.dispatchTouchEvent(event(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y));
		pager.dispatchTouchEvent(event(t + 150, t + 200, MotionEvent.ACTION_UP, x, y));
		settle(pager);
	}

	static void drag(PageScrollView pager, float fromX, float toX, float y) {
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, fromX, y));
		// With 10 steps from x=100 to x=300, the moves land at 120, 140, up to 300, 20 ms apart,
		// and end at t+200.
		int steps = 10;
		for (int i = 1; i <= steps; i++) {
			pager.dispatchTouchEvent(event(t, t + 20 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / steps, y));
		}
		// the finger rests before it lifts: no fling
		pager.dispatchTouchEvent(event(t, t + 20 * steps + 300, MotionEvent.ACTION_MOVE, toX, y));
		// The resting move is at t+500 and the up at t+600; from t+200 the finger stays at toX, so
		// the last velocity is zero.
		pager.dispatchTouchEvent(event(t, t + 20 * steps + 400, MotionEvent.ACTION_UP, toX, y));
		settle(pager);
	}

	/** Points the page's ZIP URL in the downloaded issue XML at a file the server does not have. */
	static void breakPageZip(long issueId, String page) throws IOException {
		// The XML sits in a folder named after the issue id: for issue 1001 that is <download
		// dir>/1001/issue_1001_IMAGE.xml.
		File xml = new File(new File(APAWlApp.getDownloadDirectory(), String.valueOf(issueId)),
				"issue_" + issueId + "_IMAGE.xml");
		String text = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
		// replace changes every occurrence; a page name that does not occur leaves the file
		// rewritten unchanged.
		Files.write(xml.toPath(), text.replace("/zip/" + page + ".zip", "/zip/missing.zip")
				.getBytes(StandardCharsets.UTF_8));
	}

	/** Leaves only the first pages of the downloaded issue, so its last page has no partner. */
	static void keepPages(long issueId, int count) throws Exception {
		File xml = new File(new File(APAWlApp.getDownloadDirectory(), String.valueOf(issueId)),
				"issue_" + issueId + "_IMAGE.xml");
		String text = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
		StringBuilder kept = new StringBuilder();
		int from = 0;
		// Each pass copies the text before a PAGE element, plus the element itself for the first
		// count elements. With count 2 and three elements, passes 0 and 1 copy up to the ends of
		// elements 1 and 2, pass 2 copies only up to the start of element 3, and the tail after
		// element 3 is added below.
		for (int n = 0; ; n++) {
			int start = text.indexOf("<PAGE ", from);
			if (start < 0) {
				break;
			}
			// The +2 steps past the closing "/>", so each PAGE element is taken to be
			// self-closing.
			int end = text.indexOf("/>", start) + 2;
			kept.append(text, from, n < count ? end : start);
			from = end;
		}
		kept.append(text.substring(from));
		Files.write(xml.toPath(), kept.toString().getBytes(StandardCharsets.UTF_8));
		// The stored page count is lowered to match, so that the database agrees with the
		// shortened XML.
		Issue2 issue = DatabaseHelper.loadIssue(APAWlApp.getDatabase(), issueId);
		issue.setPageCount(count);
		DatabaseHelper.saveIssue(APAWlApp.getDatabase(), issue);
	}

	/**
	 * Keeps the download manager's worker busy until released, as a slow network would, so page
	 * ZIPs queued meanwhile arrive only after the screen is up. It returns once the worker runs the
	 * hold: a hold still queued would be put behind the pages that the viewer queues.
	 */
	static CountDownLatch holdDownloads() throws InterruptedException {
		CountDownLatch running = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		APAWlApp.getDownloadManager().getQueue().enqueueTask(new DownloadTask() {
			@Override
			public void run() {
				// Counted down first, so the caller knows the worker has taken this task before
				// anything else is queued.
				running.countDown();
				try {
					// Waits at most 30 s, so if a test never releases the latch the worker is
					// still freed afterwards; an interrupt ends the wait and sets the flag again
					// for the worker thread.
					release.await(30, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}

			@Override
			public long getId() {
				return -42L;
			}

			@Override
			public long getIssueId() {
				return -42L;
			}

			@Override
			public void cancel() {
			}
		}, false);
		// Fails the test if the worker has not started the hold within 30 s.
		assertTrue("download worker held", running.await(30, TimeUnit.SECONDS));
		return release;
	}
}
