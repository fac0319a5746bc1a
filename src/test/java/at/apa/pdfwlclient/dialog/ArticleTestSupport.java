/*
 * Reaches into the open phone viewer for the article tests: page and newsItem walk the issue's
 * sections, their page attachments and the pages' news items in order, and tapBlock turns a
 * block's page coordinates into a tap on the pager that shows it. shownDialog and pagerIndex read
 * back what the viewer did, and pageFile names a file in a page's folder. Every helper expects an
 * issue that is already open, normally through openDownloadedIssue.
 */
package at.apa.pdfwlclient.dialog;

import static at.apa.pdfwlclient.AppTestSupport.runUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.Vector;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import at.apa.pdfwlclient.BaseJPGViewerActivity;
import at.apa.pdfwlclient.SmartphoneJPGViewerActivity;
import at.apa.pdfwlclient.ViewerTestSupport;
import at.apa.pdfwlclient.model.Page;
import at.apa.pdfwlclient.model.PageGroup;
import at.apa.pdfwlclient.model.PageRegion;
import at.apa.pdfwlclient.model.SubIssue;
import at.apa.pdfwlclient.views.PageScrollView;

/**
 * Test side of the article tests: an issue downloaded from the stand-in server (127.0.0.1:18080)
 * by the app's own web service and download manager, opened in the phone viewer, and taps on the
 * regions of its pages.
 */
final class ArticleTestSupport {

	/**
	 * Id of the issue that every article test downloads and reopens.
	 */
	static final long ISSUE = 1001;

	private ArticleTestSupport() {
	}

	/** Downloads the issue, opens the viewer and waits until every page is stored. */
	static SmartphoneJPGViewerActivity openDownloadedIssue() throws Exception {
		return ViewerTestSupport.completeIssue(ISSUE);
	}

	/** Page of the open issue with the given index (0 = first). */
	static Page page(BaseJPGViewerActivity activity, int index) {
		Vector<Page> pages = new Vector<Page>();
		// Pages of all sections are joined in section order, so the index counts across the whole
		// issue; an index past the last page throws from Vector.get.
		for (SubIssue section : (Vector<SubIssue>) activity.getIssue().getSections()) {
			pages.addAll(section.getAttachments());
		}
		return pages.get(index);
	}

	/** News item of the open issue with the given id. */
	static PageGroup newsItem(BaseJPGViewerActivity activity, String id) {
		for (SubIssue section : (Vector<SubIssue>) activity.getIssue().getSections()) {
			for (Page page : section.getAttachments()) {
				// Returns the first match in section, page and item order; getNewsItems is
				// untyped, hence the cast.
				for (Object item : page.getNewsItems()) {
					if (((PageGroup) item).getName().equals(id)) {
						return (PageGroup) item;
					}
				}
			}
		}
		throw new AssertionError("no news item " + id);
	}

	/**
	 * Shows the page and taps the middle of its block number blockIndex (in the order of the page XML),
	 * as a finger would.
	 */
	static void tapBlock(BaseJPGViewerActivity activity, int pageIndex, int blockIndex) throws Exception {
		Page page = page(activity, pageIndex);
		// Selecting the page only starts the scroll, and the loop below waits for it to finish.
		activity.selectPage(page);
		// the screen draws its frames while the pager scrolls to the page
		View root = activity.getWindow().getDecorView();
		Canvas screen = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		// Each poll draws the whole window; polling stops once the zoom view holds this page
		// together with its bitmap.
		assertTrue("page shown", runUntil(() -> {
			root.draw(screen);
			return activity.getZoomView() != null && activity.getZoomView().getPage() == page
					&& activity.getZoomView().getBitmap() != null;
		}, 20000));
		root.draw(screen);
		// the middle of the block on the drawn page, in the pager that holds it
		PageRegion block = (PageRegion) page.getBlocks().get(blockIndex);
		Rect drawn = activity.getZoomView().getDstRect();
		View pager = activity.getZoomView();
		// Climbs from the zoom view to the enclosing PageScrollView, which receives the touch.
		while (!(pager instanceof PageScrollView)) {
			pager = (View) pager.getParent();
		}
		int[] view = new int[2];
		int[] origin = new int[2];
		activity.getZoomView().getLocationInWindow(view);
		pager.getLocationInWindow(origin);
		// Example: a block spanning x 100 to 300 on a page 1000 wide centres at 0.2 of the width;
		// with the bitmap drawn at left 10 and width 500, that gives 10 + 100 = 110 in the zoom
		// view, plus the zoom view's offset from the pager.
		float x = view[0] - origin[0] + drawn.left + drawn.width() * (block.getOrigin().x + block.getEnd().x) / 2f / page.getScaledWidth();
		float y = view[1] - origin[1] + drawn.top + drawn.height() * (block.getOrigin().y + block.getEnd().y) / 2f / page.getScaledHeight();
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the same point make a tap, not a drag.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// a single tap counts once no second tap follows
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** The dialog the activity shows last, once it is of the given type. */
	static <T extends Dialog> T shownDialog(Class<T> type) throws Exception {
		// A one-element array lets the lambda hand the dialog out, since captured locals must be
		// effectively final.
		final Dialog[] shown = new Dialog[1];
		assertTrue(type.getSimpleName() + " shown", runUntil(() -> {
			shown[0] = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			// This passes only when the newest dialog has the given type and is showing; an older
			// matching dialog beneath a newer one does not count.
			return type.isInstance(shown[0]) && shown[0].isShowing();
		}, 10000));
		return type.cast(shown[0]);
	}

	/** Index of the page the viewer's pager is at. */
	static int pagerIndex(BaseJPGViewerActivity activity) throws Exception {
		// lastPageIndex is private, so it is read by reflection; renaming the field breaks this at
		// run time.
		java.lang.reflect.Field index = BaseJPGViewerActivity.class.getDeclaredField("lastPageIndex");
		index.setAccessible(true);
		return index.getInt(activity);
	}

	/** File of the page folder. */
	static File pageFile(Page page, String name) {
		return new File(page.getDirectory(), name);
	}
}
