/*
 * Shows an issue's table of contents as two lists, chapters and articles, and keeps them in step
 * with the article shown in the owning viewer dialog. On first creation a background loader reads
 * chapters and articles from the activity's issue and posts a result code to a handler created
 * with the fragment; the handler then builds the adapters. navigateArticles selects an article and
 * syncs the chapter highlight. For a web view dialog it also loads the article and sets the
 * previous and next buttons. The fields are package-visible so the listener, loader and handler
 * classes can read and change them.
 */
package at.apa.pdfwlclient.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.BaseJPGViewerActivity;
import at.apa.pdfwlclient.adapter.ArticleAdapter;
import at.apa.pdfwlclient.adapter.ContentsAdapter;
import at.apa.pdfwlclient.model.Favorite;
import at.apa.pdfwlclient.model.Issue;
import at.apa.pdfwlclient.model.Issue2;
import at.apa.pdfwlclient.model.PageGroup;
import at.apa.pdfwlclient.model.Page;
import at.apa.pdfwlclient.model.SubIssue;
import at.apa.pdfwlclient.dialog.JpgViewerWebViewDialog;
import at.apa.pdfwlclient.dialog.BaseJpgViewerDialog;
import at.apa.pdfwlclient.util.FlurryAnalytics;
import at.apa.pdfwlclient.wiblatt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class ContentsFragment extends Fragment {
	boolean mDualPane;

	ContentsAdapter listAdapterChapters;
	ArticleAdapter listAdapterArticleNames;
	ListView lvChapters;
	ListView lvArticleNames;

	int mCurCheckPosition = 0;
	/**
	 * Filled on the loader thread and later read by the handler; onDestroy clears and nulls both.
	 */
	ArrayList<Issue> chapters = new ArrayList<Issue>();
	ArrayList<PageGroup> articles = new ArrayList<PageGroup>();

	/**
	 * Dialog that hosts this fragment, set through setOwnerContext. navigateArticles only loads
	 * articles and sets buttons when it is a JpgViewerWebViewDialog.
	 */
	BaseJpgViewerDialog ownerContext;

	/**
	 * Cleared in onDestroy so that a late message 0 from the loader does not build adapters for a
	 * destroyed fragment.
	 */
	boolean active = true;

	/**
	 * Receives the loader's result codes: 0 for two or more chapters, 2 for one or none, 1 when no
	 * issue is available.
	 */
	private Handler uiCallback = new ContentsHandler(this);

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		lvChapters = (ListView) getView().findViewById(R.id.listview_chapters);
		lvArticleNames = (ListView) getView().findViewById(
				R.id.listview_articles);

		setListOnClickListeners();
		// With zero indexes, existing lists scroll to their first rows; without adapters, loading
		// starts instead.
		initContentsLists(0, 0);
	}

	/**
	 * Creates the contents view with two lists:
	 * left - for chapters,
	 * right - for news articles.
	 * @return Returns the View for the fragment's UI.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// just inflate fragment's layout
		return inflater.inflate(R.layout.jpg_viewer_webview_table_of_contents, container, false);
	}

	/**
	 * Builds the lists only once. With no chapter adapter it starts the loader thread, whose
	 * result arrives later through uiCallback; otherwise it only scrolls both lists and refreshes
	 * them.
	 */
	private void initContentsLists(int oldTopChapterItemIndex, int oldTopArticleItemIndex) {

		if (listAdapterChapters == null) {
			viewContents = new ContentsLoader(this);
			Thread thread = new Thread(null, viewContents, "Background get ContentsList");
			thread.start();
		} else {
			lvChapters.setSelection(oldTopChapterItemIndex);
			listAdapterChapters.notifyDataSetChanged();
			lvArticleNames.setSelection(oldTopArticleItemIndex);
			listAdapterArticleNames.notifyDataSetChanged();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("curChoice", mCurCheckPosition);
	}

	public void setListOnClickListeners() {
		lvChapters.setOnItemClickListener(new ChapterClickListener(this));

		lvArticleNames.setOnItemClickListener(new ArticleClickListener(this));
	}

	/**
	 * 
	 * @param direction
	 *            offset added to the selected article position
	 * @param chapterByPopOver
	 *            true to start from the activity's current news item, false to start from the
	 *            selected list position
	 * @param bookmarkedPageId
	 *            The id of the article to select first, or null
	 * @param logEvent
	 *            Is Used to log the event.
	 */
	public void navigateArticles(int direction, boolean chapterByPopOver, String bookmarkedPageId, boolean logEvent) {

		if ((ownerContext instanceof JpgViewerWebViewDialog)) {
			((JpgViewerWebViewDialog) ownerContext).setArticleMode(true);
		}

		int posCh = 0;

		// A bookmarked id picks the article by name and makes it the activity's current news item.
		// With chapterByPopOver true, the lookup below then finds that same article; otherwise the
		// position selected here is read back.
		if (bookmarkedPageId != null) {
			// find the proper article
			PageGroup selA = null;
			for (PageGroup article : articles) {
				if (article.getName().equals(bookmarkedPageId)) {
					selA = article;
					break;
				}
			}
			if (selA != null) {
				BaseJPGViewerActivity ac = (BaseJPGViewerActivity) getActivity();
				ac.setCurrentNewsItem(selA);
				posCh = listAdapterArticleNames.getPosition(selA);
				listAdapterArticleNames.setSelectedPosition(posCh);
			}
		}

		PageGroup selArticle = null;
		if (chapterByPopOver) {
			String gestureNewsId = null;
			if (BaseJPGViewerActivity.getCurrentNewsItem() != null)
				gestureNewsId = BaseJPGViewerActivity.getCurrentNewsItem().getName();
			if (gestureNewsId != null) {
				for (PageGroup article : articles) {
					if (article.getName().equals(gestureNewsId)) {
						selArticle = article;
						break;
					}

				}
				if (selArticle != null) {
					posCh = listAdapterArticleNames.getPosition(selArticle);
					listAdapterArticleNames.setSelectedPosition(posCh);
				}
			}
		} else {
			// Without the popover flag, the start is the row already selected in the adapter, such
			// as the row a click listener has just set.
			posCh = listAdapterArticleNames.getSelectedPosition();
		}

		// The position is clamped to the list: with 10 articles, row 9 plus 1 gives 10, which
		// becomes 9, and row 0 minus 1 becomes 0.
		posCh += direction;
		if (posCh < 0) {
			posCh = 0;
		} else if (posCh >= listAdapterArticleNames.getCount()) {
			posCh = listAdapterArticleNames.getCount() - 1;
		}
		listAdapterArticleNames.setSelectedPosition(posCh);
		lvArticleNames.setSelection(posCh);
		// Read back after clamping, so selArticle is the row actually selected even when the
		// popover lookup found nothing.
		selArticle = (PageGroup) listAdapterArticleNames.getItem(posCh);
		listAdapterArticleNames.notifyDataSetChanged();

		if (logEvent) {
			// make Flurry entry
			Map<String, String> articleMap = new HashMap<String, String>();
			articleMap.put("FLURRY_PAR_IssueID", String.valueOf(selArticle.getName()));
			// The event name comes from the app properties, with null as the default.
			final String FLURRY_EV_PopUpTableOfContentsArticleSelected = APAWlApp.getPropertyWithDefault("FLURRY_EV_PopUpTableOfContentsArticleSelected", null);
			FlurryAnalytics.logEventWithParams(FLURRY_EV_PopUpTableOfContentsArticleSelected, articleMap);
		}

		Page articlePageNum = selArticle.getPage();
		// The chapter adapter exists only after message 0. In the single-chapter layout it stays
		// null and the chapter list is hidden.
		if (listAdapterChapters != null) {
			for (Issue chapter : chapters) {
				// A chapter matches when its chapter index equals the page index of the article's
				// page. Otherwise the previous chapter highlight stays.
				if (articlePageNum.getPageIndex() == chapter.getChapterIndex().intValue()) {
					listAdapterChapters.setSelectedPosition(listAdapterChapters.getPosition(chapter));
					listAdapterChapters.notifyDataSetChanged();
					lvChapters.setSelection(listAdapterChapters.getPosition(chapter));
					break;
				}
			}
		}

		if ((ownerContext instanceof JpgViewerWebViewDialog)) {
			// Loading is skipped when the start came from the activity's current news item, as in
			// the handler's first call. The buttons and page state below are still refreshed.
			if (!chapterByPopOver) {
				Bundle pageInfo = ((BaseJPGViewerActivity) getActivity()).buildNewsItemExtras(selArticle);
				((JpgViewerWebViewDialog) ownerContext).loadArticle(pageInfo);
				((JpgViewerWebViewDialog) ownerContext).showArticle();
			}

			// The neighbours are the adjacent adapter rows. At the first row prevArticle stays
			// empty with its flag false, and the same holds for next at the last row.
			String prevArticle = "";
			boolean prevArticleExist = false;
			if (posCh - 1 < 0) {
			} else {
				prevArticle = ((PageGroup) listAdapterArticleNames.getItem(posCh - 1)).getName();
				prevArticleExist = true;
			}

			String nextArticle = "";
			boolean nextArticleExist = false;
			if (posCh + 1 >= listAdapterArticleNames.getCount()) {
			} else {
				nextArticle = ((PageGroup) listAdapterArticleNames.getItem(posCh + 1)).getName();
				nextArticleExist = true;
			}

			// pass the neighbouring articles for back and forward navigation
			((JpgViewerWebViewDialog) ownerContext).setNavigationButtons(prevArticle, nextArticle, prevArticleExist,
					nextArticleExist);

			((BaseJPGViewerActivity) getActivity()).selectPage(selArticle.getPage());
			// The activity switches to the article's page first; then the article's favourite
			// state is refreshed against the activity's page list.
			Favorite.refreshFavoriteState(
					((BaseJPGViewerActivity) getActivity()).getPageList(), selArticle);

			((JpgViewerWebViewDialog) ownerContext).setArticleInfo(selArticle.getLeadText());
		}
	}

	private Runnable viewContents;

	/**
	 * Runs on the loader thread. It fills chapters and articles and reports only through
	 * uiCallback messages, leaving all views to the handler.
	 */
	final void getContentsLists() {
		Issue2 currentIssue = null;
		if (getActivity() instanceof BaseJPGViewerActivity)
			currentIssue = ((BaseJPGViewerActivity) getActivity()).getIssue();

		if (currentIssue != null) {
			// The chapters are those of all sections in order; sections without chapters are
			// skipped.
			for (SubIssue sec : (Vector<SubIssue>) currentIssue.getSections()) {
				if (sec.getChapters() != null)
					chapters.addAll(sec.getChapters());

			}
			// The list is replaced by the issue's list rather than appended to. The null checks
			// here and in the handler cover an issue without one.
			articles = currentIssue.getUniqueSections();
			if (articles != null) {
				String sizeInfo = "###### articles size: " + articles.size();
			}

			// Zero or one chapter sends 2; two or more send 0. For example, three sections with
			// one chapter each give 3 chapters and message 0.
			if (chapters.isEmpty() || chapters.size() == 1) {
				uiCallback.sendEmptyMessage(2);
			} else {
				uiCallback.sendEmptyMessage(0);
			}

		} else {
			// Sent when the activity is not a BaseJPGViewerActivity or has no issue; the handler
			// builds no list for code 1.
			uiCallback.sendEmptyMessage(1);
		}
	}

	/**
	 * Collects every chapter whose title was already seen earlier in the list; for titles A, B, A
	 * the third is collected. They are removed only after the scan, so the list is not changed
	 * while it is iterated.
	 */
	private void removeDuplicateChapters(ArrayList<Issue> chapters) {
		ArrayList<String> chapterNameList = new ArrayList<String>();
		ArrayList<Issue> duplicteChaptersList = new ArrayList<Issue>();

		for (Issue chapter : chapters) {
			String chapterName = chapter.getTitle();
			boolean existAlready = false;
			for (String uniName : chapterNameList) {
				if (chapterName.equals(uniName)) {
					duplicteChaptersList.add(chapter);
					existAlready = true;
					break;
				}
			}
			if (!existAlready)
				chapterNameList.add(chapterName);
		}
		chapters.removeAll(duplicteChaptersList);
	}

	@Override
	public void onDestroy() {
		// Nulling the lists and clearing active lets the handler's checks skip a loader message
		// that arrives after destruction.
		chapters.clear();
		chapters = null;
		articles.clear();
		articles = null;

		listAdapterChapters = null;
		listAdapterArticleNames = null;
		lvChapters = null;
		lvArticleNames = null;

		ownerContext = null;
		active = false;
		super.onDestroy();
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public BaseJpgViewerDialog getOwnerContext() {
		return ownerContext;
	}

	public void setOwnerContext(BaseJpgViewerDialog ownerContext) {
		this.ownerContext = ownerContext;
	}
}
