/*
 * Builds a horizontal strip of DoubleImageZoomView cells from the data source's sections and, when
 * scrolling settles, points the current cell at the model's left and right pages. buildPageLayout
 * makes one cell for the first page and one per pair of pages after it, sizes each from the
 * display width and seeds zoom and pan from the pair's combined size. onScrollSettled finds the
 * cell holding the model's page, shows it or retries its download with a spinner, rebinds the
 * neighbouring cells and starts FocusTasks. The static ready flag is false while that rebinding
 * runs, and FocusTask waits on it before calling loadPagesForDirection, which loads popover
 * content for the visible pages.
 */
package at.apa.pdfwlclient.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Debug;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.BaseJPGViewerActivity;
import at.apa.pdfwlclient.model.Page;
import at.apa.pdfwlclient.model.SubIssue;
import at.apa.pdfwlclient.dialog.PageLoadTask;
import at.apa.pdfwlclient.views.image.zoom.DoubleImageZoomView;
import at.apa.pdfwlclient.views.image.zoom.ImageZoomView;
import at.apa.pdfwlclient.views.image.zoom.ZoomScale;
import at.apa.pdfwlclient.wiblatt.R;

import java.util.LinkedList;

/**
 * Horizontal strip of cells, each a FrameLayout holding a DoubleImageZoomView with its
 * ProgressBar. The first cell shows the first page alone on the right; later cells show two pages
 * side by side.
 */
public final class DualPageLayout extends PageScrollView {
	/**
	 * Static and volatile because FocusTask reads it from a background thread; onScrollSettled
	 * clears it while it rebinds views and sets it again when done.
	 */
	protected static volatile Boolean ready = Boolean.TRUE;

	public DualPageLayout(final Activity activity) {
		super(activity);
		this.activity = activity;

	}

