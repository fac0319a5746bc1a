package at.apa.pdfwlclient.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.BaseJPGViewerActivity;
import at.apa.pdfwlclient.downloadmanager.DownloadObserver;
import at.apa.pdfwlclient.model.Issue2;
import at.apa.pdfwlclient.model.Page;
import at.apa.pdfwlclient.model.SubIssue;
import at.apa.pdfwlclient.comparators.FloatDescComparator;
import at.apa.pdfwlclient.comparators.PageOrderComparator;
import at.apa.pdfwlclient.viewer.ViewerDataSource;
import at.apa.pdfwlclient.util.BitmapUtils;
import at.apa.pdfwlclient.views.image.zoom.ImageZoomView;
import at.apa.pdfwlclient.wiblatt.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Vector;

/**
 * This class provides a shared and abstract base class for the horizontal
 * scroll view that will be used for displaying the JPG pages of the issue.
 * Implementing views should provide specific layout and appearance of the
 * horizontal scroll view.
 * 
 * The PageScrollView also provides the hooks of a DownloadObserver for receiving
 * feedback regarding the download progress.
 */
public abstract class PageScrollView extends HorizontalScrollView implements DownloadObserver {

	protected LinearLayout pageContainer;
	protected Activity activity;
	protected Display display;

	protected int lastScrollX;
	protected int targetScrollX;

	private boolean initialized = true;
	private int pendingIndex = 0;

	protected int progressBarSize;

	protected boolean pendingFocus;
	protected ImageZoomView currentPageView;

	protected ViewerDataSource pageModel;

	public LinkedList pageViews;
	public ImageZoomView previousPageView;
	public ImageZoomView nextPageView;

	public PageScrollView(Activity activity) {
		super(activity);

		this.activity = activity;
		this.display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// The dimension resource is truncated to whole pixels.
		this.progressBarSize = (int) this.getResources().getDimension(R.dimen.progressBar_dim);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		Bundle instanceBundle = null;
		if (activity instanceof BaseJPGViewerActivity) {
			instanceBundle = ((BaseJPGViewerActivity) activity).getInstanceBundle();
		}

		// The selected page is restored only on a layout pass that changed the bounds and only
		// when saved state exists. Posting defers it until the current layout pass has finished.
		if (changed && instanceBundle != null && !instanceBundle.isEmpty()) {
			postDelayed(new DelayedLoader(this), 0);
		}
	}

	public final void setInitialized(final boolean initialized) {
		this.initialized = initialized;
	}

	public final int nextPageIndex() {
		// While the page index is still below the page count, the next page index is used
		// instead.
		if (this.pageModel.getPageIndex() < this.pageModel.getPageCount()) {
			return this.pageModel.nextPageIndex();
		}
		return this.pageModel.getPageIndex();
	}

	public final int previousPageIndex() {
		// Index 0 or below is returned as is, because there is no previous page.
		if (this.pageModel.getPageIndex() <= 0) {
			return this.pageModel.getPageIndex();
		}
		return this.pageModel.previousPageIndex();
	}

	public final void scrollToPosition(int x, int y) {
		// The target is stored so that onScrollChanged can tell when the scroll has arrived. The y
		// argument is ignored, and the scroll always goes to y = 0.
		this.targetScrollX = x;
		super.smoothScrollTo(x, 0);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// onScrollSettled fires only when the position equals the target exactly. Intermediate
		// scroll positions are ignored.
		if (l == this.targetScrollX) {
			this.lastScrollX = this.targetScrollX;
			onScrollSettled(l);
		}
	}

	protected abstract void onScrollSettled(final int scrollX);

	public final LinearLayout getPageContainer() {
		return this.pageContainer;
	}

	public final ImageZoomView getCurrentPageView() {
		return this.currentPageView;
	}

	public final void setPageModel(final ViewerDataSource pageModel) {
		this.pageModel = pageModel;
	}

	public final ViewerDataSource getPageModel() {
		return this.pageModel;
	}

