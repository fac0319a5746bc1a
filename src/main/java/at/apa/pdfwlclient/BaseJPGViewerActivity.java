/*
 * Base activity for viewing a downloaded issue as page images, which subclasses finish by
 * supplying page layout mapping and page-turn handling. onCreate reads the intent extras, loads
 * the issue and its bookmarks from the database, and queues unfinished sections for download on a
 * background thread. initNavigationViews, called later by a subclass once its layout exists, wires
 * the navigation bar, the chapter dialog and the download progress bar. Page picks from the
 * gallery, the chapter list or a saved unique id resolve to a flat page index and end in the
 * onPageChangedTo hook. Single taps are hit-tested against page regions, and the tap's parameters
 * are put into the extras bundle before the matching showDialog call. currentNewsItem,
 * pageTurnDirection, pageOffset and titleBarHeight are static, so all viewer instances in the
 * process share them.
 */
package at.apa.pdfwlclient;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import at.apa.pdfwlclient.adapter.PageGalleryAdapter;
import at.apa.pdfwlclient.adapter.RessortAdapter;
import at.apa.pdfwlclient.animation.SlideAnimator;
import at.apa.pdfwlclient.db.DatabaseHelper;
import at.apa.pdfwlclient.dialog.JpgViewerPopoverAd;
import at.apa.pdfwlclient.dialog.PageLayoutInfo;
import at.apa.pdfwlclient.downloadmanager.DownloadObserver;
import at.apa.pdfwlclient.model.Favorite;
import at.apa.pdfwlclient.model.Issue2;
import at.apa.pdfwlclient.model.MediaDownload;
import at.apa.pdfwlclient.model.Page;
import at.apa.pdfwlclient.model.PageGroup;
import at.apa.pdfwlclient.model.PageRegion;
import at.apa.pdfwlclient.model.SubIssue;
import at.apa.pdfwlclient.util.BitmapUtils;
import at.apa.pdfwlclient.util.FlurryAnalytics;
import at.apa.pdfwlclient.views.PageScrollView;
import at.apa.pdfwlclient.views.PageTurnDirection;
import at.apa.pdfwlclient.views.listener.PageListener;
import at.apa.pdfwlclient.views.image.zoom.ImageZoomView;
import at.apa.pdfwlclient.views.image.zoom.ZoomTouchListener;
import at.apa.pdfwlclient.views.image.zoom.ZoomController;
import at.apa.pdfwlclient.wiblatt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