	/**
	 * Needs pageModel and its data source set; it rebuilds pageViews and pageContainer from
	 * scratch and returns the container, which setProgressVisibility later expects to find as this
	 * view's first child.
	 */
	public final LinearLayout buildPageLayout() {
		
		display= ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		pageViews = new LinkedList<DoubleImageZoomView>();

		pageContainer = new LinearLayout(activity);
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		pageContainer.setLayoutParams(params);
		pageContainer.setOrientation(LinearLayout.HORIZONTAL);
		pageContainer.setId(R.id.scroll_view);
		// In landscape the strip ends 30 px after the last cell, as the cover's view starts 30 px
		// into it, so that the last cell can be centred like the others.
		if (APAWlApp.getPageMode() == 2) {
			pageContainer.setPadding(0, 0, 30, 0);
		}

		// Running index of pages over all sections; only its first value 0 selects the cover cell,
		// and it is compared with the data source's page count to spot the last page.
		int zaehl = 0;
		// Page counts of every section are added to the model before any cell is built.
		for (SubIssue s : pageModel.dataSource.getSections()) {
			pageModel.addPageCount(s.getAttachments().size());
		}
		
		Display dis = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		for (SubIssue s : pageModel.dataSource.getSections()) {
			DoubleImageZoomView pageView;
			int count = s.getAttachments().size();
			for (int i = 0; i < count; i++) {

				// Once the activity is finishing, building stops and the strip is returned with
				// only the cells made so far.
				if (!((BaseJPGViewerActivity)activity).isFinishing()) {

					FrameLayout fl = new FrameLayout(activity);

					Page attachment = s.getAttachments().get(i);
					Page currentPage = s.getAttachments().get(i);

					float actualWith = currentPage.getWidth();
					float actualHeight = currentPage.getHeight();

					// The first page of the whole issue gets a cell of its own, shown as a right
					// page with no left partner, and becomes the current page at index 0.
					if (zaehl == 0) {
						pageView = new DoubleImageZoomView(activity);
						
						pageView.fitWidth = false;
						pageView.isRightPage = true;
						pageView.setLeftPage(null);
						pageView.setRightPage(currentPage);
						getPageModel().setPageIndex(0);
						if (APAWlApp.getPageMode() == 2) {
							pageView.showPages(null, currentPage);
						}
						else {
							pageView.showPage(currentPage);
						}
										
						pageView.setTag(i);
						pageViews.add(pageView);	
						currentPageView = pageView;
						// the cover shows its thumbnail until its page arrives
						APAWlApp.getDownloadManager().registerListener(pageView);
						// The model is told that index 0 shows only this right page.
						pageModel.showPages(null, currentPage,0 );					
						ProgressBar pb = new ProgressBar(activity);					
						pb.setVisibility(View.INVISIBLE);
						// In page mode 2 the view is 60 px narrower than the display and shifted
						// 30 px by padding; otherwise it is 30 px narrower with no left padding,
						// while the cell itself is display width minus 30 in both modes.
						if (APAWlApp.getPageMode() == 2) {
							fl.addView(pageView, dis.getWidth()-60,
									RelativeLayout.LayoutParams.MATCH_PARENT);
							
							fl.addView(pb, new FrameLayout.LayoutParams(100, 100,
									Gravity.CENTER));
							fl.setPadding(30, 2, 0, 4);
						} else {
							fl.addView(pageView, dis.getWidth()-30,
									RelativeLayout.LayoutParams.MATCH_PARENT);	
							
							fl.addView(pb, new FrameLayout.LayoutParams(100, 100,
									Gravity.CENTER));
							fl.setPadding(0, 2, 0, 4);
						}
						
						if (APAWlApp.getPageMode() == 2) {
							pageContainer.addView(fl, dis.getWidth()-60+30,
									RelativeLayout.LayoutParams.MATCH_PARENT);
						} else {
							pageContainer.addView(fl, dis.getWidth()-60+30,
									RelativeLayout.LayoutParams.MATCH_PARENT);
						}
						
					} else {
						
						
						Page nextPage = null;
						
						pageView = new DoubleImageZoomView(activity);						
						pageView.fitWidth = true;
						// Cells are built only at odd indexes within a section, each pairing that
						// page as left with the following page as right; at the section's last
						// index the right side stays empty.
						if(i % 2 > 0){
						pageView.setLeftPage(currentPage);
						
						if(i<count-1){
							nextPage = s.getAttachments().get(i + 1);
							pageView.setRightPage(nextPage);
							
							// The combined size takes the wider page's width and scales the
							// narrower page's height to that width, keeping the taller result.
							// Example: a 1000x1400 left page with a 500x800 right page gives width
							// 1000 and height 1000/500*800 = 1600, which beats 1400. Equal widths
							// just take the larger height.
							if (currentPage.getWidth() > nextPage.getWidth()) {
								actualWith = currentPage.getWidth() * 1;
								actualHeight = ((currentPage.getWidth() / nextPage.getWidth()) * nextPage.getHeight());
								if (currentPage.getHeight() > actualHeight) {
									actualHeight = currentPage.getHeight();
								}
							}else if (currentPage.getWidth() < nextPage.getWidth()) {
								actualWith = nextPage.getWidth() * 1;
								actualHeight = ((nextPage.getWidth() / currentPage.getWidth()) * currentPage.getHeight());
								if (nextPage.getHeight() > actualHeight) {
									actualHeight = nextPage.getHeight();
								}
							}else if (currentPage.getHeight() > nextPage.getHeight()) {
								actualHeight = currentPage.getHeight();
							}else if (nextPage.getHeight() > currentPage.getHeight()) {
								actualHeight = nextPage.getHeight();
							}
						
						
						
						}
										
						pageViews.add(pageView);
						
						
						ProgressBar pb = new ProgressBar(activity);
						 					
						pb.setVisibility(View.INVISIBLE);
						if(i==(count-1)){
							pageView.isLastPage=true;
						}
						
						// Page mode 2 cells are display width minus 60 with 15 px left padding;
						// otherwise, when the data source's page count is even and this is the
						// last page, the cell holds one page at display width minus 30, and every
						// other pair gets twice the display width minus 60. Example: with 4 pages
						// the cells are the cover, pages 1 and 2, then page 3 alone.
						if (APAWlApp.getPageMode() == 2) {
							fl.addView(pageView, display.getWidth()-60,
									RelativeLayout.LayoutParams.MATCH_PARENT);
							fl.addView(pb, new FrameLayout.LayoutParams(100, 100,
									Gravity.CENTER));
							fl.setPadding(15, 2, 0, 4);
							pageContainer.addView(fl, display.getWidth()-60+15,
									RelativeLayout.LayoutParams.MATCH_PARENT);
						
						} else if(pageModel.dataSource.getPageCount()%2==0&&zaehl==pageModel.dataSource.getPageCount()-1){
							fl.addView(pageView, display.getWidth()-30,
									RelativeLayout.LayoutParams.MATCH_PARENT);
							fl.addView(pb, new FrameLayout.LayoutParams(100, 100,
									Gravity.CENTER));
							fl.setPadding(15, 2, 0, 4);
							pageContainer.addView(fl, display.getWidth()-30+15,
									RelativeLayout.LayoutParams.MATCH_PARENT);
						}
						else {
							fl.addView(pageView, display.getWidth()*2-60,
									RelativeLayout.LayoutParams.MATCH_PARENT);
							fl.addView(pb, new FrameLayout.LayoutParams(100, 100,
									Gravity.CENTER));		
							fl.setPadding(15, 2, 0, 4);
							
							pageContainer.addView(fl, display.getWidth()*2-60+15,
									RelativeLayout.LayoutParams.MATCH_PARENT);
						}
											
						// Only the pair at index 1 gets its pages bound now; other pair cells
						// start without a bitmap and are given pages when onScrollSettled rebinds
						// them as neighbours.
						if (i == 1) {
														pageView.setPages(attachment,nextPage);
						} else {
							pageView.setBitmap((Bitmap)null);
						}
						}	
						
					}				
				
					// Zoom and pan are seeded from how far the pair's combined size, twice the
					// width by the height, must scale to fit the available area.
					Float[] zoomLevels = new Float[3];
					Configuration config = getResources().getConfiguration();
					Display display = ((WindowManager) activity
							.getSystemService(Context.WINDOW_SERVICE))
							.getDefaultDisplay();
					ZoomScale zoomScale = new ZoomScale();
					zoomScale.updateScale(getAvailableWidth(),
							getAvailableHeight(), actualWith * 2,
							actualHeight);

					float maxZoom = zoomScale.getScale();
					float minZoom = 1 / maxZoom;
	
					// Orientation 2 is Configuration.ORIENTATION_LANDSCAPE; there the initial pan
					// Y is 1/(2*zoom), so a zoom of 0.5 gives pan Y 1.0, while portrait uses zoom
					// 1.0 and the activity's default pan Y.
					if (config.orientation == 2) {
						if (APAWlApp.getTabletShelfLayoutMode() == APAWlApp.pageModeSingle) {
							zoomLevels[0] = minZoom;
						} else {
							zoomLevels[0] = APAWlApp.zoomFactorNormal;
						}
						zoomLevels[1] = (1 / (2 * zoomLevels[0]));
					} else {
						zoomLevels[0] = 1.0f;
						zoomLevels[1] = BaseJPGViewerActivity.defaultPanY;
					}
					zoomLevels[2] = BaseJPGViewerActivity.defaultPanX;
					pageView.zoomLevel = zoomLevels[0];
					pageView.initialPanY = zoomLevels[1];
					pageView.initialPanX = zoomLevels[2];

				// zaehl advances only for pages handled while the activity is still running.
				zaehl++;
				} else {
					return pageContainer;
				}
			}
		}
		// The second view becomes nextPageView, matching the cover set as current view above.
		if (pageViews.size() > 1) {
			nextPageView = (DoubleImageZoomView) pageViews.get(1);
			
		}
		
		return pageContainer;

	}