	public final int getCurrentIndex() {
		return this.pageModel.getPageIndex();
	}

	public final void selectPage(final int selectedIndex) {
		this.pageModel.setPageIndex(selectedIndex);
	}

	public final void showPages(final Page leftPage, final Page rightPage, final int pageIndex, boolean update) {
		this.pageModel.updatePages(leftPage, rightPage, update);
	}

	public final void showPagesAt(final Page leftPage, final Page rightPage, final int pageIndex) {
		this.pageModel.showPages(leftPage, rightPage, pageIndex);
	}

	public final void showPage(final Page page, final int pageIndex) {
		this.pageModel.setSelectedSinglePage(page, pageIndex);
	}

	/**
	 * Return the page that should be displayed by this scroll view.
	 * 
	 * @return The right page for a right page layout, otherwise the left
	 *         page or, if there is none, the right page.
	 */
	public final Page getDisplayPage() {
		if (this.pageModel.getPageType() == PageLayout.RIGHT_PAGE) return this.pageModel.getRightPage();
		return this.pageModel.getLeftPage() == null ? this.pageModel.getRightPage() : this.pageModel.getLeftPage();
	}

	/**
	 * Return the right page of the page model.
	 * 
	 * @return The right page object.
	 */
	public final Page getCurrentPage() {
		return this.pageModel.getRightPage();
	}

	/**
	 * Return the visible pages from the page model.
	 * 
	 * @return Array with visible page objects.
	 */
	public final Page[] getVisiblePages() {
		return this.pageModel.getPreviousPages();
	}

	/**
	 * Return the preloaded pages from the page model.
	 * 
	 * @return Array with preloaded page objects.
	 */
	public final Page[] getPreloadedPages() {
		return this.pageModel.getNextPages();
	}

	// ***** BEGIN DownloadObserver implementation

	@Override
	public void onPartProgress(final Page page) {
	}

	@Override
	public void onPartCompleted(final Page page) {
	}

	@Override
	public void onPartFailed(final Page page) {
	}

	/**
	 * This hook should not be used by this class.
	 */
	@Override
	public final void onIssueProgress(final long current) {
	}

	/**
	 * This hook should not be used by this class.
	 */
	@Override
	public void onError(final Throwable e) {
	}

	// ***** END DownloadObserver implementation

	public final void setPendingFocus(boolean pendingFocus) {
		this.pendingFocus = pendingFocus;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean val = true;
		// Exceptions from the superclass touch handling are printed and swallowed. The event then
		// counts as consumed (true).
		try {
			val = super.onTouchEvent(ev);
		} catch (Exception x) {
			x.printStackTrace();
		}
		return val;

	}

	public final void setIssue(final Issue2 issue) {
		// setPageModel must be called first, since this and most other methods dereference
		// pageModel.
		this.pageModel.dataSource = issue;
	}

	/**
	 * Pages are scaled to the first page's width, and the tallest is fitted to the available
	 * width. Half the leftover height becomes pageModeFacing. E.g. first width 1000, a page
	 * 800x1200 scales to 1500 high, available width 1000 keeps it 1500, available height 1700
	 * leaves 200, so pageModeFacing is 100. The issue needs at least one page, or firstElement
	 * throws NoSuchElementException.
	 */
	public final void updateHorizontalOffset() {

		// 1. Init - collect all pages in issue and determine the ratio the first one x --> width
		Vector<Page> pages = new Vector<Page>();
		for (SubIssue sub : (Vector<SubIssue>) this.pageModel.dataSource.getSections()) {
			pages.addAll(sub.getAttachments());
		}
		Collections.sort(pages, new PageOrderComparator());
		Page firstPage = pages.firstElement();
		float x = firstPage.getScaledWidth();

		// 2. Iterate over all pages and find the maximum y equivalence to (x --> width)
		//    transformation
		Vector<Float> pageHeights = new Vector<Float>();

		for (Page page : pages) {
			float xPage = page.getScaledWidth();
			float pY = page.getScaledHeight();
			float pRatio = x / xPage;
			float pHeight = pRatio * pY;
			pageHeights.add(pHeight);
		}

		Collections.sort(pageHeights, new FloatDescComparator());

		// 3. Apply x' to width of container, apply the same ratio to y and store maxHeight
		float xFirstPage = x;
		float maxHeight = pageHeights.firstElement();

		float newRatio = getAvailableWidth() / xFirstPage;
		float newMaxHeight = maxHeight * newRatio;
		float emptyHeight = getAvailableHeight() - newMaxHeight;

		// The cast binds before the division, so the value is truncated first: 201.7 becomes 201,
		// then 100.
		APAWlApp.pageModeFacing = (int) emptyHeight / 2;

		// When the tallest page overflows the height, the margin is clamped to 0.
		if (APAWlApp.pageModeFacing < 0) {
			APAWlApp.pageModeFacing = 0;
		}
	}

