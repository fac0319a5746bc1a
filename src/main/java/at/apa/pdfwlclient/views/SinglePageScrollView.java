package at.apa.pdfwlclient.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Debug;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.BaseJPGViewerActivity;
import at.apa.pdfwlclient.dialog.PageLoadTask;
import at.apa.pdfwlclient.model.Page;
import at.apa.pdfwlclient.model.SubIssue;
import at.apa.pdfwlclient.util.BitmapLoader;
import at.apa.pdfwlclient.views.image.zoom.ImageZoomView;
import at.apa.pdfwlclient.views.image.zoom.SingleImageZoomView;
import at.apa.pdfwlclient.views.image.zoom.ZoomScale;
import at.apa.pdfwlclient.wiblatt.R;

import java.util.LinkedList;
import java.util.Vector;

/**
 * Every page gets its own frame. The image view is child 0 and the progress bar child 1, and
 * focusPage relies on that order.
 */
public final class SinglePageScrollView extends PageScrollView {

	public SinglePageScrollView(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	/**
	 * Constructs the new horizontal layout with one zoomable view and one
	 * progress bar per page.
	 * 
	 * @return Newly constructed pageContainer.
	 */
	public final LinearLayout buildLayout() {
		this.display = ((WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		// Create image views and add them to the pictures
		this.pageViews = new LinkedList<SingleImageZoomView>();

		this.pageContainer = new LinearLayout(this.activity);
		this.pageContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		this.pageContainer.setOrientation(LinearLayout.HORIZONTAL);
		this.pageContainer.setId(R.id.scroll_view);

		Page selectedPage = null;

		for (SubIssue subIssue : (Vector<SubIssue>) this.pageModel.dataSource.getSections()) {
			// The page count is increased by every section's page count before any view is built.
			this.pageModel.addPageCount(subIssue.getAttachments().size());
		}

		int index = 0;
		for (SubIssue subIssue : (Vector<SubIssue>) this.pageModel.dataSource.getSections()) {
			int size = subIssue.getAttachments().size();

			for (int i = 0; i < size; i++) {
				//check if activity is finishing to terminate heavy logic
				if (((BaseJPGViewerActivity) this.activity).isFinishing()) {
					return this.pageContainer;
				}

				FrameLayout vg = new FrameLayout(this.activity);

				subIssue.getAttachments().get(i);
				Page page = (Page) subIssue.getAttachments().get(i);

				final SingleImageZoomView imgView = new SingleImageZoomView(this.activity);
				imgView.setAssignedPage(page);
				imgView.setBitmap(null);

				//set initial page
				if (index == 0) {
					imgView.isRightPage = true;
					imgView.setPage(page);
					imgView.setSelected(true);
					imgView.setTag(Integer.valueOf(i));
					this.pageViews.add(imgView);
					this.currentPageView = imgView;
					selectedPage = page;
					this.pageModel.setSelectedSinglePage(page, i);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(this.display.getWidth(), LayoutParams.WRAP_CONTENT);
					lp.setMargins(50, 0, 0, 0);
					imgView.setLayoutParams(lp);

					int k = 30;
					ProgressBar progressBar = new ProgressBar(this.activity);
					progressBar.setVisibility(ProgressBar.INVISIBLE);
					// The first frame is the display width minus 30 px, and all later frames minus
					// 60 px.
					vg.addView(imgView, display.getWidth() - k, FrameLayout.LayoutParams.MATCH_PARENT);
					vg.addView(progressBar, new FrameLayout.LayoutParams(100, 100, Gravity.CENTER));
					pageContainer.addView(vg, display.getWidth() - k, FrameLayout.LayoutParams.MATCH_PARENT);
				}// if 
				else {
					imgView.setSelected(false);
					imgView.setLayoutParams(new FrameLayout.LayoutParams((int) page.getScaledWidth(), (int) page.getScaledHeight()));
					this.pageViews.add(imgView);
					ProgressBar progressBar = new ProgressBar(this.activity);
					progressBar.setVisibility(ProgressBar.INVISIBLE);
					vg.addView(imgView, display.getWidth() - 60, FrameLayout.LayoutParams.MATCH_PARENT);
					vg.addView(progressBar, new FrameLayout.LayoutParams(100, 100, Gravity.CENTER));
					this.pageContainer.addView(vg, display.getWidth() - 60, FrameLayout.LayoutParams.MATCH_PARENT);
					// isLastPage marks the last page of each section, except a section whose only
					// page is the issue's first.
					if (i == size - 1) {
						imgView.isLastPage = true;
					}
				}

				index++;
				float xBitmap = page.getScaledWidth();
				float yBitmap = page.getScaledHeight();

				Float[] zoomCollection = new Float[3];

				ZoomScale zf = new ZoomScale();
				zf.updateScale(getAvailableWidth(), getAvailableHeight(), xBitmap, yBitmap);

				float realScale = zf.getScale();
				// The zoom level is the inverse of the fit scale, e.g. scale 0.5 gives 2. In
				// landscape that makes the pan y 1 / (2 * 2) = 0.25.
				float realZoomLevel = 1 / realScale;
				// This is overwritten for every page. focusPage later sets it to the focused
				// view's level.
				APAWlApp.zoomFactorLarge = realZoomLevel;
				// zoom level and pan depend on the orientation
				if (APAWlApp.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)  // LANDSCAPE
				{
					zoomCollection[0] = realZoomLevel; //zoom level
					zoomCollection[1] = 1 / (realZoomLevel * 2);
					zoomCollection[2] = BaseJPGViewerActivity.defaultPanX;
				}
				// Portrait Mode
				else {
					zoomCollection[0] = 1f; //zoom level
					zoomCollection[1] = BaseJPGViewerActivity.defaultPanY;
					zoomCollection[2] = BaseJPGViewerActivity.defaultPanX;
				}

				// initialPanY receives the second value and initialPanX the third.
				imgView.zoomLevel = zoomCollection[0];
				imgView.initialPanY = zoomCollection[1];
				imgView.initialPanX = zoomCollection[2];
			}// for pagenr
		}// for scetions nr

		//Set next page which is always the second one, when the issue has one
		if (this.pageViews.size() > 1) this.nextPageView = (SingleImageZoomView) this.pageViews.get(1);

		// instantiate first view
		this.focusPage(0, selectedPage);
		return this.pageContainer;
	}// buildLayout

	/**
	 * Moves the focus to the specified page.
	 * 
	 * @param selectedIndex index of the page in the pager (the progress bar shown is the one in the page view's frame)
	 * @param page the page to focus
	 */
	private void focusPage(final int selectedIndex, final Page page) {
		if (page == null) {
			Log.i(APAWlApp.logTag, "Should set focus to page which is null. Do noting");
			return;
		}

		Log.i("BaseHorizontalScrollView", "####native heap: " + Debug.getNativeHeapAllocatedSize() + "-free: " + Debug.getNativeHeapFreeSize() + " of " + Debug.getNativeHeapSize() + "####");

		SingleImageZoomView singleImageZoomView = new SingleImageZoomView(this.activity);


		// Every view's bitmap is cleared. The view whose page matches number, sub issue and XML
		// file is picked, and the last match wins. With no match, a detached new view is used.
		for (SingleImageZoomView pageView : (LinkedList<SingleImageZoomView>) this.pageViews) {
			if (pageView != null) {
				pageView.setBitmap(null);
			}

			if(pageView!=null && page != null
					&& pageView.getAssignedPage().getNumber().equals(page.getNumber()) 
					&& page.getSubIssue().equals(pageView.getAssignedPage().getSubIssue()) 
					&& pageView.getAssignedPage().getPageXmlFile().equals(page.getPageXmlFile())) 
			{

				singleImageZoomView = pageView;
			}
		}

		this.recycleViews(this.previousPageView, this.currentPageView, this.nextPageView);


		// Pages without a done file are downloaded here and show their thumbnail and the progress
		// bar of their own frame until the page arrives.
		if (!page.hasDoneFile()) {
			APAWlApp.getDownloadManager().retryPartDownload(page, true, false);
			// Child 1 of the view's frame is its progress bar.
			FrameLayout fl = (FrameLayout) singleImageZoomView.getParent();
			if (fl.getChildAt(1) instanceof ProgressBar) {
				((ProgressBar) fl.getChildAt(1)).setVisibility(ProgressBar.VISIBLE);
			}

			singleImageZoomView.setBitmap(BitmapLoader.decodeWeakBitmap(page));
			APAWlApp.getDownloadManager().registerListener(singleImageZoomView);

		}// if
		else {
			Paint pp = new Paint(Paint.FILTER_BITMAP_FLAG);
			Bitmap bm = BitmapLoader.loadBitmap(page);

			if (bm != null) {
				// The copy uses RGB_565, 2 bytes per pixel. The source is recycled right after
				// drawing, so bm must not be used afterwards.
				Bitmap newBitmap = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.RGB_565);
				Canvas c = new Canvas(newBitmap);
				c.drawBitmap(bm, new Rect(0, 0, bm.getWidth(), bm.getHeight()), new Rect(0, 0, (int) page.getScaledWidth(), (int) page.getScaledHeight()), pp);
				bm.recycle();
				singleImageZoomView.setPage(page);
				singleImageZoomView.setBitmap(newBitmap);
			}
			((ProgressBar) ((FrameLayout) this.currentPageView.getParent()).getChildAt(1)).setVisibility(ProgressBar.INVISIBLE);
		}

		// currentPageView changes only after the old current view's progress bar has been hidden
		// above.
		singleImageZoomView.setSelected(true);
		this.currentPageView = singleImageZoomView;

		// Check if previous Page exists and assign it to previousPageView
		int relativePreviousPageIndex = this.pageViews.lastIndexOf(this.currentPageView) - 1;
		int relativeNextPageIndex = this.pageViews.lastIndexOf(this.currentPageView) + 1;

		if (relativePreviousPageIndex >= 0) {
			this.previousPageView = (SingleImageZoomView) this.pageViews.get(relativePreviousPageIndex);
			((SingleImageZoomView) this.previousPageView).loadPageBitmap();
			this.previousPageView.setSelected(false);

		}// if

		// Check if next Page exists and assign it to nextPageView
		if (relativeNextPageIndex < this.pageViews.size()) {
			this.nextPageView = (SingleImageZoomView) this.pageViews.get(relativeNextPageIndex);
			((SingleImageZoomView) this.nextPageView).loadPageBitmap();
			this.nextPageView.setSelected(false);
		}// if

		// Keeps the global zoom factor in step with the focused page.
		APAWlApp.zoomFactorLarge = singleImageZoomView.zoomLevel;

		// A non-empty popover starts an asynchronous load for that page.
		if ((page.getPopover() != null) && (page.getPopover().length() > 0) && (this.activity instanceof BaseJPGViewerActivity)) {
			new PageLoadTask(this.activity).execute(page);
		}
	}// focusPage

	@Override
	protected final void onScrollSettled(final int scrollX) {
		if (this.pendingFocus) {
			// The flag is cleared first, so one pending request focuses only once, on the left
			// page at the current index.
			this.pendingFocus = false;
			focusPage(this.pageModel.getPageIndex(), this.pageModel.getLeftPage());
			// taps and zoom act on the focused page
			((BaseJPGViewerActivity) this.activity).showZoomView(this.currentPageView, true);
		}
	}

	@Override
	public final void onError(final Throwable e) {
	}

	@Override
	public final void onPartCompleted(final Page page) {
	}

	@Override
	public final void onPartFailed(final Page page) {
	}

	@Override
	public final void onPartProgress(final Page page) {
	}

}