	/**
	 * Search the correct zoomView for the given page
	 * 
	 * When not found return suggestedZoomView
	 * 
	 * @return The zoomView which belongs to the given page
	 */
	private DoubleImageZoomView findZoomView(Page page, DoubleImageZoomView suggestedZoomView) {

		// Matches on unique ID and sub issue of either side, so the same ID in another section is
		// not confused; the first match in strip order is returned, or the suggested view if none
		// matches or page is null.
		DoubleImageZoomView zoomView = suggestedZoomView;
		
		for (DoubleImageZoomView zoomViewItem : (LinkedList<DoubleImageZoomView>) pageViews) {			
			if ((zoomViewItem != null)
			&& (page != null)
			&& (zoomViewItem.getLeftPage()!=null&&zoomViewItem.getLeftPage().getUniqueID().equals(page.getUniqueID())&&page.getSubIssue().equals(zoomViewItem.getLeftPage().getSubIssue())
			||(zoomViewItem.getRightPage()!=null&&zoomViewItem.getRightPage().getUniqueID().equals(page.getUniqueID())&&page.getSubIssue().equals(zoomViewItem.getRightPage().getSubIssue()))
			))
			{	
				return zoomViewItem;
				
			}
		}		
		
		return zoomView;
	}

	@Override
	protected final void onScrollSettled(final int position) {
		// The focus work runs once per pendingFocus request, while the popover checks at the end
		// run on every settle.
		if (pendingFocus) {
			pendingFocus = false;
			ready=false;
			Page page = pageModel.getLeftPage();            
            // At position 0 the cover has only a right page, so that page is searched instead.
            if(position==0){
                page = pageModel.getRightPage();
            }
            
            int pos = pageModel.getPageIndex();
            PageTurnDirection direction =BaseJPGViewerActivity.pageTurnDirection;
            
			DoubleImageZoomView actualZoomView;
			actualZoomView = new DoubleImageZoomView(activity);
			// When no cell holds the page, the fresh view is used; lastIndexOf then yields -1, so
			// no previous view is set and the first cell becomes the next view.
			actualZoomView = findZoomView(page,actualZoomView);
			
			String freeRam;
			freeRam = "####native heap: " + Debug.getNativeHeapAllocatedSize() + "-free: "
			+ Debug.getNativeHeapFreeSize() + " of " + Debug.getNativeHeapSize() + "####" ;
			
			int pagesPos = pos;
			
			
			// Converts the page index to the cell index: the cover is cell 0, then an odd page and
			// the page after it share a cell, so index 1 or 2 gives cell 1 and index 3 or 4 gives
			// cell 2.
			if(pos%2==0){
				pagesPos = pagesPos/2;
			} else {
				pagesPos = (pagesPos/2)+1;
			}

			// The neighbours from the last settle are recycled before new ones are chosen below.
			recycleViews(previousPageView, currentPageView, nextPageView);
			APAWlApp.zoomFactorXLarge = actualZoomView.zoomLevel;
			
			actualZoomView.fitWidth = true;
			
			// With both sides set, the pair is shown once both files are done; otherwise both
			// sides are bound hidden with their labels, the cell's spinner shown, and the page
			// found above and the current page retried.
			if(pageModel.getLeftPage()!=null&&pageModel.getRightPage()!=null){
				if(pageModel.getLeftPage().hasDoneFile() && pageModel.getRightPage().hasDoneFile()){
					if(pageModel.getLeftPage()!=null&&pageModel.getRightPage()!=null){
						actualZoomView.showPages(pageModel.getLeftPage(),pageModel.getRightPage());
					} else if (pageModel.getLeftPage()!=null){
						actualZoomView.showPage(pageModel.getLeftPage());
					} else {
						actualZoomView.showPage(pageModel.getRightPage());
					}
					
					
					
				} else {
					actualZoomView.setPages(pageModel.getLeftPage(),pageModel.getRightPage());
					actualZoomView.leftLabel = pageModel.getLeftPage().getNumber();
					actualZoomView.rightLabel = pageModel.getRightPage().getNumber();
					actualZoomView.leftVisible = false;
					actualZoomView.rightVisible = false;
					setProgressVisibility(pagesPos, false);	
					// The view is registered before retryPartDownload so results are delivered to
					// this view.
					APAWlApp.getDownloadManager().registerListener(actualZoomView);
				
					APAWlApp.getDownloadManager().retryPartDownload(page, true, false);
					APAWlApp.getDownloadManager().retryPartDownload(getCurrentPage(), true, false);
					
				} 
				
				
			} else {
				
				// With only one side selected, getLeftPage takes precedence over the right
				// page.
				if (pageModel.getLeftPage()!=null){	
					// A downloaded left page is shown together with the right in page mode 2,
					// alone otherwise; if not downloaded it is bound hidden and retried while the
					// spinner shows.
					if(pageModel.getLeftPage().hasDoneFile()){
						if(APAWlApp.getPageMode()==2){
							actualZoomView.showPages(pageModel.getLeftPage(),pageModel.getRightPage());
						} else {
							actualZoomView.showPage(pageModel.getLeftPage());
						}
						
						
					} else {
						
						if(APAWlApp.getPageMode()==2){
							actualZoomView.setPages(pageModel.getLeftPage(),pageModel.getRightPage());
						} else {
							actualZoomView.setPage(pageModel.getLeftPage());
						}
						
						actualZoomView.leftLabel = pageModel.getLeftPage().getNumber();
						actualZoomView.leftVisible = false;
						// Passing true moves the spinner onto the left half in page mode 2.
						setProgressVisibility(pagesPos, true);
						
						APAWlApp.getDownloadManager().registerListener(actualZoomView);
						
						APAWlApp.getDownloadManager().retryPartDownload(pageModel.getLeftPage(), true, false);
					}
					
				
				
				} else if(pageModel.getRightPage()!=null){
					
					// Same handling as the left page, but the spinner call passes false and both
					// sides are always bound.
					if(pageModel.getRightPage().hasDoneFile()){
						if(APAWlApp.getPageMode()==2){
							actualZoomView.showPages(pageModel.getLeftPage(),pageModel.getRightPage());
						} else {
							actualZoomView.showPage(pageModel.getRightPage());
						}
						
						
					} else {
						actualZoomView.setPages(pageModel.getLeftPage(),pageModel.getRightPage());
						actualZoomView.rightLabel = pageModel.getRightPage().getNumber();
						actualZoomView.rightVisible = false;
						setProgressVisibility(pagesPos, false);	
						APAWlApp.getDownloadManager().registerListener(actualZoomView);
						
						APAWlApp.getDownloadManager().retryPartDownload(pageModel.getRightPage(), true, false);
						
					}
					
				}		
				
			}
			actualZoomView.invalidate();
			currentPageView = actualZoomView;
			// lastIndexOf gives the view's position in the strip list; the cells before and after
			// it are rebound to the model's previous and next pages.
			int preId = pageViews.lastIndexOf(actualZoomView) - 1;
			int nextId = pageViews.lastIndexOf(actualZoomView) + 1;

			if (preId >= 0) {
				previousPageView = (DoubleImageZoomView) pageViews
						.get(preId);
			// In page mode 1 cell 0 is the cover, which takes only the right entry of the previous
			// pages.
			if((APAWlApp.getPageMode()==1&&preId==0)){
				((DoubleImageZoomView) previousPageView).setPage(pageModel.getPreviousPages()[1]);
			}else{
				((DoubleImageZoomView) previousPageView).setPages(pageModel.getPreviousPages()[0],pageModel.getPreviousPages()[1]);
			}
				
			}

			if (nextId < pageViews.size()) {
				nextPageView = (DoubleImageZoomView) pageViews.get(nextId);
				
				// In page mode 1 the last cell takes only the first entry of the next pages.
				if((APAWlApp.getPageMode()==1&&nextId==pageViews.size()-1)){
					((DoubleImageZoomView) nextPageView).setPage(pageModel.getNextPages()[0]);
				}else{
					((DoubleImageZoomView) nextPageView).setPages(pageModel.getNextPages()[0],pageModel.getNextPages()[1]);
				}
				
			}
			// Released here so waiting FocusTasks can proceed.
			ready=true;
			
		}
		

		// Each of the current left, right and left pages that has a popover starts its own
		// FocusTask, so up to three may run, each calling loadPagesForDirection once ready is
		// true.
		if (pageModel != null) {
			if(pageModel.getCurrentLeftPage()!= null){				
				if(pageModel.getCurrentLeftPage().getPopover()!=null){
					new FocusTask(this, BaseJPGViewerActivity.pageTurnDirection).execute();	
				}
				
			}
			
			if(pageModel.getRightPage()!= null){
				
				if(pageModel.getRightPage().getPopover()!=null){
					new FocusTask(this, BaseJPGViewerActivity.pageTurnDirection).execute();
				}
				
			}
			
			if(pageModel.getLeftPage()!= null){
				
				if(pageModel.getLeftPage().getPopover()!=null){					
					new FocusTask(this, BaseJPGViewerActivity.pageTurnDirection).execute();
				}
				
			}
			
		}
		
		

	}
	/**
	 * These download callbacks do nothing in this layout.
	 */
	@Override
	public final void onError(Throwable e) {
		
	}
	@Override
	public final void onPartProgress(Page attachment) {
		
	}
	@Override
	public final void onPartCompleted(Page attachment) {
		
	}
	@Override
	public final void onPartFailed(Page attachment) {
		
	}
	
