/*
 * Tests searching inside the open issue. setUp completes issue 1001 and opens it in a viewer with
 * phone qualifiers. The viewer's search button opens a SearchDialog, and the article dialog's
 * search button opens a WebViewSearchDialog. search fills a dialog's field, clicks go and waits up
 * to five seconds for either hits or the nothing-found text. A hit clicked in the viewer's dialog
 * closes the dialog and records the term; a hit clicked in the article's dialog changes the shown
 * article while the article dialog stays open.
 */
package at.apa.pdfwlclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import at.apa.pdfwlclient.dialog.JpgViewerWebViewDialog;
import at.apa.pdfwlclient.dialog.SearchDialog;
import at.apa.pdfwlclient.dialog.WebViewSearchDialog;
import at.apa.pdfwlclient.model.Download;
import at.apa.pdfwlclient.model.PageGroup;
import at.apa.pdfwlclient.wiblatt.R;

/**
 * Search in the open issue: the viewer's search button and the article
 * dialog's search, on an issue downloaded from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "normal-port")
public class SearchInIssueTest {

	/**
	 * The viewer that ViewerTestSupport.completeIssue opens in setUp, holding issue 1001.
	 */
	private BaseJPGViewerActivity viewer;

	@After
	public void tearDown() throws Exception {
		ViewerTestSupport.settle();
	}

	@Before
	public void setUp() throws Exception {
		viewer = ViewerTestSupport.completeIssue(1001);
	}

	/** Types the term into the dialog, starts the search and waits for its worker. */
	private static ListView search(Dialog dialog, String term) throws Exception {
		((EditText) dialog.findViewById(R.id.et_search_term)).setText(term);
		dialog.findViewById(R.id.btn_search_go).performClick();
		ListView list = (ListView) dialog.findViewById(R.id.listview_search);
		View empty = dialog.findViewById(R.id.tv_search_nothingfound);
		// Either outcome ends the wait, so the same helper serves terms with and without hits.
		AppTestSupport.waitFor(() -> list.getAdapter().getCount() > 0 || empty.getVisibility() == View.VISIBLE, 5000);
		return list;
	}

	@Test
	public void viewerSearchFindsAndOpensThePage() throws Exception {
		viewer.findViewById(R.id.btnSearchInIssue).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof SearchDialog);

		ListView list = search(dialog, "Donauinsel");
		assertEquals(1, list.getAdapter().getCount());
		Download hit = (Download) list.getAdapter().getItem(0);
		// "Donauinsel" occurs only on page 2 of the issue.
		assertEquals("2", hit.getOwner().getPage().getNumber());

		shadowOf(list).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// After the click the term is kept in the viewer's saved state under searchTerm.
		assertEquals("Donauinsel", viewer.getSavedState().getString("searchTerm"));
	}

	@Test
	public void viewerSearchWithoutHitSaysNothingFound() throws Exception {
		viewer.findViewById(R.id.btnSearchInIssue).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();

		ListView list = search(dialog, "Xylophon");

		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_search_nothingfound).getVisibility());
	}

	@Test
	public void articleDialogSearchShowsTheHitsArticle() throws Exception {
		// Opens the issue's first unique section as an article dialog; idling lets the dialog
		// appear.
		viewer.showNewsItem((PageGroup) viewer.getIssue().getUniqueSections().get(0));
		shadowOf(Looper.getMainLooper()).idle();
		JpgViewerWebViewDialog article = (JpgViewerWebViewDialog) ShadowDialog.getLatestDialog();

		article.findViewById(R.id.jpg_viewer_dialog_search).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof WebViewSearchDialog);
		ListView list = search(dialog, "Opernball");
		Download hit = (Download) list.getAdapter().getItem(0);

		shadowOf(list).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();

		// getCurrentNewsItem is static and reports the article shown after the click, which must
		// be the hit's.
		assertEquals(hit.getOwner().getName(), BaseJPGViewerActivity.getCurrentNewsItem().getName());
		assertTrue(article.isShowing());
	}
}