public abstract class BaseJPGViewerActivity extends BaseActivity implements PageListener,
		AdapterView.OnItemClickListener, DownloadObserver {

	/**
	 * provides access to issue data stored in the database
	 */
	protected SQLiteDatabase database;

	/**
	 * Issue object refering to the issue stored in the database with the id
	 * matching the given id {@link #issueId}
	 */

	protected Issue2 issue;

	/**
	 * contains a list of bookmarks in page-order
	 */
	private ArrayList pageList = new ArrayList(); // list of bookmarks in page-order
	/**
	 * Chapters of all sections in section order, collected in initNavigationViews; this list backs
	 * the chapter dialog's RessortAdapter.
	 */
	private ArrayList ressortItems = new ArrayList(); // list of chapter-items/pages

	public Boolean navigationFlag = false; // flag for Navigation Hide on
											// orientation change

	int progressValue = 0; // download progress

	/**
	 * Value of the GO_TO_PAGE intent extra; -1 when the extra is absent.
	 */
	protected long goToPage = -1L;

	/**
	 * id of the issue to be displayed
	 */
	protected long issueId = 0;
	// Bundle instance of saved Instances
	protected Bundle instanceBundle = null;

	/**
	 * Copied from APAWlApp in onCreate.
	 */
	protected int navigationStyle = 0;

	/**
	 * While true, updateCurrentPage does nothing; hideNavigation clears it again outside
	 * landscape.
	 */
	protected boolean suppressScroll = false;
	/**
	 * Reference index that updateCurrentPage compares against to tell a backward scroll from a
	 * forward one.
	 */
	protected int lastPageIndex = 0;
	/**
	 * Horizontal scroll offset of pagerView, refreshed after every scrollPagesBy call.
	 */
	protected int scrollX = 0;
	/**
	 * saved state data, that should be restored on the next page load.
	 */
	private Bundle savedState = null;
	
	/**
	 * flag that indicates weather the page updates are locked, e.g. to prevent
	 * reupdates during rotation.
	 */
	public boolean pageUpdatesLocked = false;

	// Page-Gallery
	protected Gallery pageGallery = null;
	protected PageGalleryAdapter pageGalleryAdapter;
	protected View pageGalleryContainer = null;
	/**
	 * Reset to 0 in initNavigationViews; onItemClick compares the clicked gallery position with it
	 * to pick the turn direction.
	 */
	protected int galleryPosition;

	/**
	 * Bundle key under which onSaveInstanceState stores the page model's index.
	 */
	private String selectedPageIndexKey = "selectedPageIndex";

	protected SlideAnimator navigationBarController; // controller to
														// show/hide the
														// NavigationBar

	protected ZoomTouchListener zoomTouchListener;
	/**
	 * Controller of the view that currently takes touch zoom; showZoomView replaces it, and zoomAt
	 * forwards to it, so zoomAt needs showZoomView to have run with isCurrentView true first.
	 */
	protected ZoomController zoomController;

	protected float baseZoom = 1.0f;

	/**
	 * Static, so the defaults are shared by every viewer instance in the process.
	 */
	public static float defaultPanY = 0.5f;
	public static float defaultPanX = 0.5f;
	/**
	 * Also registered as a download observer in onResume when it already exists.
	 */
	protected PageScrollView pagerView;
	protected ImageZoomView zoomView;

	protected Button rightNavButton, leftNavButton;
	protected ImageView navigationBarToggle = null;
	protected LinearLayout navButtonContainer;
	protected ImageView navigationIcon; // navigationbar-hide/show icon



	// -----------------------Navigationbar-------------
	Dialog chapterDialog;
	ProgressBar progressBar;
	private RessortAdapter ressortAdapter;
	private AlertDialog.Builder chapterDialogBuilder;
	private ListView chapterListView;

	private View navigationBar;
	protected ProgressDialog waitingDialog;

	private Button ressortsButton;
	private Button linkButton;
	private Button helpButton;

	/**
	 * Bound to the thread that constructs the activity; initNavigationViews uses it to post the
	 * ViewerSizeWaiter after 100 ms.
	 */
	protected Handler handler = new Handler();

	protected int uncoveredWidth;

	/**
	 * Filled from intent extras in onCreate; both default to false when the extra is absent.
	 */
	protected Boolean startFromBookmark, startFromSearch;

	/**
	 * Static, so the last direction set by onItemClick or updateCurrentPage is seen by every
	 * viewer instance.
	 */
	public static PageTurnDirection pageTurnDirection;

	/**
	 * Set when the class loads and replaced only through setStartTime.
	 */
	protected static long startTime = System.currentTimeMillis();

	protected String newsItemId;

	/**
	 * Static news item of the last tap or showNewsItem call; it survives recreation through
	 * onSaveInstanceState and onCreate.
	 */
	protected static PageGroup currentNewsItem = null;

	public static int titleBarHeight;

	/**
	 * Static pixel offset chosen from screen density in onCreate; a low-density screen keeps
	 * whatever value it already had, which is 0 on the first load.
	 */
	public static int pageOffset;

	public final ImageZoomView getZoomView() {
		return zoomView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Extras
		goToPage = this.getIntent().getLongExtra("GO_TO_PAGE", -1);
		// -1 when the extra is absent; loadIssue is still called with that id.
		issueId = this.getIntent().getLongExtra("ISSUE_ID", -1);
		newsItemId = this.getIntent().getStringExtra("NEWSITEM_ID");
		startFromBookmark = this.getIntent().getBooleanExtra(
				"START_HTML_VIEWER_FROM_BOOKMARK", false);
		startFromSearch = this.getIntent().getBooleanExtra(
				"START_HTML_VIEWER_FROM_SEARCH", false);

		// The metrics are only used for the density switch below.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		navigationStyle = APAWlApp.getNavigationStyle();
		instanceBundle = savedInstanceState;

		titleBarHeight = (int) getResources().getDimension(
				R.dimen.title_bar_height);

		// Density buckets map to offsets: 160 dpi gives 25, 320 dpi gives 50, and any other
		// density except 120 dpi, such as 240 dpi, gives 38.
		switch (dm.densityDpi) {
		case DisplayMetrics.DENSITY_LOW: // ldpi = 120 dpi
			break;
		case DisplayMetrics.DENSITY_MEDIUM: // mdpi = 160dpi
			pageOffset = 25;
			break;
		case DisplayMetrics.DENSITY_XHIGH: // xhdpi = 320 dpi
			pageOffset = 50;
			break;
		default:
			pageOffset = 38;
		}

		// With no saved state a fresh empty Bundle is used, so instanceBundle is never null after
		// onCreate; restoreSelectedPage depends on this.
		if (savedInstanceState != null) {
			currentNewsItem = (PageGroup) savedInstanceState
					.getSerializable("currentNewsItem");
		} else {
			instanceBundle = new Bundle();
		}

		// just keep the dialog until the needed objects are loaded
		waitingDialog = new ProgressDialog(this);
		waitingDialog.setIcon(R.drawable.icon);
		waitingDialog.setTitle(R.string.jpg_viewer_waiting_title);
		waitingDialog
				.setMessage(getResources().getString(
						R.string.jpg_viewer_waiting_text));
		waitingDialog.show();

		// open database
		database = APAWlApp.getDatabase();

		// load issue data
		issue = DatabaseHelper.loadIssue(database, issueId);

		// Bookmarks are loaded only for a complete issue; otherwise pageList stays the empty list
		// made at field initialisation.
		if ((issue != null) && (issue.isComplete())) {
			// load bookmarks when all data exists
			pageList = DatabaseHelper.getBookmarksByIssue(database, issue
					.getId());
		} else if (issue == null) {
			Log.i("BaseJPGViewer",
					"JPEG Viewer called for an issue that wasn't downloaded.");
			// finish() only schedules the close, so the rest of onCreate still runs with issue
			// null; the checks below skip every use of it.
			finish();
		}

		// Sections of an incomplete issue are handed to SubIssueQueueRunnable on a new thread.
		if (issue != null && !issue.isComplete()) {
			Vector sections;

			sections = issue.getSections();

			// Runs on a new thread so queueing the sections for download does not block
			// onCreate.
			new Thread(new SubIssueQueueRunnable(this, sections)).start();
		}

		// Message gesendet bei den JPGViewern;
		Map<String, String> Inhalt = new HashMap<String, String>();
		// Starts a timed analytics event with the issue id as a parameter; onDestroy ends the
		// event under the same property name.
		Inhalt.put("FLURRY_PAR_IssueID", String.valueOf(issueId));

		String event = APAWlApp.getPropertyWithDefault(
				"FLURRY_EV_IssueOpen_CloseTime", null);
		FlurryAnalytics.logTimedEvent(event, Inhalt, true);
		// Resets the app-wide page bounds for this viewer.
		APAWlApp.pageBottom = 0;
		APAWlApp.pageTop = 0;
	}

	@Override
	protected void onResume() {
		// Pairs with onPause, which unregisters observers; pagerView may still be null on the
		// first resume, in which case only the activity is registered.
		super.onResume();
		// download-manager: register this activity
		if (APAWlApp.getDownloadManager() != null) {
			APAWlApp.getDownloadManager().registerObserver(this);
			if (pagerView != null)
				APAWlApp.getDownloadManager().registerObserver(pagerView);
		}
	}

	/**
	 * Needs the content view to contain the navigation ids below and the issue to be loaded, so it
	 * runs after setContentView and onCreate. It builds either the title-bar navigation with its
	 * buttons or the older layout that only holds a progress bar.
	 */
	protected void initNavigationViews() {

		pageGalleryContainer = findViewById(R.id.page_navigation_gallery_container);
		navigationBarToggle = (ImageView) findViewById(R.id.show_navigationbar);
		pageGallery = (Gallery) findViewById(R.id.page_navigation_gallery);
		galleryPosition = 0;

		navigationBar = findViewById(R.id.jpgviewer_navigation_bar);
		if (APAWlApp.showTitleBarJpgViewer()) {

			// Progressbar im neuen Navigationbar
			progressBar = (ProgressBar) findViewById(R.id.navbar_progress_bar);

			// Help Button//
			helpButton = (Button) findViewById(R.id.help_button);
			if (APAWlApp.viewerShowsHelpButton()) {
				helpButton.setVisibility(View.VISIBLE);
			} else {
				helpButton.setVisibility(View.GONE);
			}
			// The click listener is attached even when the button is hidden, so showing it later
			// needs no rewiring.
			helpButton.setOnClickListener(new ViewerToggleClickListener(this));

			// Web Button //
			linkButton = (Button) findViewById(R.id.link_button);
			if (APAWlApp.viewerShowsWebsiteButton()) {
				linkButton.setVisibility(View.VISIBLE);
				linkButton.setText(APAWlApp.getWebsiteButtonTitle());
			} else {
				linkButton.setVisibility(View.GONE);
			}
			linkButton.setOnClickListener(new OpenUrlClickListener(this));

			// ressorts button//
			ressortsButton = (Button) findViewById(R.id.ressorts_button);
			if (APAWlApp.viewerShowsChapterButton()) {
				ressortsButton.setVisibility(View.VISIBLE);
				// Ressort-Dialog
				if (issue != null) {
					// Chapter items are the chapters of all sections in section order; a section
					// without chapters is skipped.
					for (SubIssue sub : (Vector<SubIssue>) issue.getSections()) {
						if (sub.getChapters() != null) {
							ressortItems.addAll(sub.getChapters());
						}
					}
				}
				ressortAdapter = new RessortAdapter(this,
						R.layout.list_item_ressorts, ressortItems);
				LayoutInflater inflater = getLayoutInflater();

				View layout = inflater.inflate(
						R.layout.jpg_viewer_chapter_dialog, null);

				chapterListView = (ListView) layout
						.findViewById(R.id.jpg_viewer_listview_chapters);

				chapterListView.setAdapter(ressortAdapter);

				chapterDialogBuilder = new AlertDialog.Builder(this);
				chapterDialogBuilder.setView(layout);
				chapterDialogBuilder.setCancelable(true);
				chapterDialog = chapterDialogBuilder.create();
				// Anchors the chapter dialog to the top-left corner of the window instead of the
				// default centred position.
				WindowManager.LayoutParams windowManagerParam = chapterDialog
						.getWindow().getAttributes();
				windowManagerParam.gravity = Gravity.TOP | Gravity.LEFT;
				chapterDialog.getWindow().setAttributes(windowManagerParam);
				chapterListView
						.setOnItemClickListener(new ViewerItemClickListener(
								this));
			} else {
				ressortsButton.setVisibility(View.GONE);
			}
			ressortsButton
					.setOnClickListener(new ShowChapterDialogClickListener(this));

			navigationBar.setVisibility(View.VISIBLE);
		} else {
			progressBar = (ProgressBar) findViewById(R.id.progress_bar); // Progressbar
																			// im
																			// alten
																			// Navigationbar
			navigationBar.setVisibility(View.GONE);
		}

		// Progressbar //
		progressBar.setVisibility(View.VISIBLE);
		if (issue != null) {
			if (issue.isComplete()) {
				progressBar.setVisibility(View.INVISIBLE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
			}

			// Percent of bytes loaded, truncated toward zero: 3,500 of 10,000 bytes gives 35. With
			// a total of 0 the double division gives Infinity, cast to Integer.MAX_VALUE, or NaN
			// when nothing is loaded either, cast to 0.
			progressValue = (int) ((double) issue.getBytesLoaded() / issue
					.getZipBytesTotal() * 100.0);

			if (progressBar != null) {
				progressBar.setProgress(progressValue);

				// setProgress clamps to the bar's maximum, so a full download reads 100 here and
				// the bar is hidden.
				if (progressBar.getProgress() >= 100) {
					progressBar.setVisibility(View.INVISIBLE);
				}
			}
		}

		// The waiter gets this activity and runs on the handler 100 ms after this call.
		ViewerSizeWaiter sizeWaiter = new ViewerSizeWaiter(this);

		handler.postDelayed(sizeWaiter, 100);
	}
	
	/**
	 * locks page updates, e.g. page turns caused by scrolling for some reason.
	 * This can be used to prevent page updates, e.g. during rotation.
	 */
	protected void lockPageUpdates() {
		// scrollToPage and onPageChangedTo clear the lock again.
		pageUpdatesLocked = true;
	}

	/**
	 * unlocks page updates.
	 */
	protected void unlockPageUpdates() {
		pageUpdatesLocked = false;
	}

	/**
	 * scrolls the page container view (only when appropriate!).
	 * 
	 * @param dx
	 *            horizontal distance
	 */
	protected final void scrollPagesBy(final int dx) {
		// Scrolls only horizontally and keeps the resulting offset in scrollX for later reads.
		pagerView.scrollBy(dx, 0);

		scrollX = pagerView.getScrollX();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.settings_only_options_menu, menu);

		return true;
	}

	/**
	 * Pan and zoom are all set before a single notifyObservers call, so observers see the three
	 * values together. A null controller does nothing. panX and panY set the pan centre.
	 */
	protected static void applyZoomState(ZoomController zoomController,
			float zoomLevel, float panX, float panY) {
		if (zoomController != null) {
			zoomController.getZoomModel().setPanX(panX);
			zoomController.getZoomModel().setPanY(panY);
			zoomController.getZoomModel().setZoom(zoomLevel);

			zoomController.getZoomModel().notifyObservers();
		}
	}

	/**
	 * Empty here; subclasses may override it to react to scale changes.
	 */
	public void onScaleChanged(float s, float x) {
	}

	/**
	 * Saves the current news item, the displayed page's number and unique id, the page index and
	 * the zoom level. On a tablet with an even page index the number comes from the right page and
	 * the id from the left page, if there is one; otherwise both come from the left page. Both
	 * isCached branches store the same values, so the cache state does not change what is saved.
	 */
	@Override
	public void onSaveInstanceState(Bundle bundel) {
		if (currentNewsItem != null) {
			bundel.putSerializable("currentNewsItem", currentNewsItem);
		}

		if (pagerView != null && pagerView.getDisplayPage() != null) {
			Page selectedPage = pagerView.getDisplayPage();
			int selIndex = pagerView.getPageModel().getPageIndex();
			if (selIndex % 2 == 0 && !APAWlApp.isSmartphone()) {
				if (selectedPage.isCached()) {
					bundel.putString("SelectedPageNumber", pagerView
							.getPageModel().getRightPage().getNumber());
					if (pagerView.getPageModel().getLeftPage() != null) {
						bundel.putLong("selectedPageUniqueId",
								pagerView.getPageModel().getLeftPage().getUniqueID());
					}
				} else {
					bundel.putString("SelectedPageNumber", pagerView
							.getPageModel().getRightPage().getNumber());
					if (pagerView.getPageModel().getLeftPage() != null) {
						bundel.putLong("selectedPageUniqueId", pagerView
								.getPageModel().getLeftPage().getUniqueID());
					}
				}
			} else {
				selectedPage.isCached();
				bundel.putString("SelectedPageNumber", pagerView
						.getPageModel().getLeftPage().getNumber());
				bundel.putLong("selectedPageUniqueId", pagerView
						.getPageModel().getLeftPage().getUniqueID());
			}

			// Stored only when a page is displayed, next to the number and id above.
			bundel.putInt(selectedPageIndexKey, pagerView.getPageModel().getPageIndex());
		}

		// if zoomController exists
		if (zoomView != null && zoomView.getZoomModel() != null)
			bundel.putFloat("ZoomLevel", zoomView.getZoomModel().getZoom());

		super.onSaveInstanceState(bundel);
	}

	@Override
	protected void onDestroy() {

		// Message gesendet bei den JPGViewer;
		String event = APAWlApp.getPropertyWithDefault(
				"FLURRY_EV_IssueOpen_CloseTime", null);
		// Closes the timed event that onCreate started.
		FlurryAnalytics.endTimedEvent(event);

		if (issue != null) {
			// The issue is written back before any views are released.
			DatabaseHelper.saveIssue(database, issue);
		}

		if (waitingDialog != null) {
			waitingDialog.dismiss();
		}

		// Recycles the bitmaps of every pager view, then of the current, next and previous page
		// views and the zoom view; each is null-checked separately because any of them may be
		// missing.
		if ((this.pagerView != null) && (this.pagerView.pageViews != null)) {
			for (ImageView view : (LinkedList<ImageView>) this.pagerView.pageViews) {
				BitmapUtils.recycleImage((ImageZoomView) view);
			}
		}

		if ((this.pagerView != null) && (this.pagerView.getCurrentPageView() != null)) {
			BitmapUtils.recycleImage(this.pagerView.getCurrentPageView());
		}

		if ((this.pagerView != null) && (this.pagerView.nextPageView != null)) {
			BitmapUtils.recycleImage(this.pagerView.nextPageView);
		}

		if ((this.pagerView != null) && (this.pagerView.previousPageView != null)) {
			BitmapUtils.recycleImage(this.pagerView.previousPageView);
		}

		if (this.zoomView != null) {
			BitmapUtils.recycleImage(this.zoomView);
		}

		// Images null (seitengallerie) //
		if (this.pageGallery != null) {
			PageGalleryAdapter pageGalleryAdapter = (PageGalleryAdapter) this.pageGallery
					.getAdapter();

			if (pageGalleryAdapter != null) {
				int sizeGalerie = pageGalleryAdapter.getCount();

				for (int i = 0; i < sizeGalerie; i++) {
					View view = pageGalleryAdapter.getView(0, null, null);
					LinearLayout monchithumblayout = (LinearLayout) view;
					ImageView imageview = (ImageView) monchithumblayout
							.findViewById(R.id.thumbnailView);
					Drawable apaThumb = imageview.getDrawable();
					apaThumb.setCallback(null);
					Bitmap bm = ((BitmapDrawable) apaThumb).getBitmap();
					try {
						bm.recycle();
					} catch (Exception e) {
						Log.e("BaseJPGViewer", "Recycling of Bitmap failed!");
					}
					imageview.setImageDrawable(null);
					imageview.setImageBitmap(null);
					imageview.setBackgroundDrawable(null);
				}
			}
		}

		// Drops the pager reference only after all of its bitmaps have been recycled.
		pagerView = null;

		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {

		FlurryAnalytics.logEvent(APAWlApp.getPropertyWithDefault(
				"FLURRY_EV_InTableOfContentPageSelected", null));

		// enforce showing the navigation first
		if (navigationBarController.isHidden())
			navigationBarController.show();

		PageGalleryAdapter adapter = (PageGalleryAdapter) parent.getAdapter();
		Page page = adapter.getPage(position);

		if (position > galleryPosition) {
			pageTurnDirection = PageTurnDirection.PREVIOUS_PAGE;
		} else if (position < galleryPosition) {
			pageTurnDirection = PageTurnDirection.NEXT_PAGE;
		}

		selectPage(page);
	}

	/**
	 * Counts attachments across all sections in order until one equals the page, which gives a
	 * flat index. With sections of 4 and 6 pages, the second page of the second section is index
	 * 5. When nothing matches, the index ends at the total attachment count. It then notifies the
	 * subclass, moves the gallery to that index with animation and calls hideNavigation.
	 */
	public final void selectPage(Page page) {
		int pageIndex = 0;
		boolean indexFound = false;

		for (SubIssue subIssue : (Vector<SubIssue>) issue.getSections()) {
			Vector<Page> attachments = subIssue.getAttachments();

			for (Page attachedPage : attachments) {
				if (attachedPage.equals(page)) {
					indexFound = true;
					break;
				}
				pageIndex++;
			}
			if (indexFound) {
				break;
			}
		}
		onPageChangedTo(pageIndex, page);

		pageGallery.setSelection(pageIndex, true);

		// hide the navigation, when this happens while it's shown
		hideNavigation();
	}

	/**
	 * Same flat-index walk as selectPage, but it matches on unique id and keeps the matched page.
	 * When nothing matches, the page passed on is null and the index equals the total count. The
	 * gallery selection is not changed here.
	 */
	public final void selectPageByUniqueId(long uniqueId) {
		int pageIndex = 0;
		boolean indexFound = false;
		Page result = null;

		for (SubIssue subIssue : (Vector<SubIssue>) issue.getSections()) {
			Vector<Page> attachments = subIssue.getAttachments();

			for (Page attachedPage : attachments) {
				if (attachedPage.getUniqueID().equals(uniqueId)) {
					indexFound = true;
					result = attachedPage;
					break;
				}
				pageIndex++;
			}
			if (indexFound) {
				break;
			}
		}

		onPageChangedTo(pageIndex, result);

		// hide the navigation, when this happens while it's shown
		hideNavigation();
	}

	/**
	 * Event-handler, if the page has been turned.
	 *
	 * @param pageIndex
	 *            index of the new page
	 * @param direction
	 *            direction the page has been turned
	 */
	protected void scrollToPage(final int pageIndex, final PageTurnDirection direction) {
		// Base behaviour only lifts a page-update lock when the turn has a real direction;
		// subclasses override this to move the pages.
		if (pageUpdatesLocked && direction != PageTurnDirection.NONE) {
			unlockPageUpdates();
		}
	}

	/**
	 * Event-handler for when a page has been selected by the user from the
	 * table of contents
	 *
	 * @param pageIndex
	 *            index of the new page
	 * @param page the "page" object from the table of contents
	 */
	protected void onPageChangedTo(final int pageIndex, final Page page) {
		// Any table-of-contents selection lifts the lock, whatever the page.
		if (pageUpdatesLocked) {
			unlockPageUpdates();
		}
	}

	/**
	 * getLong returns 0 for a missing key, so 0 is treated as "no page saved" and nothing is
	 * selected.
	 */
	public final void restoreSelectedPage() {

		long selectedUniqueId = instanceBundle.getLong("selectedPageUniqueId");
		if (selectedUniqueId != 0)
			selectPageByUniqueId(selectedUniqueId);
	}

	/**
	 * Does nothing in landscape. In other orientations it re-enables updateCurrentPage and marks
	 * the pager as initialized.
	 */
	protected final void hideNavigation() {
		if (APAWlApp.getOrientation() != Configuration.ORIENTATION_LANDSCAPE) {
			suppressScroll = false;
			if (pagerView != null)
				pagerView.setInitialized(true);
		}
	}

	/**
	 * Unlike hideNavigation, this dereferences pagerView without a check, so the pager must exist.
	 */
	protected final void showNavigation() {
		pagerView.setInitialized(false);
	}

	/**
	 * Maps a screen point to the page layout under it; tap handling and isInsidePageX use it to
	 * convert between page-source and screen coordinates.
	 */
	protected abstract PageLayoutInfo getPageLayout(int x, int y);

	/**
	 * Opens the popover ad activity only on API 8 or later and only when the page has a popover;
	 * the page directory is passed as its string form, which becomes "null" for a null directory.
	 */
	public final void openPagePopover(Page page) {
		// Popover Ad Browser öffnen
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			if (page.getPopover() != null) {
				String compareString = "" + page.getDirectory();
				Intent intent = new Intent(this, JpgViewerPopoverAd.class);

				Bundle values = new Bundle();
				values.putString("POPOVERADPAGEDIR", compareString);
				values.putString("POPOVERADURL", page.getPopover());

				intent.putExtras(values);

				startActivity(intent);
			}
		}

	}

	/**
	 * Toggles the bar; the View argument is ignored, and handleSingleTap passes null.
	 */
	public void showNavigationBar(View v) {

		if (!this.navigationBarController.isHidden()) {
			this.navigationBarController.hide();
		} else {
			this.navigationBarController.show();
		}
	}

	/**
	 * shows or hides the prev/next buttons the viewer page container. The
	 * decision whether the buttons are shown or hidden depends on the currently
	 * shown pages.
	 *
	 * @param hidden
	 *            indicates weather we want to hide the previous/next buttons
	 *            (true) or show then again in case they are appropriate (false)
	 */
	protected final void setNavButtonsVisible(final boolean hidden) {
		if (hidden) {
			this.leftNavButton.setVisibility(View.INVISIBLE);
			((View) this.leftNavButton.getParent())
					.setVisibility(View.INVISIBLE);

			this.rightNavButton.setVisibility(View.INVISIBLE);
			((View) this.rightNavButton.getParent())
					.setVisibility(View.INVISIBLE);
		} else {
			if ((pagerView.getVisiblePages()[0] == null)
					&& (pagerView.getVisiblePages()[1] == null)) {
				this.leftNavButton.setVisibility(View.INVISIBLE);
				((View) this.leftNavButton.getParent())
						.setVisibility(View.INVISIBLE);
			} else {
				this.leftNavButton.setVisibility(View.VISIBLE);
				((View) this.leftNavButton.getParent())
						.setVisibility(View.VISIBLE);
			}

			if ((pagerView.getPreloadedPages()[0] == null)
					&& (pagerView.getPreloadedPages()[1] == null)) {
				this.rightNavButton.setVisibility(View.INVISIBLE);
				((View) this.rightNavButton.getParent())
						.setVisibility(View.INVISIBLE);
			} else {
				this.rightNavButton.setVisibility(View.VISIBLE);
				((View) this.rightNavButton.getParent())
						.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public final void onPartCompleted(Page page) {
		// Posted through runOnUiThread so the progress update touches views on the UI thread,
		// whatever thread calls onPartCompleted.
		runOnUiThread(new DownloadProgressUpdater(this, page));
	}

	/**
	 * Overwrites the static start time shared by all instances.
	 */
	public static void setStartTime(long time) {
		startTime = time;
	}

	/**
	 * Turns the scroll offset into a fractional page position: a 10,000 px container with 10 pages
	 * gives a page width of 1,000, so scrollX 3,250 is page 3.25. If the whole part equals the
	 * pager's current index and the fraction exceeds 0.1, the turn is NEXT_PAGE. Otherwise a
	 * position more than half a page below lastPageIndex, such as 2.2 against 4, scrolls back as
	 * PREVIOUS_PAGE to page 2 and returns early. All remaining cases use NONE and round up a
	 * fraction of 0.5 or more while below lastPageIndex, so 3.6 against 4 goes to page 4.
	 */
	public void updateCurrentPage() {
		// Current Page
		if (!suppressScroll) {
			float fcurrentPage = 0.0f;

			fcurrentPage = (float) pagerView.getScrollX();

			float pageCount = issue.getPageCount();
			float pageWidth = pagerView.getPageContainer()
					.getMeasuredWidth() / pageCount;
			float currentPage = fcurrentPage / pageWidth;

			Boolean bpageNumber = currentPage
					- ((int) currentPage) > 0.1
					&& ((int) currentPage) == pagerView.getCurrentIndex();

			if (bpageNumber) {
				pageTurnDirection = PageTurnDirection.NEXT_PAGE;
			} else {
				float lastpageTest = ((int) currentPage) * pageWidth;

				if (currentPage + 0.5 < lastPageIndex
						&& lastPageIndex != issue.getPageCount()) {
					pageTurnDirection = PageTurnDirection.PREVIOUS_PAGE;

					scrollToPage((int) currentPage, pageTurnDirection);

					return;
				}

				if (lastpageTest < currentPage
						&& (int) currentPage != (int) lastpageTest) {
					pageTurnDirection = PageTurnDirection.NONE;
				} else {

					if (currentPage - ((int) currentPage) < 0.5) {
						pageTurnDirection = PageTurnDirection.NONE;
					} else {
						pageTurnDirection = PageTurnDirection.NONE;
						if (((int) currentPage) < lastPageIndex) {
							currentPage = ((int) currentPage) + 1;
						}
					}
				}
			}
			scrollToPage((int) currentPage, pageTurnDirection);
		}
	}

	public final Bundle getInstanceBundle() {
		return instanceBundle;
	}

	/**
	 * Asks for a garbage collection and logs the event; nothing is freed here directly.
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();

		System.gc();

		Log.w("BaseJPGViewer", "#### low memory #####");
	}

	public final void showZoomView(ImageZoomView zoomView, boolean isCurrentView) {
		ZoomController newZoomController = null;

		// Each call makes a fresh controller seeded from the view's stored zoom and pan. Only the
		// current view becomes zoomController and receives touch zoom.
		newZoomController = new ZoomController();

		zoomView.setZoomModel(newZoomController.getZoomModel());
		newZoomController.setZoomInfo(zoomView.getZoomInfo());

		applyZoomState(newZoomController, zoomView.zoomLevel, zoomView.initialPanX,
				zoomView.initialPanY);

		if (isCurrentView) {
			zoomController = newZoomController;
			zoomTouchListener.setZoomListener(zoomController);
			this.zoomView = zoomView;
		}

		zoomView.invalidate();
	}

	/**
	 * The factor works on an exponential scale, 20 to the power of factor: 0 keeps the zoom, 0.5
	 * is about 4.47 and -0.5 about 0.22. The centre is turned into fractions of the view size, so
	 * (300, 200) in a 600x800 view becomes (0.5, 0.25).
	 */
	public void zoomAt(final float factor, final PointF zoomCenter, final View view) {
		this.zoomController.zoomAt((float) Math.pow(20d, factor), zoomCenter.x / view.getWidth(),
				zoomCenter.y / view.getHeight());
	}

	/**
	 * Only a tablet in landscape (orientation value 2) can report a tap as outside; every other
	 * case returns true. There are three cases: no left page, no right page, or both pages shown.
	 */
	protected final Boolean isInsidePageX(float fxpos) {
		Boolean insidePage = true;
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		if ((!APAWlApp.isSmartphone()) && APAWlApp.getOrientation() == 2) {

			if (pagerView.getPageModel().getLeftPage() == null) { // only 1 Page to be displayed

				PageLayoutInfo layout = getPageLayout(
						(int) (pagerView.getCurrentPage().getScaledWidth() + 1), 0);

				// Screen x of the page's left source edge: (0 - sourceLeft) * viewWidth * zoomX /
				// sourceWidth + screenOffsetX. With sourceLeft 100, viewWidth 800, zoomX 1,
				// sourceWidth 400 and offset 50 this is -150, which is then clamped.
				int blackAreaX = (int) (-layout.getSourceLeft() * layout.getViewWidth()
						* layout.getZoomX() / layout.getSourceWidth()
						+ layout.getScreenOffsetX());

				// The start of the page area is clamped to 0. A tap is inside when it lies from
				// that start to the start plus the layout's getPageCenterX() value.
				if (blackAreaX < 0)
					blackAreaX = 0;

				insidePage = !(fxpos < blackAreaX
						|| fxpos > blackAreaX + layout.getPageCenterX());
				Log.e("BaseJPGViewer",
						"#####blackAreaX:" + blackAreaX + "-"
								+ layout.getPageCenterX() + "######");

			} else if (pagerView.getPageModel().getRightPage() == null) { // empty area right

				PageLayoutInfo layout = getPageLayout(0, 0);

				// Same left-edge formula, but without clamping; the bounds are inclusive, so a tap
				// exactly on either edge counts as inside.
				int blackAreaX = (int) (-layout.getSourceLeft() * layout.getViewWidth()
						* layout.getZoomX() / layout.getSourceWidth()
						+ layout.getScreenOffsetX());

				Log.e("BaseJPGViewer", "#####getmRectDst:" + zoomView.getDstRect().left
						+ "-aoffsetRightPage:" + layout.getPageCenterX() + "-w1:"
						+ layout.getSourceLeft() + "######");
				int blackAreaXW = (int) (blackAreaX + layout.getPageCenterX());

				insidePage = (fxpos >= blackAreaX && fxpos <= blackAreaX
						+ layout.getPageCenterX());
				Log.e("BaseJPGViewer", "#####blackAreaX:" + blackAreaX
						+ "-aoffsetRightPage:" + layout.getPageCenterX() + "-w1:" + blackAreaXW + "######");

			} else {
				// left and right visible
				int Rectsize = zoomView.getDstRect().right
						- zoomView.getDstRect().left;
				int deffaultXpos = (display.getWidth() - Rectsize) / 2;

				if (Rectsize < 1024) {
					insidePage = !(((fxpos > 0.0f) && (fxpos < deffaultXpos)) || ((fxpos > (Rectsize + deffaultXpos)) && (fxpos < display
							.getWidth())));
				}
			}
		}

		return insidePage;
	}

	/**
	 * Outside the page area the tap is ignored. Inside, it shows the navigation bar if hidden and,
	 * when a bitmap is shown, tests the tapped page point against every region block. There is no
	 * break, so each overlapping block that contains the point rebuilds extras and calls
	 * showDialog in turn. Any exception, including an empty link list, is caught and logged, so a
	 * tap never propagates an error.
	 */
	public final void handleSingleTap(int xpos, int ypos) {
		// handle hyperlink
		Boolean insidePage = isInsidePageX(xpos); // Touchevent innerhalb Width
													// Page???//

		try {
			if (insidePage) {
				if (navigationBarController.isHidden()) {
					this.showNavigationBar(null);
				}

				if ((zoomView != null) && (zoomView.getBitmap() != null)) {
					PageLayoutInfo layout = this.getPageLayout(xpos, ypos);

					Page page = layout.getPage();

					if (page != null) {
						// Iterate all image blocks.
						Vector<PageRegion> blocks = page.getBlocks();
						for (PageRegion block : blocks) {

							// Check total rect
							if (block
									.contains(new Point((int) layout.getPageX(),
											(int) layout.getPageY()))) {
								String event = APAWlApp.getPropertyWithDefault(
										"FLURRY_EV_ShowingSingleIssueEntryPopOver", null);
								FlurryAnalytics.logEvent(event);
								
								// Size image on screen
								double patchX0 = (block.getOrigin().x - layout
										.getSourceLeft())
										* layout.getViewWidth()
										* layout.getZoomX()
										/ layout.getSourceWidth()
										+ layout.getScreenOffsetX();
								double patchY0 = (block.getOrigin().y - layout
										.getSourceTop()) * layout.getViewHeight()
										* layout.getZoomY() / layout.getSourceHeight()
										+ layout.getScreenOffsetY();

								double patchX1 = (block.getEnd().x - layout
										.getSourceLeft())
										* layout.getViewWidth()
										* layout.getZoomX()
										/ layout.getSourceWidth()
										+ layout.getScreenOffsetX();
								double patchY1 = (block.getEnd().y - layout
										.getSourceTop()) * layout.getViewHeight()
										* layout.getZoomY() / layout.getSourceHeight()
										+ layout.getScreenOffsetY();

								// Sizes are rounded up so the patch covers the whole block on
								// screen.
								double width = Math.ceil(patchX1 - patchX0);
								double height = Math.ceil(patchY1 - patchY0);

								extras = new Bundle();
								
								String regionType =  block.getId();
								// Region ids and media types are compared without regard to case.
								// An image region passes the patch rectangle and its first link,
								// and only slideshow, video and weblink media open a dialog.
								if(regionType.equalsIgnoreCase("IMAGE")){
									MediaDownload media = (MediaDownload) block.getLinks().get(0);
									extras.putInt("x", (int) (patchX0));
									extras.putInt("y", (int) (patchY0));
									extras.putInt("w", (int) width);
									extras.putInt("h", (int) height);
									extras.putSerializable("a", media);
									if(media.getType().equalsIgnoreCase("slideshow")) {
										showDialog(6);
									} else if(media.getType().equalsIgnoreCase("video")) {
										showDialog(7);
									} else if(media.getType().equalsIgnoreCase("weblink"))  {
										showDialog(4);
									}
								}else if(regionType.equalsIgnoreCase("fslink")){
									MediaDownload media = (MediaDownload) block.getLinks().get(0);
									extras.putSerializable("a", media);
									showDialog(3);
								}else if(regionType.equalsIgnoreCase("AD")){
									FlurryAnalytics.logEvent(APAWlApp.getPropertyWithDefault(
											"FLURRY_EV_TouchingMultiMediaSourcesDirectlyInIssue", null));
									
									MediaDownload media = (MediaDownload) block.getLinks().get(0);
									
									extras.putInt("x", (int) (patchX0));
									extras.putInt("y", (int) (patchY0));
									extras.putInt("w", (int) width);
									extras.putInt("h", (int) height);
									extras.putBoolean("tb", false);
									extras.putString("sidebarFile", "");
									
									if(media.getType().equalsIgnoreCase("slideshow")) {	
										extras.putSerializable("a", media);
										showDialog(6);
									} else if(media.getType().equalsIgnoreCase("video")) {
										extras.putSerializable("a", media);
										showDialog(7);
									} else if(media.getType().equalsIgnoreCase("link") ) {
										extras.putSerializable("a", media);
										showDialog(4);
									} else if(media.getType().equalsIgnoreCase("weblink"))  {
										
										// A weblink ad passes its file as htmlFile. With a page
										// popover, the width becomes the page's scaled width and
										// the height the ad region's bounds height; otherwise only
										// the file is used.
										extras.putSerializable("a", null);
										extras.putString("htmlFile", media.getFileName());
										
										if(page.getPopover()!=null){
											//ad popover
											media.getRegion().getBounds().getWidth();
											double AdArea = media.getRegion().getBounds().getHeight();
											
											extras.putInt("x", (int) (patchX0));
											extras.putInt("y", (int) (patchY0));
											extras.putInt("w", (int) page.getScaledWidth());
											extras.putInt("h", (int) AdArea);
											extras.putSerializable("a", media);
											
											showDialog(8);
										} else {
											showDialog(5);
										}	
									}
								}else if(regionType.equalsIgnoreCase("TEXT") && block.getNewsItem() == null){
									MediaDownload media = (MediaDownload) block.getLinks().get(0);
									extras.putInt("x", (int) (patchX0));
									extras.putInt("y", (int) (patchY0));
									extras.putInt("w", (int) width);
									extras.putInt("h", (int) height);											
									if(media.getType().equalsIgnoreCase("weblink"))  {
										extras.putSerializable("a", media);
										showDialog(4);
									}
								} else {
									// Favorisable//
									buildNewsItemExtras(block.getNewsItem());
									currentNewsItem = block.getNewsItem();
									if (currentNewsItem != null && currentNewsItem.getPage().getSubIssue().getIssue().isComplete()) {
										Favorite.refreshFavoriteState(pageList, currentNewsItem);
										showDialog(13);
									} else {
										if (currentNewsItem != null) {
											showDialog(14);
										} else {
											showDialog(0);
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("BaseJPGViewer", "Single tap failed", e);
		}
	}

	/**
	 * Same dialog choice as the news-item branch of handleSingleTap, for an item chosen elsewhere.
	 */
	public final void showNewsItem(PageGroup pNewsItem) {

		currentNewsItem = pNewsItem;
		buildNewsItemExtras(currentNewsItem);

		if (currentNewsItem != null && currentNewsItem.getPage().getSubIssue().getIssue().isComplete()) {
			Favorite.refreshFavoriteState(pageList, currentNewsItem);
			showDialog(13);
		} else {
			if (currentNewsItem != null) {
				showDialog(14);
			} else {
				showDialog(0);
			}
		}
	}
	
	/**
	 * Sets the static current item, refreshes its favourite state and rebuilds extras. Paths are
	 * the page directory plus "/" plus file name, so directory issue/7 with a.html gives
	 * issue/7/a.html. A thumbnail sets sidebarFile and passes the images as they are; without one,
	 * sidebarFile is empty and addons is null unless there are images. tb is always true here.
	 */
	public final Bundle buildNewsItemExtras(PageGroup pNewsItem) {
		currentNewsItem = pNewsItem;
		Favorite.refreshFavoriteState(pageList, currentNewsItem);
		
		extras = new Bundle();

		String filePath = pNewsItem.getPage().getDirectory().getAbsolutePath()
				+ "/";

		extras.putString("htmlFile", filePath + pNewsItem.getHtmlFile());

		String galleryImageName = pNewsItem.getThumbnailUrl();
		if (galleryImageName != null && galleryImageName.length() > 0) {
			extras.putString("sidebarFile", filePath + galleryImageName);
			extras.putSerializable("addons", pNewsItem.getImages());
		} else {
			Vector images = pNewsItem.getImages();
			if(images != null && images.size() > 0){
				extras.putSerializable("addons", images);
			} else {
				extras.putSerializable("addons",null);
			}
			extras.putString("sidebarFile", "");
		}
		extras.putBoolean("tb", true);
		return extras;	
	}

	@Override
	protected void onPause() {

		// Pairs with the registration in onResume, so download callbacks stop while the activity
		// is paused.
		if (APAWlApp.getDownloadManager() != null) {
			APAWlApp.getDownloadManager().unregisterObservers();
		}
		super.onPause();
	}

	
	@Override
	public void setContentView(final int layoutResId) {
		// Inflating with no parent means the root's layout_* attributes are not applied before the
		// view is handed to setContentView(View).
		ViewGroup shadingLayout = (ViewGroup) LayoutInflater.from(this).inflate(layoutResId, null);
		setContentView(shadingLayout);
	}

	public final Issue2 getIssue() {
		return issue;
	}

	public static PageGroup getCurrentNewsItem() {
		return currentNewsItem;
	}

	public final void setCurrentNewsItem(PageGroup pNewsItem) {
		currentNewsItem = pNewsItem;
	}

	public final ArrayList getPageList() {
		return this.pageList;
	}

	public final Bundle getSavedState() {
		return this.savedState;
	}

	public final void setSavedState(Bundle data) {
		this.savedState = data;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session spans onStart to onStop, the period in which the activity is
		// visible.
		FlurryAnalytics.startSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAnalytics.endSession(this);
	}
}