	/**
	 * 
	 * @param pos ListPosition of doubleZoomView 
	 */
	private void setProgressVisibility(int pos, boolean visibility){
		
		// pos must follow the cell numbering computed in onScrollSettled, as it indexes the
		// strip's cells directly.
		LinearLayout ll = (LinearLayout) this.getChildAt(0);
		FrameLayout fl = (FrameLayout) ll.getChildAt(pos);
		// margin centres a spinner in one half of the zoom view: width 1000 with spinner size 100
		// gives 1000/4 - 50 = 200, putting its centre at 250, the middle of the left half.
		int margin = ((ImageZoomView)fl.getChildAt(0)).getWidth()/4 - (progressBarSize/2);
		ProgressBar pb ;
		
				// Nothing happens unless the cell's second child is the spinner added in
				// buildPageLayout.
				if(fl.getChildAt(1) instanceof ProgressBar){
			
					pb  = (ProgressBar) fl.getChildAt(1);
					// Page mode 1 cells other than the last get a left spinner plus a mirrored
					// right one, added only while the cell has at most two children so repeat
					// calls don't stack spinners.
					if((APAWlApp.getPageMode() == 1)&&(pos!=ll.getChildCount()-1)){
						
						FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(progressBarSize, progressBarSize, Gravity.LEFT | Gravity.CENTER_VERTICAL);
						
						lp.setMargins(margin, 0, 0, 0);
						pb.setLayoutParams(lp);
						
						if(fl.getChildCount()<=2){
							ProgressBar rightPb = new ProgressBar(activity);
							
						    lp = new FrameLayout.LayoutParams( progressBarSize, progressBarSize);
							
						
							lp.gravity=Gravity.RIGHT | Gravity.CENTER_VERTICAL;
							lp.setMargins(0, 0, margin, 0);
							rightPb.setLayoutParams(lp);
							rightPb.setVisibility(View.VISIBLE);
						
							fl.addView(rightPb);
						}
						
					}else if(APAWlApp.getPageMode()==2){
						// In page mode 2 the visibility argument only decides whether the spinner
						// moves to the left half; it is shown either way.
						if(visibility){
							
							pb = (ProgressBar) fl.getChildAt(1);
							FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(progressBarSize, progressBarSize, Gravity.LEFT | Gravity.CENTER_VERTICAL);
							
							lp.setMargins(margin, 0, 0, 0);
							pb.setLayoutParams(lp);
							
						}
					}else{
						
						// Any other case centres the spinner with no margins.
						pb = (ProgressBar) fl.getChildAt(1);
						FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(progressBarSize, progressBarSize, Gravity.CENTER | Gravity.CENTER_VERTICAL );
						
						lp.setMargins(0, 0, 0, 0);
						pb.setLayoutParams(lp);
						
					}
					
					pb.setVisibility(View.VISIBLE);
				}
		
	}
	
	
	
	
	
