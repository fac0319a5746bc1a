/*
 * Tests bookmarks on issue 1001 in three places: the star in the article dialog, the bookmarks
 * popover opened from that dialog, and BookmarkActivity's global list with its edit-and-delete
 * mode. Each case checks the rows stored in the database as well as what the UI shows. The last
 * tests check the intent a bookmark tap starts. Several tests add bookmarks directly with
 * Favorite.toggleFavorite and finish the viewer before building BookmarkActivity.
 */
package at.apa.pdfwlclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import at.apa.pdfwlclient.db.DatabaseHelper;
import at.apa.pdfwlclient.dialog.JpgViewerWebViewDialog;
import at.apa.pdfwlclient.model.Favorite;
import at.apa.pdfwlclient.model.PageGroup;
import at.apa.pdfwlclient.wiblatt.R;

/**
 * Bookmarks on an issue downloaded from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {

	/** The viewer on issue 1001, with all its pages. */
	private BaseJPGViewerActivity viewer;

	@After
	public void tearDown() throws Exception {
		ViewerTestSupport.settle();
	}

	@Before
	public void setUp() throws Exception {
		// Every test starts from the viewer returned by completeIssue(1001); the assertions expect
		// issue id "1001".
		viewer = ViewerTestSupport.completeIssue(1001);
	}

	private static PageGroup article(BaseJPGViewerActivity viewer, int n) {
		// Articles are taken by position in getUniqueSections and cast to PageGroup; tests use
		// indices 0 to 3, so the issue needs at least four sections.
		return (PageGroup) viewer.getIssue().getUniqueSections().get(n);
	}

	/** Opens the article dialog (13) on the n-th article of the open issue. */
	private static JpgViewerWebViewDialog showArticle(BaseJPGViewerActivity viewer, int n) {
		viewer.showNewsItem(article(viewer, n));
		// The looper is idled so the dialog is showing before getLatestDialog reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return (JpgViewerWebViewDialog) ShadowDialog.getLatestDialog();
	}

	private static int starImage(Dialog dialog) {
		ImageButton star = (ImageButton) dialog.findViewById(R.id.jpg_viewer_dialog_bookmark_button);
		// The on/off state is read as the resource the star's drawable was created from.
		return shadowOf(star.getDrawable()).getCreatedFromResId();
	}

	private static ArrayList stored() {
		// Read straight from the database, so counts reflect what was stored rather than what a
		// list shows.
		return DatabaseHelper.getAllBookmarks(APAWlApp.getDatabase());
	}

	@Test
	public void starAddsAndRemovesTheArticle() throws Exception {
		JpgViewerWebViewDialog dialog = showArticle(viewer, 0);
		PageGroup item = BaseJPGViewerActivity.getCurrentNewsItem();
		assertEquals(R.drawable.btn_bookmarkoff_o, starImage(dialog));

		// The first click stores exactly one Favorite built from the current news item: issue id,
		// name as url and the page's unique ID as a string.
		dialog.findViewById(R.id.jpg_viewer_dialog_bookmark_button).performClick();

		assertEquals(1, stored().size());
		Favorite fav = (Favorite) stored().get(0);
		assertEquals("1001", fav.getIssueId());
		assertEquals(item.getName(), fav.getUrl());
		assertEquals(String.valueOf(item.getPage().getUniqueID()), fav.getFirstPageId());
		assertEquals(R.drawable.btn_bookmarkon_o, starImage(dialog));

		// A second click on the same article deletes the bookmark again.
		dialog.findViewById(R.id.jpg_viewer_dialog_bookmark_button).performClick();

		assertEquals(0, stored().size());
		assertEquals(R.drawable.btn_bookmarkoff_o, starImage(dialog));
	}

	@Test
	public void starShowsAStoredBookmarkWhenTheArticleOpens() throws Exception {
		showArticle(viewer, 1).findViewById(R.id.jpg_viewer_dialog_bookmark_button).performClick();
		assertEquals(1, stored().size());

		// A second viewer opened with open(1001L) must show the stored bookmark as on; its page
		// list then holds one entry.
		BaseJPGViewerActivity second = ViewerTestSupport.<BaseJPGViewerActivity>open(1001L).get();
		JpgViewerWebViewDialog dialog = showArticle(second, 1);

		assertEquals(R.drawable.btn_bookmarkon_o, starImage(dialog));
		assertEquals(1, second.getPageList().size());
	}

	@Test
	public void popoverListsTheIssuesBookmarksOpensAndRemoves() throws Exception {
		showArticle(viewer, 0).findViewById(R.id.jpg_viewer_dialog_bookmark_button).performClick();
		JpgViewerWebViewDialog dialog = showArticle(viewer, 2);
		dialog.findViewById(R.id.jpg_viewer_dialog_bookmark_button).performClick();
		// The list's order is not assumed, so article 0's row is found by comparing urls.
		String first = article(viewer, 0).getName();

		dialog.findViewById(R.id.jpg_viewer_dialog_bookmarks).performClick();
		Dialog popover = ShadowDialog.getLatestDialog();
		assertTrue(popover.isShowing());
		ListView list = AppTestSupport.find(popover.getWindow().getDecorView(), ListView.class);
		assertEquals(2, list.getAdapter().getCount());

		// a tap opens that article in the article dialog
		int pos = first.equals(((Favorite) list.getAdapter().getItem(0)).getUrl()) ? 0 : 1;
		shadowOf(list).performItemClick(pos);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(popover.isShowing());
		assertEquals(first, BaseJPGViewerActivity.getCurrentNewsItem().getName());

		// a long tap removes the bookmark
		dialog.findViewById(R.id.jpg_viewer_dialog_bookmarks).performClick();
		popover = ShadowDialog.getLatestDialog();
		list = AppTestSupport.find(popover.getWindow().getDecorView(), ListView.class);
		// The long-click listener is called directly on row 0; only that one bookmark goes, from
		// the database and the list alike.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertEquals(1, stored().size());
		assertEquals(1, list.getAdapter().getCount());

		// close leaves the article as it is
		((ViewGroup) list.getParent()).getChildAt(0).performClick();
		assertFalse(popover.isShowing());
		assertEquals(first, BaseJPGViewerActivity.getCurrentNewsItem().getName());
	}

	/** Two bookmarks of issue 1001, set through the star's own code. */
	private void bookmarkTwo() throws Exception {
		// Articles 0 and 3; the viewer is finished before BookmarkActivity is built.
		Favorite.toggleFavorite(viewer.getPageList(), article(viewer, 0));
		Favorite.toggleFavorite(viewer.getPageList(), article(viewer, 3));
		viewer.finish();
	}

	@Test
	public void globalScreenListsEveryBookmark() throws Exception {
		bookmarkTwo();
		BookmarkActivity activity = Robolectric.buildActivity(BookmarkActivity.class).setup().get();

		ListView list = (ListView) activity.findViewById(R.id.listview_bookmark);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("2 " + activity.getString(R.string.bookmark_viewer_text_count),
				((TextView) activity.findViewById(R.id.tv_countbookmarks)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_bookmark_edit).getVisibility());
		// Row 0 is built with no recycled view, and its title and page text must come from the
		// Favorite at that position.
		Favorite fav = (Favorite) list.getAdapter().getItem(0);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(fav.getTitle(), ((TextView) row.findViewById(R.id.txt_name)).getText().toString());
		assertEquals("Seite: " + fav.getPage(), ((TextView) row.findViewById(R.id.txt_sitenumber)).getText().toString());
	}

	@Test
	public void editModeDeletesTheCheckedRows() throws Exception {
		bookmarkTwo();
		BookmarkActivity activity = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listview_bookmark);
		// Row 1's Favorite is kept so it can be checked as the survivor after row 0 is checked and
		// deleted.
		Favorite kept = (Favorite) list.getAdapter().getItem(1);

		activity.findViewById(R.id.btn_bookmark_edit).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_bookmark_delete).getVisibility());
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.bookmarks_checkbox_delete).performClick();
		activity.findViewById(R.id.btn_bookmark_delete).performClick();

		assertEquals(1, stored().size());
		assertEquals(kept.getUrl(), ((Favorite) stored().get(0)).getUrl());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.btn_bookmark_delete).getVisibility());
		assertEquals("1 " + activity.getString(R.string.bookmark_viewer_text_count),
				((TextView) activity.findViewById(R.id.tv_countbookmarks)).getText().toString());
	}

	@Test
	public void deleteWithNothingCheckedKeepsAll() throws Exception {
		bookmarkTwo();
		BookmarkActivity activity = Robolectric.buildActivity(BookmarkActivity.class).setup().get();

		activity.findViewById(R.id.btn_bookmark_edit).performClick();
		activity.findViewById(R.id.btn_bookmark_delete).performClick();

		assertEquals(2, stored().size());
		// With nothing checked the delete button stays visible, unlike after an actual deletion.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_bookmark_delete).getVisibility());
	}

	/**
	 * Binds the row of the first article's bookmark (its page without chapter), then binds that row
	 * again and again to the other bookmark, as while scrolling: the row shows the other page's
	 * chapter, and no thumbnail stays open.
	 */
	private void assertRecycledRowShowsTheChapter(ListView list) throws Exception {
		// bare is the position of article 0's bookmark, whose page has no chapter after
		// dropFirstArticlesChapter; 1 - bare is the other bookmark.
		int bare = article(viewer, 0).getName().equals(((Favorite) list.getAdapter().getItem(0)).getUrl()) ? 0 : 1;
		View row = list.getAdapter().getView(bare, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.tv_bookmark_issue_ressort).getVisibility());

		// The file descriptor count is taken before 30 rebinds, each passing the previous row back
		// as convertView. Growth of 10 or more fails, e.g. one leaked descriptor per rebind would
		// add 30.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 30; i++) {
			row = list.getAdapter().getView(1 - bare, row, list);
		}
		assertTrue(new File("/proc/self/fd").list().length < open + 10);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_bookmark_issue_ressort).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.bookmarks_ressort_divider).getVisibility());
	}

	/** The stored issue's XML without the chapter of the first article's page. */
	private void dropFirstArticlesChapter() throws Exception {
		// Edits the issue XML on disk. String.replace removes every occurrence of that exact
		// chapter attribute, so other pages with the same chapter lose it as well.
		Path xml = Paths.get(viewer.getIssue().getDirectoryPath(), "issue_1001_IMAGE.xml");
		String chapter = " chapter=\"" + article(viewer, 0).getPage().getChapter() + "\"";
		Files.write(xml, new String(Files.readAllBytes(xml), StandardCharsets.UTF_8).replace(chapter, "")
				.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void globalRowOfAPageWithoutChapterIsReusedForOneWith() throws Exception {
		dropFirstArticlesChapter();
		bookmarkTwo();
		BookmarkActivity activity = Robolectric.buildActivity(BookmarkActivity.class).setup().get();

		assertRecycledRowShowsTheChapter((ListView) activity.findViewById(R.id.listview_bookmark));
	}

	@Test
	public void popoverRowOfAPageWithoutChapterIsReusedForOneWith() throws Exception {
		dropFirstArticlesChapter();
		// Unlike bookmarkTwo, the viewer stays open, since the popover is reached from its article
		// dialog.
		Favorite.toggleFavorite(viewer.getPageList(), article(viewer, 0));
		Favorite.toggleFavorite(viewer.getPageList(), article(viewer, 3));
		showArticle(viewer, 0).findViewById(R.id.jpg_viewer_dialog_bookmarks).performClick();
		Dialog popover = ShadowDialog.getLatestDialog();

		assertRecycledRowShowsTheChapter(AppTestSupport.find(popover.getWindow().getDecorView(), ListView.class));
	}

	/**
	 * The xlarge-land qualifiers run the test on a large landscape screen, where the bookmark must
	 * open TabletJPGViewerActivity instead of the smartphone viewer.
	 */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void bookmarkOpensTheArticleInTheTabletViewer() throws Exception {
		assertEquals(TabletJPGViewerActivity.class.getName(), openBookmark().getComponent().getClassName());
	}

	@Test
	public void bookmarkOpensTheIssueAtItsPageAndShowsTheArticle() throws Exception {
		assertEquals(SmartphoneJPGViewerActivity.class.getName(), openBookmark().getComponent().getClassName());
	}

	/** Taps the first row of the global bookmarks; the viewer shows that article at its page. */
	private Intent openBookmark() throws Exception {
		bookmarkTwo();
		BookmarkActivity activity = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listview_bookmark);
		Favorite fav = (Favorite) list.getAdapter().getItem(0);

		// The click must start the viewer at once, since the next started activity is read without
		// idling the looper.
		shadowOf(list).performItemClick(0);
		Intent started = shadowOf(activity).getNextStartedActivity();

		assertNotNull(started);
		// The -1 defaults make a missing extra fail; GO_TO_PAGE is the bookmark's first page id
		// parsed to long.
		assertEquals(1001L, started.getLongExtra("ISSUE_ID", -1));
		assertEquals(Long.parseLong(fav.getFirstPageId()), started.getLongExtra("GO_TO_PAGE", -1));
		assertEquals(fav.getUrl(), started.getStringExtra("NEWSITEM_ID"));
		ViewerTestSupport.assertShowsArticle(started, fav.getUrl());
		// After assertShowsArticle, the static current news item must sit on the bookmark's first
		// page.
		assertEquals(fav.getFirstPageId(), String.valueOf(BaseJPGViewerActivity.getCurrentNewsItem().getPage().getUniqueID()));
		return started;
	}
}