	protected final float getAvailableHeight() {
		DisplayMetrics metrics = new DisplayMetrics();
		this.display.getMetrics(metrics);

		int titleBarHeightTmp = 0;

		// Fixed bar heights per density bucket. Other densities subtract nothing.
		switch (metrics.densityDpi) {
			case DisplayMetrics.DENSITY_HIGH:
				titleBarHeightTmp = 38;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				titleBarHeightTmp = 25;
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				titleBarHeightTmp = 50;
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				titleBarHeightTmp = 70;
				break;
		}

		// E.g. an xhigh display 1280 high, with the title bar hidden and not a smartphone: 1280 -
		// 50 - 0 - 6 = 1224.
		return this.display.getHeight()
				- titleBarHeightTmp
				- (APAWlApp.showTitleBarJpgViewer() ? BaseJPGViewerActivity.titleBarHeight : 0)
				- (APAWlApp.isSmartphone() ? 0 : 6);
	}

	protected final float getAvailableWidth() {
		// Smartphones reserve 60 px in both orientations. Other devices reserve 30 px in portrait
		// and 60 px in landscape.
		if (APAWlApp.isSmartphone()) {
			return APAWlApp.getOrientation() == Configuration.ORIENTATION_PORTRAIT ? (this.display.getWidth() - 60) : this.display.getWidth() - 60;
		}
		return APAWlApp.getOrientation() == Configuration.ORIENTATION_PORTRAIT ? (this.display.getWidth() - 30) : this.display.getWidth() - 60;
	}

	/**
	 * Recycle views when re-layouting of pages occurs.
	 * 
	 * @param previousView the previous page view
	 * @param currentView the current page view, deselected afterwards
	 * @param nextView the next page view
	 */
	protected final void recycleViews(ImageZoomView previousView, ImageZoomView currentView, ImageZoomView nextView) {
		// Every page view this scroll view knows, plus the activity's zoom view, has its image
		// recycled. currentView must not be null, and the activity must be a
		// BaseJPGViewerActivity.
		BitmapUtils.recycleImage(previousView);
		BitmapUtils.recycleImage(nextView);
		BitmapUtils.recycleImage(currentView);
		if (this.pageViews != null) {
			for (ImageView view : (LinkedList<ImageView>) this.pageViews) {
				BitmapUtils.recycleImage((ImageZoomView) view);
			}
		}
		if (this.currentPageView != null) {
			BitmapUtils.recycleImage(this.currentPageView);
		}
		if (this.nextPageView != null) {
			BitmapUtils.recycleImage(this.nextPageView);
		}
		if (this.previousPageView != null) {
			BitmapUtils.recycleImage(this.previousPageView);
		}
		if (((BaseJPGViewerActivity) this.activity).getZoomView() != null) {
			BitmapUtils.recycleImage(((BaseJPGViewerActivity) this.activity).getZoomView());
		}
		// deselect the current view
		currentView.setSelected(false);
	}

}