	/**
	 * Runs only for a BaseJPGViewerActivity; in page mode 2 both the right and the current left
	 * page start a PageLoadTask when their popover is non-empty, otherwise a non-null direction
	 * and the model's page type choose a single page.
	 */
	protected final void loadPagesForDirection(final PageTurnDirection direction) {

		if(activity instanceof BaseJPGViewerActivity) {
			
			if(APAWlApp.getPageMode() == 2){
				
				if (pageModel.getRightPage() != null&&pageModel.getRightPage().getPopover()!=null&&pageModel.getRightPage().getPopover().length()>0) {
					new PageLoadTask(activity).execute(pageModel.getRightPage());
				}
				

				if (pageModel.getCurrentLeftPage() != null&&pageModel.getCurrentLeftPage().getPopover()!=null&&pageModel.getCurrentLeftPage().getPopover().length()>0) {
					new PageLoadTask(activity).execute(pageModel.getCurrentLeftPage());
				}
				
			} else if (direction != null) {				
				// NEXT_PAGE and PREVIOUS_PAGE make the same choice: a left page type loads the
				// current left page and a right type loads the right page.
				if (direction.equals(PageTurnDirection.NEXT_PAGE)) {
		
					if (pageModel.getPageType().equals(PageLayout.LEFT_PAGE)&&pageModel.getCurrentLeftPage().getPopover()!= null&&pageModel.getCurrentLeftPage().getPopover().length() > 0) {
						new PageLoadTask(activity)
								.execute(pageModel.getCurrentLeftPage());
					}
					if (pageModel.getPageType().equals(PageLayout.RIGHT_PAGE)&&pageModel.getRightPage().getPopover()!= null&&pageModel.getRightPage().getPopover().length() > 0) {
						new PageLoadTask(activity).execute(pageModel.getRightPage());
					}
					
				} else if (direction.equals(PageTurnDirection.PREVIOUS_PAGE)) {
					if(pageModel.getPageType().equals(PageLayout.RIGHT_PAGE)&&pageModel.getRightPage().getPopover()!= null&&pageModel.getRightPage().getPopover().length() > 0){
						new PageLoadTask(activity).execute(pageModel.getRightPage());
					}
					
					if(pageModel.getPageType().equals(PageLayout.LEFT_PAGE)&&pageModel.getCurrentLeftPage().getPopover()!= null&&pageModel.getCurrentLeftPage().getPopover().length() > 0){
						new PageLoadTask(activity).execute(pageModel.getCurrentLeftPage());
					}
					
				}
			}

		}

	}


}
