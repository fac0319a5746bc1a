/*
 * Robolectric tests of the phone JPG viewer in a normal portrait configuration, run against issue
 * 1001. The @Before step downloads the issue. Each test then opens the viewer through
 * ViewerTestSupport and keeps the ActivityController, so it can pause, resume or recreate the
 * activity. The helpers read the pager's current SingleImageZoomView and poll until the expected
 * page number is assigned and its bitmap is 600 wide, which tells the full page image apart from
 * the 120-wide thumbnail. Gestures are built as MotionEvents and dispatched straight to the pager,
 * followed by settle before any state is read.
 */
package at.apa.pdfwlclient;

import static at.apa.pdfwlclient.AppTestSupport.waitFor;
import static at.apa.pdfwlclient.ViewerTestSupport.doubleTap;
import static at.apa.pdfwlclient.ViewerTestSupport.drag;
import static at.apa.pdfwlclient.ViewerTestSupport.event;
import static at.apa.pdfwlclient.ViewerTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import at.apa.pdfwlclient.views.PageScrollView;
import at.apa.pdfwlclient.views.image.zoom.SingleImageZoomView;

/**
 * Phone viewer on a normal screen with issue 1001 (three pages of 600 x 800, thumbnails 120 x 160)
 * downloaded from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "normal-port")
public class SmartphoneViewerTest {

	private static final long ISSUE = 1001L;

	/**
	 * Set by open(), or directly in startsOnTheRequestedPage. The rotation and pause tests need it
	 * to drive the lifecycle. It stays null until a test opens the viewer.
	 */
	private ActivityController<SmartphoneJPGViewerActivity> controller;

	@Before
	public void issue() throws Exception {
		// Runs before every test, so tests that alter the issue (breakPageZip, keepPages) must do
		// so after this and before open().
		ViewerTestSupport.subscribedDownload(ISSUE);
	}

	private SmartphoneJPGViewerActivity open() throws Exception {
		controller = ViewerTestSupport.open(ISSUE);
		return controller.get();
	}

	private static SingleImageZoomView current(BaseJPGViewerActivity activity) {
		// The cast holds because the phone viewer's cells are single-page zoom views; any other
		// cell type would throw ClassCastException.
		return (SingleImageZoomView) activity.pagerView.getCurrentPageView();
	}

	private static int bitmapWidth(View view) {
		SingleImageZoomView v = (SingleImageZoomView) view;
		// Returns -1 when no bitmap is decoded yet, so comparisons with 600 or 120 fail instead of
		// throwing NullPointerException.
		return v.getBitmap() == null ? -1 : v.getBitmap().getWidth();
	}

	private static void waitForPage(BaseJPGViewerActivity activity, String number) throws Exception {
		waitFor(() -> {
			// Steps any scroll still in progress on each poll, since a scroller otherwise advances
			// only when the view is drawn.
			activity.pagerView.computeScroll();
			// Both checks are needed: the page number is already right while the thumbnail is
			// shown, and only the 600 px width shows the full image is in.
			return number.equals(current(activity).getAssignedPage().getNumber())
					&& bitmapWidth(current(activity)) == 600;
		}, 15000);
	}

	/** Two fingers moving apart from (or towards) the centre of the pager. */
	private static void pinch(PageScrollView pager, float fromSpan, float toSpan) {
		// The gesture is symmetric about the pager's centre, so the zoom focus stays in the middle
		// of the page.
		float cx = pager.getWidth() / 2f;
		float cy = pager.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
		}
		// The first finger goes down alone at the left end of the starting span; on a 480 px wide
		// pager with fromSpan 100 that is x = 240 - 50 = 190.
		pager.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, cx - fromSpan / 2, cy));
		int steps = 10;
		for (int i = 0; i <= steps; i++) {
			// Linear interpolation. With 100 to 300 over 10 steps, step 3 has span 100 + 200 * 3 /
			// 10 = 160, putting the fingers 80 px either side of the centre.
			float span = fromSpan + (toSpan - fromSpan) * i / steps;
			MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
			for (int p = 0; p < 2; p++) {
				coords[p] = new MotionEvent.PointerCoords();
				coords[p].x = cx + (p == 0 ? -span / 2 : span / 2);
				coords[p].y = cy;
				coords[p].pressure = 1;
				coords[p].size = 1;
			}
			// Step 0 announces the second finger as ACTION_POINTER_DOWN for pointer index 1,
			// shifted into the action's index bits, at the starting span; every later step is a
			// two-pointer move.
			int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
					: MotionEvent.ACTION_MOVE;
			// Event times advance 20 ms per step from the down time t, so the gesture detector
			// sees an ordered, moving gesture.
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * (i + 1), action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
			if (i == steps) {
				// After the last move, pointer 1 lifts first and then the remaining finger sends
				// ACTION_UP. Later timestamps keep the sequence in order and close the gesture on
				// the pager.
				pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * (i + 2),
						MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
				pager.dispatchTouchEvent(event(t, t + 20 * (i + 3), MotionEvent.ACTION_UP, coords[0].x, cy));
			}
		}
		// Lets the pager run the work the gesture queued before the caller reads the zoom model.
		settle(pager);
	}

	@Test
	public void opensFirstPageWithThumbnailThenImage() throws Exception {
		SmartphoneJPGViewerActivity activity = open();

		SingleImageZoomView first = current(activity);
		// Checked before waiting: the cell is assigned page 1 at once, while its image may still
		// be the thumbnail.
		assertEquals("1", first.getAssignedPage().getNumber());
		assertEquals(0, activity.pagerView.getCurrentIndex());
		waitForPage(activity, "1");
		// The spinner is taken as child 1 of the page's FrameLayout; this relies on that child
		// order.
		ProgressBar spinner = (ProgressBar) ((FrameLayout) first.getParent()).getChildAt(1);
		assertEquals(View.INVISIBLE, spinner.getVisibility());
		// The gallery has one item per page of the three-page issue.
		assertEquals(3, activity.pageGallery.getAdapter().getCount());
	}

	@Test
	public void buttonsTurnPagesAndStopAtTheEnds() throws Exception {
		SmartphoneJPGViewerActivity activity = open();
		waitForPage(activity, "1");

		// previous on the first page stays there
		activity.findViewById(at.apa.pdfwlclient.wiblatt.R.id.button_previous_page).performClick();
		// settle is enough here because the page must not change, so there is nothing for
		// waitForPage to wait for.
		settle(activity.pagerView);
		assertEquals(0, activity.pagerView.getCurrentIndex());
		assertEquals("1", current(activity).getAssignedPage().getNumber());

		activity.findViewById(at.apa.pdfwlclient.wiblatt.R.id.button_next_page).performClick();
		// Each turn waits for the new page's full image, so the next click starts from a finished
		// state.
		waitForPage(activity, "2");
		assertEquals(1, activity.pagerView.getCurrentIndex());
		activity.findViewById(at.apa.pdfwlclient.wiblatt.R.id.button_next_page).performClick();
		waitForPage(activity, "3");

		// next on the last page stays there
		activity.findViewById(at.apa.pdfwlclient.wiblatt.R.id.button_next_page).performClick();
		settle(activity.pagerView);
		assertEquals(2, activity.pagerView.getCurrentIndex());
		assertEquals("3", current(activity).getAssignedPage().getNumber());

		activity.findViewById(at.apa.pdfwlclient.wiblatt.R.id.button_previous_page).performClick();
		waitForPage(activity, "2");
		assertEquals(1, activity.pagerView.getCurrentIndex());
	}

	@Test
	public void galleryMovesToThePage() throws Exception {
		SmartphoneJPGViewerActivity activity = open();
		waitForPage(activity, "1");

		// Builds the gallery item for position 2 (page 3). performItemClick then calls the
		// item-click listener as a tap would.
		View item = activity.pageGallery.getAdapter().getView(2, null, activity.pageGallery);
		activity.pageGallery.performItemClick(item, 2, 2);
		waitForPage(activity, "3");
		assertEquals(2, activity.pagerView.getCurrentIndex());
		assertEquals(2, activity.pageGallery.getSelectedItemPosition());
	}

	@Test
	public void swipeSnapsToTheNextPage() throws Exception {
		SmartphoneJPGViewerActivity activity = open();
		waitForPage(activity, "1");
		PageScrollView pager = activity.pagerView;
		float y = pager.getHeight() / 2f;

		// The drag moves the content left by 40 % of the pager width, from 0.8 to 0.4 of it.
		drag(pager, pager.getWidth() * 0.8f, pager.getWidth() * 0.4f, y);
		waitForPage(activity, "2");
		assertEquals(1, pager.getCurrentIndex());
		int pageStart = pager.getScrollX();
		// Without snapping, scrollX would be left at about 0.4 widths, where the drag let go.
		// Being past half a width shows the pager moved on to page 2's start.
		assertTrue("snapped to the page start, not left in between", pageStart > pager.getWidth() / 2);
	}

	@Test
	public void doubleTapZoomsInAndBack() throws Exception {
		SmartphoneJPGViewerActivity activity = open();
		waitForPage(activity, "1");
		PageScrollView pager = activity.pagerView;
		// The base zoom is read only after the full image is in, so it is the fit-to-screen value
		// the second double tap must return to.
		float base = activity.zoomController.getZoomModel().getZoom();

		doubleTap(pager, pager.getWidth() / 2f, pager.getHeight() / 3f);
		// The first double tap multiplies the zoom by APAWlApp.getDoubleTapZoom() (tolerance
		// 0.001), locks page updates and hides the right navigation button.
		assertEquals(base * APAWlApp.getDoubleTapZoom(), activity.zoomController.getZoomModel().getZoom(), 0.001f);
		assertTrue(activity.pageUpdatesLocked);
		assertEquals(View.INVISIBLE, activity.rightNavButton.getVisibility());

		// A second double tap at the same spot restores the base zoom exactly and unlocks page
		// updates.
		doubleTap(pager, pager.getWidth() / 2f, pager.getHeight() / 3f);
		assertEquals(base, activity.zoomController.getZoomModel().getZoom(), 0.001f);
		assertFalse(activity.pageUpdatesLocked);
		assertEquals(View.VISIBLE, activity.rightNavButton.getVisibility());
	}

	@Test
	public void pinchZoomsAndDragPansWhileZoomed() throws Exception {
		SmartphoneJPGViewerActivity activity = open();
		waitForPage(activity, "1");
		PageScrollView pager = activity.pagerView;
		float base = activity.zoomController.getZoomModel().getZoom();

		// Spreads the fingers from 100 to 300 px; the test only requires the zoom to end above 1.5
		// times the base.
		pinch(pager, 100, 300);
		float zoomed = activity.zoomController.getZoomModel().getZoom();
		assertTrue("pinch zooms in: " + zoomed, zoomed > base * 1.5f);
		assertTrue("zoomed pages are locked", activity.pageUpdatesLocked);

		// With the page zoomed, a 30 % width drag must change panX and keep index 0 rather than
		// turning to page 2.
		float panX = activity.zoomController.getZoomModel().getPanX();
		drag(pager, pager.getWidth() * 0.7f, pager.getWidth() * 0.4f, pager.getHeight() / 2f);
		assertNotEquals(panX, activity.zoomController.getZoomModel().getPanX(), 0.0001f);
		assertEquals("a drag while zoomed pans and keeps the page", 0, pager.getCurrentIndex());
	}

	@Test
	public void navigationPanelSlidesOutAndBackIn() throws Exception {
		SmartphoneJPGViewerActivity activity = open();
		// a page arriving lays the screen out again, which puts the panel back where its layout says
		waitFor(() -> !APAWlApp.getDownloadManager().hasActiveDownloads(), 10000);
		// Lets the layout pass that follows the last download finish, so shownTop is the panel's
		// resting position.
		settle(activity.pagerView);
		View panel = activity.pageGalleryContainer;
		int shownTop = panel.getTop();
		assertFalse(activity.navigationBarController.isHidden());

		// showNavigationBar(null) toggles the bar: the first call hides it and the second shows it
		// again.
		activity.showNavigationBar(null);
		settle(activity.pagerView);
		settle(activity.pagerView);
		// Hidden, the panel's top moves up by its height less the toggle's height. For example,
		// shownTop 0, a 200 px panel and a 40 px toggle give a top of -160.
		assertTrue(activity.navigationBarController.isHidden());
		// only the handle stays in view
		assertEquals(shownTop - (panel.getHeight() - activity.navigationBarToggle.getHeight()), panel.getTop());

		activity.showNavigationBar(null);
		settle(activity.pagerView);
		settle(activity.pagerView);
		assertFalse(activity.navigationBarController.isHidden());
		assertEquals(shownTop, panel.getTop());
	}

	@Test
	public void rotationKeepsThePage() throws Exception {
		SmartphoneJPGViewerActivity activity = open();
		activity.findViewById(at.apa.pdfwlclient.wiblatt.R.id.button_next_page).performClick();
		waitForPage(activity, "2");

		// "+land" adds landscape to the current qualifiers. recreate() replaces the activity, so
		// the new instance must be fetched from the controller again.
		RuntimeEnvironment.setQualifiers("+land");
		controller.recreate();
		SmartphoneJPGViewerActivity rotated = controller.get();
		// Runs main-looper tasks that the new activity posted with delays of up to 1.5 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		waitForPage(rotated, "2");
		assertEquals(1, rotated.pagerView.getCurrentIndex());
	}

	@Test
	public void progressReachesHundredPercent() throws Exception {
		// Downloads are held until this latch is counted down, so progress can be checked below
		// 100 first.
		CountDownLatch network = ViewerTestSupport.holdDownloads();
		SmartphoneJPGViewerActivity activity = open();
		assertTrue(activity.progressValue < 100);
		assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
		network.countDown();
		// Polls for up to 20000 ms for progress to reach 100, after which the bar must show 100
		// and be hidden.
		waitFor(() -> activity.progressValue >= 100, 20000);
		assertEquals(100, activity.progressBar.getProgress());
		assertEquals(View.INVISIBLE, activity.progressBar.getVisibility());
	}

	@Test
	public void pageZipThatNeverArrivesKeepsTheThumbnail() throws Exception {
		// Breaks the page ZIP of page 1 before the viewer opens, so that page never gets its full
		// image.
		ViewerTestSupport.breakPageZip(ISSUE, "page_100101");
		SmartphoneJPGViewerActivity activity = open();
		SingleImageZoomView first = current(activity);
		ProgressBar spinner = (ProgressBar) ((FrameLayout) first.getParent()).getChildAt(1);
		// the download manager gives the page up after its retries, and the page stops waiting
		waitFor(() -> spinner.getVisibility() == View.INVISIBLE, 20000);

		assertEquals("1", first.getAssignedPage().getNumber());
		// The page has no done file, keeps its 120 px thumbnail, and the issue's progress stays
		// below 100.
		assertFalse(first.getAssignedPage().hasDoneFile());
		assertEquals("thumbnail", 120, bitmapWidth(first));
		assertTrue(activity.progressValue < 100);
	}

	@Test
	public void pageArrivingAfterPauseAndResumeIsShown() throws Exception {
		CountDownLatch network = ViewerTestSupport.holdDownloads();
		SmartphoneJPGViewerActivity activity = open();
		// The pause and resume happen while downloads are still held, so the page arrives only
		// afterwards; the test checks that the resumed activity still shows it.
		controller.pause().resume();
		network.countDown();
		waitForPage(activity, "1");
	}

	@Test
	public void startsOnTheRequestedPage() throws Exception {
		// A plain activity serves as the caller. startViewer's intent is recorded on its shadow
		// and handed to ViewerTestSupport.open.
		Activity caller = Robolectric.setupActivity(Activity.class);
		// Page id 100103 is expected to open page 3, at pager index 2.
		SmartphoneJPGViewerActivity.startViewer(caller, ISSUE, 100103L);
		controller = ViewerTestSupport.open(shadowOf(caller).getNextStartedActivity());
		SmartphoneJPGViewerActivity activity = controller.get();
		waitForPage(activity, "3");
		assertEquals(2, activity.pagerView.getCurrentIndex());
	}

	@Test
	public void opensAnIssueOfOnePage() throws Exception {
		// Cuts the issue down to one page before opening, so the viewer and gallery work with a
		// single item.
		ViewerTestSupport.keepPages(ISSUE, 1);
		SmartphoneJPGViewerActivity activity = open();
		waitForPage(activity, "1");
		assertEquals(1, activity.pageGallery.getAdapter().getCount());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pageImageShowsTheIconsOfItsMedia() throws Exception {
		SmartphoneJPGViewerActivity activity = open();
		waitForPage(activity, "1");
		// the page is one colour; its slideshow block gets an icon
		Bitmap shown = current(activity).getBitmap();
		// Reads every pixel. If any differs from the first, something besides the single page
		// colour was painted. NATIVE graphics mode makes the drawing produce real pixels.
		int[] pixels = new int[shown.getWidth() * shown.getHeight()];
		shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
		assertTrue("icon painted", java.util.Arrays.stream(pixels).anyMatch(p -> p != pixels[0]));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void galleryShowsAThumbnailOfTheGallerySize() throws Exception {
		SmartphoneJPGViewerActivity activity = open();
		// the page ZIPs bring the thumbnails too: the file is replaced once they are all in
		waitFor(() -> activity.getIssue().isComplete(), 30000);
		// Overwrites the first attachment's thumbnail with a blank 170 x 255 PNG after the issue
		// is complete, so the rewrite comes after the download.
		File thumbnail = activity.getIssue().getSections().get(0).getAttachments().get(0).getThumbnailFile();
		try (FileOutputStream out = new FileOutputStream(thumbnail)) {
			Bitmap.createBitmap(170, 255, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		// A fresh item view for position 0 decodes the rewritten file; its bitmap must not be
		// recycled.
		View item = activity.pageGallery.getAdapter().getView(0, null, activity.pageGallery);
		ImageView image = item.findViewById(at.apa.pdfwlclient.wiblatt.R.id.thumbnailView);
		assertFalse(((BitmapDrawable) image.getDrawable()).getBitmap().isRecycled());
	}
}
