/*
 * Robolectric tests of the tablet viewer on an xlarge landscape screen, with some tests overriding
 * to large portrait. In landscape each pager cell is a DoubleImageZoomView holding the cover alone
 * in its right half, then pairs of pages. A cell counts as ready when its left and right page
 * numbers match, both halves are visible, and its bitmap is as wide as the drawn pages: 600 for
 * one, 1200 for two. Pixel tests use NATIVE graphics, draw the window or the cell, and measure
 * blank columns or colour runs to check centring and panning.
 */
package at.apa.pdfwlclient;

import static at.apa.pdfwlclient.AppTestSupport.waitFor;
import static at.apa.pdfwlclient.ViewerTestSupport.doubleTap;
import static at.apa.pdfwlclient.ViewerTestSupport.drag;
import static at.apa.pdfwlclient.ViewerTestSupport.event;
import static at.apa.pdfwlclient.ViewerTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import at.apa.pdfwlclient.model.Page;
import at.apa.pdfwlclient.views.PageLayout;
import at.apa.pdfwlclient.views.PageScrollView;
import at.apa.pdfwlclient.views.image.zoom.DoubleImageZoomView;
import at.apa.pdfwlclient.wiblatt.R;

/**
 * Tablet viewer on an xlarge screen with issue 1001 (three pages of 600 x 800: the cover alone,
 * then pages 2 and 3 as a pair) downloaded from the stand-in server; issue 2001 has five pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletViewerTest {

	private static final long ISSUE = 1001L;

	/**
	 * Set by open() or directly in tests that open issue 2001 or a started intent; recreate() in
	 * the rotation test needs it.
	 */
	private ActivityController<TabletJPGViewerActivity> controller;

	@Before
	public void issue() throws Exception {
		ViewerTestSupport.subscribedDownload(ISSUE);
	}

	private TabletJPGViewerActivity open() throws Exception {
		controller = ViewerTestSupport.open(ISSUE);
		return controller.get();
	}

	private static DoubleImageZoomView current(BaseJPGViewerActivity activity) {
		return (DoubleImageZoomView) activity.pagerView.getCurrentPageView();
	}

	private static String number(Page page) {
		// Maps an absent half to null, so Objects.equals can compare against an expected null.
		return page == null ? null : page.getNumber();
	}

	/** Waits until the current cell shows the pages with their images (width of the drawn pair). */
	private static void waitForCell(BaseJPGViewerActivity activity, String left, String right, int width) throws Exception {
		waitFor(() -> {
			// Steps any scroll in progress on each poll, since the scroller otherwise advances
			// only when the view is drawn.
			activity.pagerView.computeScroll();
			DoubleImageZoomView v = current(activity);
			// Both the page numbers and the bitmap width must match, and both halves must be
			// visible; a pair whose halves are still thumbnails is not yet 1200 wide.
			return java.util.Objects.equals(left, number(v.getLeftPage()))
					&& java.util.Objects.equals(right, number(v.getRightPage()))
					&& v.getBitmap() != null && v.getBitmap().getWidth() == width
					&& v.leftVisible && v.rightVisible;
		}, 15000);
	}

	private static void click(BaseJPGViewerActivity activity, int id) {
		activity.findViewById(id).performClick();
		// Every click is followed by settle, so callers read the pager's state after the turn.
		settle(activity.pagerView);
	}

	@Test
	public void opensWithTheCoverAloneThenItsImage() throws Exception {
		TabletJPGViewerActivity activity = open();

		// Landscape uses DOUBLE_PAGE. The cover cell has no left page and shows page 1 on the
		// right.
		assertEquals(PageLayout.DOUBLE_PAGE, activity.pagerView.getPageModel().getPageType());
		DoubleImageZoomView cover = current(activity);
		assertNull(cover.getLeftPage());
		assertEquals("1", cover.getRightPage().getNumber());
		// the cover's thumbnail is replaced by its image when the page ZIP arrives
		waitForCell(activity, null, "1", 600);
		// Three pages make two cells: the cover alone, then the pair 2 and 3.
		assertEquals(2, activity.pagerView.pageViews.size());
	}

	/**
	 * Draws the window and returns the blank columns left and right of the drawn pages in the
	 * pager's middle row, between the BACK and NEXT bars.
	 */
	private static int[] margins(BaseJPGViewerActivity activity) {
		View root = activity.getWindow().getDecorView();
		// Draws the whole window into a bitmap so the bars and the pages can be measured in one
		// frame.
		Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(frame));
		int[] at = new int[2];
		activity.pagerView.getLocationInWindow(at);
		// Takes the pager's middle row in window coordinates.
		int y = at[1] + activity.pagerView.getHeight() / 2;
		View back = activity.findViewById(R.id.button_previous_page);
		back.getLocationInWindow(at);
		// Scanning starts at the first column right of the BACK button and ends at the last column
		// left of the NEXT button.
		int from = at[0] + back.getWidth();
		activity.findViewById(R.id.button_next_page).getLocationInWindow(at);
		int to = at[0] - 1;
		int blank = activity.getResources().getColor(R.color.viewer_background);
		int left = from;
		int right = to;
		// Moves inwards from each side until the first pixel that is not the viewer background
		// colour.
		while (left <= to && frame.getPixel(left, y) == blank) {
			left++;
		}
		while (right >= from && frame.getPixel(right, y) == blank) {
			right--;
		}
		// Example: from 80 and to 1199, with the first page pixel at 130 and the last at 1150, the
		// result is {50, 49}.
		return new int[] {left - from, to - right};
	}

	/** The pair is drawn wholly between the bars and centred on the screen like a single page. */
	private static void assertPairCentred(BaseJPGViewerActivity activity) {
		int[] margins = margins(activity);
		// Both margins must be positive and together under 200 px; the two must then match within
		// 2 px.
		assertTrue("pair between the bars: " + margins[0] + "/" + margins[1],
				margins[0] > 0 && margins[1] > 0 && margins[0] + margins[1] < 200);
		assertEquals("pair centred", margins[0], margins[1], 2);
	}

	/** The middle row of the current cell's view as drawn. */
	private static int[] drawnRow(BaseJPGViewerActivity activity) {
		View v = activity.pagerView.getCurrentPageView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		int[] row = new int[v.getWidth()];
		// Copies the single row at half the view's height.
		b.getPixels(row, 0, row.length, 0, v.getHeight() / 2, row.length, 1);
		return row;
	}

	/** Number of pixels from the row's left (or right) end before the first one of the colour. */
	private static int upTo(int[] row, int colour, boolean fromLeft) {
		int n = 0;
		// When fromLeft is false, the index counts back from the end. If the colour never occurs,
		// the result is row.length.
		while (n < row.length && row[fromLeft ? n : row.length - 1 - n] != colour) {
			n++;
		}
		return n;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void buttonsTurnThePairAndBack() throws Exception {
		TabletJPGViewerActivity activity = open();

		click(activity, R.id.button_next_page);
		// The pair's bitmap is 1200 wide, two 600 px pages, and the page model's left and right
		// pages agree with the cell.
		waitForCell(activity, "2", "3", 1200);
		assertEquals(1, activity.pagerView.getCurrentIndex());
		assertEquals("2", number(activity.pagerView.getPageModel().getLeftPage()));
		assertEquals("3", number(activity.pagerView.getPageModel().getRightPage()));
		assertPairCentred(activity);

		click(activity, R.id.button_previous_page);
		waitForCell(activity, null, "1", 600);
		assertEquals(0, activity.pagerView.getCurrentIndex());
	}

	@Test
	public void swipeTurnsThePair() throws Exception {
		TabletJPGViewerActivity activity = open();
		PageScrollView pager = activity.pagerView;
		float y = pager.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A hand-built swipe: 10 moves 20 ms apart, each 4 % of the width further left, so move 10
		// is at 0.8 - 0.4 = 0.4 widths, followed by the up event at 600 ms.
		pager.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, pager.getWidth() * 0.8f, y));
		for (int i = 1; i <= 10; i++) {
			pager.dispatchTouchEvent(event(t, t + 20 * i, MotionEvent.ACTION_MOVE, pager.getWidth() * (0.8f - 0.04f * i), y));
		}
		pager.dispatchTouchEvent(event(t, t + 600, MotionEvent.ACTION_UP, pager.getWidth() * 0.4f, y));
		settle(pager);

		waitForCell(activity, "2", "3", 1200);
		assertEquals(1, pager.getCurrentIndex());
	}

	@Test
	public void galleryShowsThePairOfThePage() throws Exception {
		TabletJPGViewerActivity activity = open();

		// Gallery position 2 is page 3. The pager index, the gallery selection and lastPageIndex
		// must all become 2.
		View item = activity.pageGallery.getAdapter().getView(2, null, activity.pageGallery);
		activity.pageGallery.performItemClick(item, 2, 2);
		settle(activity.pagerView);

		assertEquals(2, activity.pagerView.getCurrentIndex());
		assertEquals("3", number(activity.pagerView.getPageModel().getRightPage()));
		assertEquals(2, activity.pageGallery.getSelectedItemPosition());
		assertEquals(2, activity.lastPageIndex);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void doubleTapZoomsThePairAndPansItSideways() throws Exception {
		TabletJPGViewerActivity activity = open();
		click(activity, R.id.button_next_page);
		waitForCell(activity, "2", "3", 1200);
		PageScrollView pager = activity.pagerView;
		float base = activity.zoomController.getZoomModel().getZoom();

		// The tap at 30 % of the width lands on the left page of the pair.
		doubleTap(pager, pager.getWidth() * 0.3f, pager.getHeight() / 2f);
		assertTrue("zoomed in", activity.zoomController.getZoomModel().getZoom() > base * 1.5f);
		assertTrue(activity.pageUpdatesLocked);
		// drags to the right bring in the left page from its left edge, drags to the left the right
		// page up to its right edge: each page then fills most of the view, the other's rim beside it
		float x = pager.getWidth() / 2f;
		float y = pager.getHeight() / 2f;
		// Three 200 px drags to the right reach the left end of the zoomed pair; six to the left
		// then reach its right end.
		for (int i = 0; i < 3; i++) {
			drag(pager, x, x + 200, y);
		}
		int[] leftEnd = drawnRow(activity);
		for (int i = 0; i < 6; i++) {
			drag(pager, x, x - 200, y);
		}
		int[] rightEnd = drawnRow(activity);
		assertEquals(1, pager.getCurrentIndex());
		// The outermost pixels of the two frames must differ in colour, so the pages are told
		// apart by colour.
		assertTrue("two pages", leftEnd[0] != rightEnd[rightEnd.length - 1]);
		// Counts the pixels from the left before the right page's colour appears. Over three
		// quarters of the row means the left page fills most of the view.
		int page = upTo(leftEnd, rightEnd[rightEnd.length - 1], true);
		assertTrue("left page from its left edge: " + page, page > leftEnd.length * 3 / 4);
		// the left page's rim as drawn in this frame: the pair may be shown again between the two
		// frames, and a page decoded again to RGB_565 may differ from the earlier one in its lowest bits
		assertEquals("right page to its right edge", page, upTo(rightEnd, rightEnd[0], false), 2);

		// Double tapping again restores the base zoom and unlocks page updates.
		doubleTap(pager, pager.getWidth() * 0.3f, pager.getHeight() / 2f);
		assertEquals(base, activity.zoomController.getZoomModel().getZoom(), 0.001f);
		assertFalse(activity.pageUpdatesLocked);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aGalleryJumpCentresTheLastPairOfAnOddIssue() throws Exception {
		// Issue 2001 has five pages, so its last cell is the pair 4 and 5.
		ViewerTestSupport.subscribedDownload(2001L);
		controller = ViewerTestSupport.open(2001L);
		TabletJPGViewerActivity activity = controller.get();

		View item = activity.pageGallery.getAdapter().getView(4, null, activity.pageGallery);
		// Gallery position 4 is page 5, which must land on the cell holding pages 4 and 5.
		activity.pageGallery.performItemClick(item, 4, 4);
		settle(activity.pagerView);
		waitForCell(activity, "4", "5", 1200);
		assertPairCentred(activity);

		// the cell on screen is the one a double tap zooms
		doubleTap(activity.pagerView, activity.pagerView.getWidth() / 2f, activity.pagerView.getHeight() / 2f);
		assertTrue(activity.pageUpdatesLocked);
		// Once zoomed, the pair covers the whole row between the bars, leaving no blank column on
		// either side.
		assertEquals(0, margins(activity)[0]);
		assertEquals(0, margins(activity)[1]);
	}

	@Test
	public void aHalfWhosePageNeverArrivesKeepsItsThumbnail() throws Exception {
		// Breaks only page 3's ZIP, so the right half of the second cell never gets a done file.
		ViewerTestSupport.breakPageZip(ISSUE, "page_100103");
		TabletJPGViewerActivity activity = open();
		click(activity, R.id.button_next_page);

		// page 2 arrives and the pair is drawn again; page 3 stays a thumbnail
		waitForCell(activity, "2", "3", 1200);
		DoubleImageZoomView pair = current(activity);
		assertTrue(pair.getLeftPage().hasDoneFile());
		assertFalse(pair.getRightPage().hasDoneFile());
	}

	@Test
	@Config(qualifiers = "large-port")
	public void portraitShowsOnePageAtATime() throws Exception {
		TabletJPGViewerActivity activity = open();
		// In portrait, one page shows at a time: page 1 as RIGHT_PAGE, page 2 as LEFT_PAGE, page 3
		// as RIGHT_PAGE, with the pager index following the page.
		assertEquals(PageLayout.RIGHT_PAGE, activity.pagerView.getPageModel().getPageType());

		click(activity, R.id.button_next_page);
		assertEquals(1, activity.pagerView.getCurrentIndex());
		assertEquals(PageLayout.LEFT_PAGE, activity.pagerView.getPageModel().getPageType());
		click(activity, R.id.button_next_page);
		assertEquals(2, activity.pagerView.getCurrentIndex());
		assertEquals(PageLayout.RIGHT_PAGE, activity.pagerView.getPageModel().getPageType());
		// Even in portrait, the test expects the cell of pages 2 and 3 with a 1200 px bitmap.
		waitForCell(activity, "2", "3", 1200);
	}

	@Test
	public void rotationKeepsThePair() throws Exception {
		TabletJPGViewerActivity activity = open();
		click(activity, R.id.button_next_page);
		waitForCell(activity, "2", "3", 1200);

		// "+port" switches the orientation. After recreate(), index 1 must show page 2 as
		// LEFT_PAGE.
		RuntimeEnvironment.setQualifiers("+port");
		controller.recreate();
		TabletJPGViewerActivity rotated = controller.get();
		settle(rotated.pagerView);
		waitFor(() -> rotated.pagerView.getCurrentIndex() == 1, 5000);
		assertEquals(PageLayout.LEFT_PAGE, rotated.pagerView.getPageModel().getPageType());
		assertEquals("2", number(rotated.pagerView.getPageModel().getLeftPage()));
	}

	@Test
	public void anOddLastPageIsShownAlone() throws Exception {
		// Keeping two pages leaves the cover cell and page 2 alone in the last cell.
		ViewerTestSupport.keepPages(ISSUE, 2);
		TabletJPGViewerActivity activity = open();
		assertEquals(2, activity.pagerView.pageViews.size());

		click(activity, R.id.button_next_page);
		// The last cell has page 2 on the left, no right page, and a 600 px bitmap.
		waitForCell(activity, "2", null, 600);
		assertNotNull(current(activity).getLeftPage());
		assertTrue(current(activity).isLastPage);

		// next on the last page stays there
		click(activity, R.id.button_next_page);
		assertEquals(1, activity.pagerView.getCurrentIndex());
	}

	@Test
	public void startsAtTheRequestedPage() throws Exception {
		// Started from the application context, so the intent is read from the application's
		// shadow; page id 100103 is expected at index 2.
		TabletJPGViewerActivity.startAtIssue(RuntimeEnvironment.getApplication(), ISSUE, 100103L);
		controller = ViewerTestSupport.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		TabletJPGViewerActivity activity = controller.get();
		settle(activity.pagerView);
		assertEquals(2, activity.pagerView.getCurrentIndex());
		waitForCell(activity, "2", "3", 1200);
	}

	@Test
	@Config(qualifiers = "large-port")
	public void portraitTurnsSelectTheViewOfThePage() throws Exception {
		ViewerTestSupport.subscribedDownload(2001L);
		controller = ViewerTestSupport.open(2001L);
		TabletJPGViewerActivity activity = controller.get();

		// In issue 2001, each click moves the index by one, and the zoom view of the page turned
		// to must be selected.
		for (int page = 1; page <= 3; page++) {
			click(activity, R.id.button_next_page);
			assertEquals(page, activity.pagerView.getCurrentIndex());
			assertTrue("view of page " + page + " selected", activity.getZoomView().isSelected());
		}
	}
}
