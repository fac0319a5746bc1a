/*
 * Tests SearchActivity's full-text search over the stored issues, with issue 1001 completed before
 * each test. search types a term, clicks go and waits until the progress dialog is dismissed or
 * was never created. Results land in the static SearchActivity.searchResults, which setUp clears
 * because it outlives activities. The tests cover hit rows and their marked context, a second
 * search replacing the first, the Enter key, empty and unmatched terms, the result cap, and
 * opening a hit in the phone or tablet viewer. tearDown lets ViewerTestSupport settle its
 * background work.
 */
package at.apa.pdfwlclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import at.apa.pdfwlclient.db.DatabaseHelper;
import at.apa.pdfwlclient.model.Download;
import at.apa.pdfwlclient.model.Issue2;
import at.apa.pdfwlclient.wiblatt.R;

/**
 * Search across the stored issues on an issue downloaded from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@After
	public void tearDown() throws Exception {
		ViewerTestSupport.settle();
	}

	@Before
	public void setUp() throws Exception {
		ViewerTestSupport.completeIssue(1001);
		SearchActivity.searchResults.clear();
	}

	private SearchActivity search(String term) throws Exception {
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.et_search_term)).setText(term);
		activity.findViewById(R.id.btn_search_go).performClick();
		waitForSearch(activity);
		return activity;
	}

	/** Lets the search thread finish and its handler message arrive. */
	static void waitForSearch(SearchActivity activity) throws Exception {
		// A null dialog means no search started, as with an empty term; otherwise waits up to 5 s
		// for the dialog to close once the handler has the results.
		AppTestSupport.waitFor(() -> activity.progressDialog == null || !activity.progressDialog.isShowing(), 5000);
	}

	@Test
	public void termListsHitsWithIssuePageAndContext() throws Exception {
		SearchActivity activity = search("Straßenbahnlinie");

		ListView list = (ListView) activity.findViewById(R.id.listview_search);
		assertEquals(1, list.getAdapter().getCount());
		Download hit = (Download) list.getAdapter().getItem(0);
		assertEquals("1001", hit.getName());
		assertTrue(hit.getPath().contains("Straßenbahnlinie"));
		// The hit's owner is the article, and its page number is the string "1".
		assertEquals("1", hit.getOwner().getPage().getNumber());
		assertEquals(View.GONE, activity.findViewById(R.id.tv_search_nothingfound).getVisibility());

		// Binds an actual row so the adapter's view code is tested, not just its data.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(activity.getString(R.string.page) + " 1",
				((TextView) row.findViewById(R.id.tv_search_page)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.tv_search_hit_context)).getText().toString().contains("Straßenbahnlinie"));
	}

	@Test
	public void hitRowMarksTheTermBehindASharpSAndClosesItsThumbnail() throws Exception {
		// "Praterstern" follows "Straßenbahnlinie" in its article
		SearchActivity activity = search("Praterstern");
		ListView list = (ListView) activity.findViewById(R.id.listview_search);
		assertEquals(1, list.getAdapter().getCount());

		// the row bound again and again, as while scrolling
		int open = new File("/proc/self/fd").list().length;
		View row = null;
		for (int i = 0; i < 30; i++) {
			row = list.getAdapter().getView(0, row, list);
		}
		assertTrue(new File("/proc/self/fd").list().length < open + 10);

		Spanned context = (Spanned) ((TextView) row.findViewById(R.id.tv_search_hit_context)).getText();
		// Uppercasing ß gives "SS", one character longer, so offsets taken from a case-changed
		// copy would sit one place off behind it; the span must cover exactly the term.
		BackgroundColorSpan mark = context.getSpans(0, context.length(), BackgroundColorSpan.class)[0];
		assertEquals("Praterstern", context.subSequence(context.getSpanStart(mark), context.getSpanEnd(mark)).toString());
	}

	@Test
	public void searchAgainWhileHitsAreShownReplacesThem() throws Exception {
		SearchActivity activity = search("die");
		ListView list = (ListView) activity.findViewById(R.id.listview_search);
		// "die" hits three articles of issue 1001.
		assertEquals(3, list.getCount());

		((EditText) activity.findViewById(R.id.et_search_term)).setText("Opernball");
		activity.findViewById(R.id.btn_search_go).performClick();
		// once the search thread is done, and before its result reaches the screen, the list still
		// shows what its adapter holds
		long end = System.currentTimeMillis() + 5000;
		// Waits up to 5 s until the thread named "Search In Issues" is gone, so the next check
		// falls between the worker ending and its result reaching the list.
		while (System.currentTimeMillis() < end && Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> "Search In Issues".equals(t.getName()))) {
			Thread.sleep(10);
		}
		// In that gap the ListView's own count must still agree with its adapter's count.
		assertEquals(list.getCount(), list.getAdapter().getCount());
		waitForSearch(activity);

		assertEquals(1, list.getCount());
		assertTrue(((Download) list.getItemAtPosition(0)).getPath().contains("Opernball"));
	}

	@Test
	public void enterKeySearchesToo() throws Exception {
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText field = (EditText) activity.findViewById(R.id.et_search_term);
		field.setText("Opernball");
		// Only ACTION_DOWN is sent, so the field must start the search on the key-down event.
		field.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
		waitForSearch(activity);

		assertEquals(1, ((ListView) activity.findViewById(R.id.listview_search)).getAdapter().getCount());
	}

	@Test
	public void termWithoutHitSaysNothingFound() throws Exception {
		SearchActivity activity = search("Xylophon");

		TextView empty = (TextView) activity.findViewById(R.id.tv_search_nothingfound);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(activity.getString(R.string.search_nothingfound), empty.getText().toString());
		assertEquals(0, SearchActivity.searchResults.size());
	}

	@Test
	public void emptyTermDoesNotSearch() throws Exception {
		// A result left over from an earlier search; the empty term must clear it without starting
		// a search.
		SearchActivity.searchResults.add(new Download("1001", 1, "old", null, "old"));
		SearchActivity activity = search("");

		assertEquals(0, SearchActivity.searchResults.size());
		// No progress dialog means no search thread was started.
		assertEquals(null, activity.progressDialog);
		assertEquals(View.GONE, activity.findViewById(R.id.tv_search_nothingfound).getVisibility());
	}

	@Test
	public void moreHitsThanMaxStopWithMessage() throws Exception {
		int max = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.max_search_results);
		// the stored issue again and again under other ids: "die" hits three of its articles
		Issue2 issue = DatabaseHelper.loadIssue(APAWlApp.getDatabase(), 1001);
		Path xml = Paths.get(issue.getDirectoryPath(), "issue_1001_IMAGE.xml");
		// Saves 2·max−1 more copies with ids 5001 to 5000+2·max−1, each with its own copy of the
		// image XML, giving 2·max issues with three "die" hits each; if max were 10, that makes 20
		// issues and 60 possible hits.
		for (int i = 1; i < 2 * max; i++) {
			issue.setId(5000 + i);
			DatabaseHelper.saveIssue(APAWlApp.getDatabase(), issue);
			Files.copy(xml, xml.resolveSibling("issue_" + issue.getId() + "_IMAGE.xml"));
		}

		SearchActivity activity = search("die");

		int n = SearchActivity.searchResults.size();
		// The search must stop shortly after passing max; the range lets it overshoot by one or
		// two hits rather than requiring an exact cut.
		assertTrue(n > max && n < max + 3);
		assertEquals(activity.getString(R.string.search_msg_too_many_results), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resultOpensItsIssueAtThePageAndShowsTheArticle() throws Exception {
		assertEquals(SmartphoneJPGViewerActivity.class.getName(), openResult().getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void resultOpensTheArticleInTheTabletViewer() throws Exception {
		assertEquals(TabletJPGViewerActivity.class.getName(), openResult().getComponent().getClassName());
	}

	private Intent openResult() throws Exception {
		SearchActivity activity = search("Opernball");
		ListView list = (ListView) activity.findViewById(R.id.listview_search);
		Download hit = (Download) list.getAdapter().getItem(0);

		// performItemClick fires the list's item-click listener for position 0, as a tap would.
		shadowOf(list).performItemClick(0);
		Intent started = shadowOf(activity).getNextStartedActivity();

		assertNotNull(started);
		assertEquals(1001L, started.getLongExtra("ISSUE_ID", -1));
		// GO_TO_PAGE carries the page's unique ID, not its printed number.
		assertEquals(hit.getOwner().getPage().getUniqueID().longValue(), started.getLongExtra("GO_TO_PAGE", -1));
		assertTrue(started.getBooleanExtra("START_HTML_VIEWER_FROM_SEARCH", false));
		ViewerTestSupport.assertShowsArticle(started, hit.getOwner().getName());
		return started;
	}
}
