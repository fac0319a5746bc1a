/*
 * Checks the phone viewer's article dialog starting from a real tap: each test downloads issue
 * 1001 through ArticleTestSupport, taps the first text block of page 1, and then drives the
 * dialog's buttons, its contents list and its web view client. Results are read from the shadow
 * WebView's last loaded URL, the started intents, the latest toast and view visibility, with the
 * main looper idled after each click that posts work. The last test deletes a page's done marker
 * and resets StandInServer, so that the same issue reopens incomplete.
 */
package at.apa.pdfwlclient.dialog;

import static at.apa.pdfwlclient.AppTestSupport.runUntil;
import static at.apa.pdfwlclient.dialog.ArticleTestSupport.newsItem;
import static at.apa.pdfwlclient.dialog.ArticleTestSupport.openDownloadedIssue;
import static at.apa.pdfwlclient.dialog.ArticleTestSupport.page;
import static at.apa.pdfwlclient.dialog.ArticleTestSupport.shownDialog;
import static at.apa.pdfwlclient.dialog.ArticleTestSupport.tapBlock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.BaseJPGViewerActivity;
import at.apa.pdfwlclient.SmartphoneJPGViewerActivity;
import at.apa.pdfwlclient.StandInServer;
import at.apa.pdfwlclient.ViewerTestSupport;
import at.apa.pdfwlclient.db.DatabaseHelper;
import at.apa.pdfwlclient.model.PageGroup;
import at.apa.pdfwlclient.wiblatt.R;

