package at.apa.pdfwlclient.dialog;

import static at.apa.pdfwlclient.AppTestSupport.runUntil;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Vector;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.AppTestSupport;
import at.apa.pdfwlclient.BaseJPGViewerActivity;
import at.apa.pdfwlclient.SmartphoneJPGViewerActivity;
import at.apa.pdfwlclient.StandInServer;
import at.apa.pdfwlclient.model.Issue2;
import at.apa.pdfwlclient.model.Page;
import at.apa.pdfwlclient.model.PageGroup;
import at.apa.pdfwlclient.model.PageRegion;
import at.apa.pdfwlclient.model.SubIssue;

/**
 * Test side of the article tests: an issue downloaded from the stand-in server (127.0.0.1:18080)
 * by the app's own web service and download manager, opened in the phone viewer, and taps on the
 * regions of its pages.
 */
final class ArticleTestSupport {

	static final long ISSUE = 1001;

	private ArticleTestSupport() {
	}

	/**
	 * Downloads the issue ZIP as a subscriber: init (salt), issueDetails, the download manager;
	 * returns the stored issue.
	 */
	static Issue2 downloadIssue(long issueId) throws Exception {
		AppTestSupport.mountStorage();
		StandInServer.reset();
		StandInServer.subscribe("4711", "secret", APAWlApp.getWebService().init().getUserId());
		assertTrue("download manager bound", runUntil(() -> APAWlApp.getDownloadManager() != null, 10000));
		return StandInServer.downloadIssue(issueId, 30000);
	}

	/** Opens the phone viewer at the issue. */
	static SmartphoneJPGViewerActivity startViewer(long issueId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmartphoneJPGViewerActivity.class);
		intent.putExtra("ISSUE_ID", issueId);
		intent.putExtra("GO_TO_PAGE", -1L);
		return Robolectric.buildActivity(SmartphoneJPGViewerActivity.class, intent).setup().get();
	}

	/** Downloads the issue, opens the viewer and waits until every page is stored. */
	static SmartphoneJPGViewerActivity openDownloadedIssue() throws Exception {
		downloadIssue(ISSUE);
		SmartphoneJPGViewerActivity activity = startViewer(ISSUE);
		assertTrue("issue complete", runUntil(() -> activity.getIssue().isComplete(), 60000));
		return activity;
	}

	/** Page of the open issue with the given index (0 = first). */
	static Page page(BaseJPGViewerActivity activity, int index) {
		Vector<Page> pages = new Vector<Page>();
		for (SubIssue section : (Vector<SubIssue>) activity.getIssue().getSections()) {
			pages.addAll(section.getAttachments());
		}
		return pages.get(index);
	}

	/** News item of the open issue with the given id. */
	static PageGroup newsItem(BaseJPGViewerActivity activity, String id) {
		for (SubIssue section : (Vector<SubIssue>) activity.getIssue().getSections()) {
			for (Page page : section.getAttachments()) {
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
	 * Shows the page and taps the screen where the viewer's own hit test finds its block number
	 * blockIndex (in the order of the page XML) and no other.
	 */
	static void tapBlock(BaseJPGViewerActivity activity, int pageIndex, int blockIndex) throws Exception {
		Page page = page(activity, pageIndex);
		activity.selectPage(page);
		// the screen draws its frames while the pager scrolls to the page
		View root = activity.getWindow().getDecorView();
		Canvas screen = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		assertTrue("page shown", runUntil(() -> {
			root.draw(screen);
			return activity.getZoomView() != null && activity.getZoomView().getPage() == page
					&& activity.getZoomView().getBitmap() != null;
		}, 20000));
		root.draw(screen);
		Vector<PageRegion> blocks = page.getBlocks();
		PageRegion wanted = blocks.get(blockIndex);
		Method layoutOf = activity.getClass().getDeclaredMethod("getPageLayout", int.class, int.class);
		layoutOf.setAccessible(true);
		Method inside = BaseJPGViewerActivity.class.getDeclaredMethod("isInsidePageX", float.class);
		inside.setAccessible(true);
		for (int y = 0; y < root.getHeight(); y += 4) {
			for (int x = 0; x < root.getWidth(); x += 8) {
				if (!((Boolean) inside.invoke(activity, (float) x))) {
					continue;
				}
				PageLayoutInfo layout = (PageLayoutInfo) layoutOf.invoke(activity, x, y);
				if (layout.getPage() != page) {
					continue;
				}
				Point point = new Point((int) layout.getOffsetX(), (int) layout.getOffsetY());
				int hits = 0;
				for (PageRegion block : blocks) {
					if (block.contains(point)) {
						hits++;
					}
				}
				if (hits == 1 && wanted.contains(point)) {
					activity.handleSingleTap(x, y);
					AppTestSupport.idle();
					return;
				}
			}
		}
		fail("no screen point on block " + blockIndex + " of page " + pageIndex);
	}

	/** The dialog the activity shows last, once it is of the given type. */
	static <T extends Dialog> T shownDialog(Class<T> type) throws Exception {
		final Dialog[] shown = new Dialog[1];
		assertTrue(type.getSimpleName() + " shown", runUntil(() -> {
			shown[0] = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			return type.isInstance(shown[0]) && shown[0].isShowing();
		}, 10000));
		return type.cast(shown[0]);
	}

	/** Index of the page the viewer's pager is at. */
	static int pagerIndex(BaseJPGViewerActivity activity) throws Exception {
		java.lang.reflect.Field index = BaseJPGViewerActivity.class.getDeclaredField("lastPageIndex");
		index.setAccessible(true);
		return index.getInt(activity);
	}

	/** File of the page folder. */
	static File pageFile(Page page, String name) {
		return new File(page.getDirectory(), name);
	}
}