/**
 * The article dialog: a tapped text block shows its article; next/previous article, text size,
 * share and the contents fragment, on an issue downloaded from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArticleDialogTest {

	/** Taps the first text block of page 1 (news item n100101_1) and waits for its article. */
	private JpgViewerWebViewDialog openArticle(SmartphoneJPGViewerActivity activity) throws Exception {
		tapBlock(activity, 0, 0);
		JpgViewerWebViewDialog dialog = shownDialog(JpgViewerWebViewDialog.class);
		ListView articles = (ListView) dialog.findViewById(R.id.listview_articles);
		// The list's adapter appears only once the contents have loaded, and the button and
		// contents tests depend on that list.
		assertTrue("contents loaded", runUntil(() -> articles.getAdapter() != null, 10000));
		return dialog;
	}

	private static String loadedUrl(JpgViewerWebViewDialog dialog) {
		// Article switches, font-size calls and page loads all go through loadUrl, so the last URL
		// shows what the dialog did most recently.
		return shadowOf(dialog.webView).getLastLoadedUrl();
	}

	private static int positionOf(ListAdapter adapter, String newsItemId) {
		// The first match wins; an absent id throws AssertionError, so the test fails with that id
		// in the message.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (((PageGroup) adapter.getItem(i)).getName().equals(newsItemId)) {
				return i;
			}
		}
		throw new AssertionError("not listed: " + newsItemId);
	}

	@Test
	public void tappedTextBlockShowsItsArticleAndTheButtonsGoToTheNextAndPreviousArticle() throws Exception {
		SmartphoneJPGViewerActivity activity = openDownloadedIssue();
		JpgViewerWebViewDialog dialog = openArticle(activity);

		// With a complete issue the dialog id is 13; the incomplete-issue test below expects 14.
		assertEquals(13, dialog.dialogId);
		PageGroup tapped = newsItem(activity, "n100101_1");
		assertEquals("file://" + tapped.getPage().getDirectory().getAbsolutePath() + "/page_100101_n1.html",
				loadedUrl(dialog));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.jpg_viewer_dialog_sidebar).getVisibility());

		ListAdapter articles = ((ListView) dialog.findViewById(R.id.listview_articles)).getAdapter();
		int position = positionOf(articles, "n100101_1");
		// The next article is the list entry after the tapped one, so this needs n100101_1 not to
		// be the last entry in the contents.
		PageGroup next = (PageGroup) articles.getItem(position + 1);
		dialog.findViewById(R.id.btn_next_article).performClick();
		// Idling runs what the click posted before the URL is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(loadedUrl(dialog).endsWith("/" + next.getHtmlFile()));
		assertEquals(next, BaseJPGViewerActivity.getCurrentNewsItem());
		// After moving forward there is a previous article, so the previous button must be
		// enabled.
		assertTrue(dialog.findViewById(R.id.btn_previous_article).isEnabled());

		dialog.findViewById(R.id.btn_previous_article).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(loadedUrl(dialog).endsWith("/page_100101_n1.html"));
	}

	@Test
	public void articleAddOnOpensItsSlideshow() throws Exception {
		SmartphoneJPGViewerActivity activity = openDownloadedIssue();
		JpgViewerWebViewDialog dialog = openArticle(activity);
		ViewGroup addOns = (ViewGroup) dialog.findViewById(R.id.jpg_viewer_dialog_addons);
		// This article has exactly one add-on view, the one clicked below.
		assertEquals(1, addOns.getChildCount());

		addOns.getChildAt(0).performClick();

		GalleryDialog gallery = shownDialog(GalleryDialog.class);
		assertEquals(2, gallery.dialogId);
		// The gallery receives the article's first image entry as its issue field.
		assertEquals(newsItem(activity, "n100101_1").getImages().get(0), gallery.issue);
		// Gallery images load in the background; the adapter must exist within the 20000 limit or
		// the assertion fails.
		assertTrue("images loaded", runUntil(() -> gallery.adapter != null, 20000));
		assertEquals(3, gallery.adapter.getCount());
	}

	@Test
	public void textSizeButtonsAppearOnRequestAndSetTheArticleFontSize() throws Exception {
		SmartphoneJPGViewerActivity activity = openDownloadedIssue();
		JpgViewerWebViewDialog dialog = openArticle(activity);
		View bigger = dialog.findViewById(R.id.jpg_viewer_dialog_text_bigger);
		View smaller = dialog.findViewById(R.id.jpg_viewer_dialog_text_smaller);
		assertEquals(View.GONE, bigger.getVisibility());

		// The web view client is called directly with the app's own URL scheme, and that call
		// alone makes both size buttons visible.
		shadowOf(dialog.webView).getWebViewClient().shouldOverrideUrlLoading(dialog.webView,
				"pdffaksimileapp://displayFontSizeButtons");
		assertEquals(View.VISIBLE, bigger.getVisibility());
		assertEquals(View.VISIBLE, smaller.getVisibility());

		// Each click sends setFontSize through a javascript: URL, with the value stepping by one:
		// bigger, bigger, smaller gives 1, 2, 1.
		bigger.performClick();
		assertEquals("javascript:setFontSize(1)", loadedUrl(dialog));
		bigger.performClick();
		assertEquals("javascript:setFontSize(2)", loadedUrl(dialog));
		smaller.performClick();
		assertEquals("javascript:setFontSize(1)", loadedUrl(dialog));
	}

	@Test
	public void shareSendsTheArticleTitleAndLead() throws Exception {
		SmartphoneJPGViewerActivity activity = openDownloadedIssue();
		JpgViewerWebViewDialog dialog = openArticle(activity);

		dialog.findViewById(R.id.jpg_viewer_dialog_mail).performClick();

		// The share button starts a chooser, which the shadow records instead of showing.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The wrapped SEND intent carries the article title as its subject and the lead as its
		// text.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Neue Straßenbahnlinie eröffnet", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Die Linie 12 fährt ab heute durch die Leopoldstadt.", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void contentsShowTheIssuesArticlesAndAPickedOneIsShownWithItsPage() throws Exception {
		SmartphoneJPGViewerActivity activity = openDownloadedIssue();
		JpgViewerWebViewDialog dialog = openArticle(activity);
		View container = dialog.findViewById(R.id.fragment_contents_container);
		// The contents fragment starts hidden, and the contents button below shows it.
		assertEquals(View.GONE, container.getVisibility());

		dialog.findViewById(R.id.jpg_viewer_dialog_contents_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, container.getVisibility());

		ListView articles = (ListView) dialog.findViewById(R.id.listview_articles);
		int position = positionOf(articles.getAdapter(), "n100103_1");
		// No row view is needed here; both the position and the id passed are the row index.
		articles.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(loadedUrl(dialog).endsWith("/page_100103_n1.html"));
		assertEquals(View.GONE, container.getVisibility());
		// Picking an article on page 3 also closes the contents panel and moves the pager: index 2
		// is the third page counting from 0.
		assertEquals(2, ArticleTestSupport.pagerIndex(activity));
	}

	@Test
	public void incompleteIssueDisablesTheIssueButtonsAndExplainsWhy() throws Exception {
		SmartphoneJPGViewerActivity complete = openDownloadedIssue();
		// page 3 goes missing and can no longer be fetched: the issue is incomplete
		assertTrue(ArticleTestSupport.pageFile(page(complete, 2), "page_100103.zip.done").delete());
		StandInServer.reset();
		// The totals are recomputed from the database copy of the issue, so the missing page is
		// recorded before the viewer reopens.
		APAWlApp.getDownloadManager().updateIssueTotals(
				DatabaseHelper.loadIssue(APAWlApp.getDatabase(), ArticleTestSupport.ISSUE));
		// Finishing the first viewer lets the reopened one load the issue afresh.
		complete.finish();

		// The viewer is opened directly rather than through completeIssue, because the page can no
		// longer be fetched and the issue would never become complete.
		SmartphoneJPGViewerActivity activity = ViewerTestSupport.<SmartphoneJPGViewerActivity>open(ArticleTestSupport.ISSUE).get();
		assertFalse(activity.getIssue().isComplete());
		tapBlock(activity, 0, 0);
		JpgViewerWebViewDialog dialog = shownDialog(JpgViewerWebViewDialog.class);

		assertEquals(14, dialog.dialogId);
		// Bookmark, contents and search all need the whole issue, so they are disabled.
		assertFalse(dialog.findViewById(R.id.jpg_viewer_dialog_bookmark_button).isEnabled());
		assertFalse(dialog.findViewById(R.id.jpg_viewer_dialog_contents_button).isEnabled());
		assertFalse(dialog.findViewById(R.id.jpg_viewer_dialog_search).isEnabled());
		// A click on the left button group explains the state with a toast and leaves the article
		// as it was.
		dialog.findViewById(R.id.ll_jpg_viewer_webview_dialog_buttons_left).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.toast_download_not_complete_only_simple_dialog),
				ShadowToast.getTextOfLatestToast());
		assertTrue(loadedUrl(dialog).endsWith("/page_100101_n1.html"));
	}
}
