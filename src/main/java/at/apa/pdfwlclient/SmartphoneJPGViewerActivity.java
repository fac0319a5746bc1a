/*
 * Phone viewer that shows an issue's pages in a horizontally scrolling SinglePageScrollView and
 * zooms the page in zoomView through a ZoomController driven by a ZoomTouchListener. onCreate
 * builds and attaches the scroll view, then initNavigationViews wires zoom, touch, the navigation
 * buttons and the page gallery. Page turns arrive from the buttons, the gallery, and onPageChanged
 * codes, and all of them end in scrollToPage or onPageChangedTo. Those methods move lastPageIndex
 * and turn a page index into a horizontal scroll offset. The shared flag pageUpdatesLocked is set
 * while zoomed in by onScaleChanged and onRefresh, and lockPageUpdates and unlockPageUpdates then
 * widen or narrow the page container by 60 px and shift the scroll.
 */
package at.apa.pdfwlclient;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import at.apa.pdfwlclient.adapter.PageGalleryAdapter;
import at.apa.pdfwlclient.dialog.PageLayoutInfo;
import at.apa.pdfwlclient.model.Page;
import at.apa.pdfwlclient.model.PageGroup;
import at.apa.pdfwlclient.viewer.ViewerDataSource;
import at.apa.pdfwlclient.views.PageTurnDirection;
import at.apa.pdfwlclient.views.SinglePageScrollView;
import at.apa.pdfwlclient.views.image.zoom.ImageZoomView;
import at.apa.pdfwlclient.views.image.zoom.SingleImageZoomView;
import at.apa.pdfwlclient.views.image.zoom.ZoomController;
import at.apa.pdfwlclient.views.image.zoom.ZoomTouchListener;
import at.apa.pdfwlclient.views.listener.PageListener;
import at.apa.pdfwlclient.wiblatt.R;

/**
 * JPG Viewer Activity for mobile phones.
 *
 */
public class SmartphoneJPGViewerActivity extends BaseJPGViewerActivity implements PageListener {


    /**
     * Re-read in onPageChanged; its width caps every scroll offset in scrollToPage and
     * onPageChangedTo, and its height sets the navigation button height.
     */
    Display display;


    /**
     * Basic initialisation of the viewer.
     * - Builds the page scroll view for the issue
     * - Initialises the navigation views and the gestures ({@code ZoomController})
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // The analytics tracker needs a context before the screen-view hit on the next line can be
        // sent.
        com.google.analytics.tracking.android.EasyTracker.getInstance().setContext(this);
        com.google.analytics.tracking.android.EasyTracker.getTracker().sendView("/Ausgabe oeffnen: Phone");

        // Determine the size of the display
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();

        // Set only when there is no issue; initNavigationViews is then skipped, but the pending
        // navigation runnable below is still posted.
        boolean initFailed = false;

        SinglePageScrollView scrollView = new SinglePageScrollView(this);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);

        scrollView.setBackgroundColor(getResources().getColor(R.color.viewer_background));

        // Without an issue no page model, layout or attached scroll view is created.
        if (issue != null) {
            ViewerDataSource dataSource = new ViewerDataSource();
            dataSource.dataSource = issue;
            scrollView.setPageModel(dataSource);
            scrollView.setIssue(issue);

            // The offset is updated before buildLayout, and the container that buildLayout returns
            // is kept in navButtonContainer, whose children initNavigationViews reads.
            scrollView.updateHorizontalOffset();
            navButtonContainer = scrollView.buildLayout();

            // The scroll view is attached through a runnable queued on the UI thread rather than
            // added directly here.
            runOnUiThread(new ViewAttachRunnable(this, scrollView));
        } else {
            initFailed = true;
        }
        if (!initFailed) {
            initNavigationViews();
        }

        // Runs one second later on this thread's looper, whether or not initialisation failed.
        new Handler().postDelayed(new PendingNavigationRunnable(this), 1000);


    }

    /**
     * Initialise the navigation views.
     * <ul>
     * <li>ZoomController
     * <li>set the size of navigation views
     * <li>fill the page gallery
     * </ul>
     */
    @Override
    protected final void initNavigationViews() {
        super.initNavigationViews();
        // Built with the controller the superclass holds at this point; setZoomListener in the
        // loop below later hands it the controller made for child 0.
        zoomTouchListener = new ZoomTouchListener(this, zoomController);

        // Walks children 1 (when the issue has a second page) then 0. The zoom state built for
        // index 0 is the one left in zoomController, and only it is wired into the zoomTouchListener.
        for (int i=1; i>=0; i--) {
            // getChildAt returns null for a missing index, so with a single page only child 0 is
            // handled.
            FrameLayout container = (FrameLayout)navButtonContainer.getChildAt(i);
            if (container != null && container.getChildAt(0) instanceof ImageZoomView ) {
                zoomView = (ImageZoomView)container.getChildAt(0);

                // Each handled page gets a fresh controller. applyZoomState runs once before and
                // once after setZoomInfo, so the base zoom level and initial pan are applied again
                // once the view's zoom info is in place.
                zoomController = new ZoomController();
                zoomView.setZoomModel(zoomController.getZoomModel());
                applyZoomState(zoomController, zoomView.zoomLevel, zoomView.initialPanX,
                        zoomView.initialPanY);

                zoomController.setZoomInfo(zoomView.getZoomInfo());
                applyZoomState(zoomController, zoomView.zoomLevel, zoomView.initialPanX,
                        zoomView.initialPanY);

                if (i==0) {
                    zoomTouchListener.setZoomListener(zoomController);
                }
            }
        }

        // From here on zoomView is the pager's first page view, which onScaleChanged, onRefresh,
        // getPageLayout and lock and unlock read.
        zoomView = (ImageZoomView)pagerView.pageViews.getFirst();


        // Both navigation buttons get the full display height.
        final int height = display.getHeight();

        // All touches on the pager go through the zoom listener, so pinch and double tap reach
        // onScaleChanged and onRefresh.
        pagerView.setOnTouchListener(zoomTouchListener);

        // Set navigation button size for phones.
        leftNavButton = (Button)findViewById(R.id.button_previous_page);
        leftNavButton.setHeight(height);
        rightNavButton = (Button)findViewById(R.id.button_next_page);
        rightNavButton.setHeight(height);

        // The gallery stays without an adapter or click handling when there is no issue.
        if (issue != null) {
            PageGalleryAdapter adapter = new PageGalleryAdapter(this, navigationStyle, issue);
            pageGallery.setAdapter(adapter);
            pageGallery.setOnItemClickListener(this);
        }

        pagerView.setSmoothScrollingEnabled(true);

        // Button visibility always follows the current lock state.
        setNavButtonsVisible(pageUpdatesLocked);
    }

    /**
     * Static entry point for other Activities to start the viewer.
     *
     */
    public static void startViewer(Context callerActivity, long issueID, long pageID) {
        // A pageID of -1 adds new task, clear top and single top, so an existing viewer instance
        // is reused; the -1 is still passed on in GO_TO_PAGE.
        Intent i = new Intent(callerActivity, SmartphoneJPGViewerActivity.class);
        if (pageID == -1L) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        i.putExtra("ISSUE_ID", issueID);
        i.putExtra("GO_TO_PAGE", pageID);
        callerActivity.startActivity(i);
    }

    /**
     * another entry point to start the viewer from other Activities.
     */
    public static void startViewerWithIssue(Context callerActivity, long issueID, long pageID,
                                            Boolean fromSearch, PageGroup newsItem) {
        // Same as startViewer, plus a flag telling the viewer it was opened from search.
        Intent i = new Intent(callerActivity, SmartphoneJPGViewerActivity.class);
        if (pageID==-1) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        i.putExtra("ISSUE_ID", issueID);
        i.putExtra("GO_TO_PAGE", pageID);
        i.putExtra("START_HTML_VIEWER_FROM_SEARCH", fromSearch);
        // The news item goes into the static currentNewsItem instead of the intent, so it is
        // shared by all viewer instances and replaced by the next call.
        currentNewsItem = newsItem;
        callerActivity.startActivity(i);
    }

    /**
     * Bookmark entry point: passes the news item only as its ID string in NEWSITEM_ID, with the
     * same -1 flag handling as the other starters.
     */
    public static void startViewerFromBookmark(Context callerActivity, long issueID, long pageID,
                                            Boolean fromBookmark, String newsItemId) {
        Intent i = new Intent(callerActivity, SmartphoneJPGViewerActivity.class);
        if (pageID==-1) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        i.putExtra("ISSUE_ID", issueID);
        i.putExtra("GO_TO_PAGE", pageID);
        i.putExtra("START_HTML_VIEWER_FROM_BOOKMARK", fromBookmark);
        i.putExtra("NEWSITEM_ID", newsItemId);

        callerActivity.startActivity(i);



    }


    /**
     * Free up resources at super class.
     * The bitmaps of the preloaded page views are released here.
     */
    @Override
    protected void onDestroy() {

        // The preloaded next and previous page bitmaps are detached and their references dropped
        // before super.onDestroy; the cast requires pagerView to be a SinglePageScrollView.
        if (pagerView != null && ((SinglePageScrollView)pagerView).nextPageView != null) {
            ((SinglePageScrollView) pagerView).nextPageView.setBitmap((Bitmap) null);
            ((SinglePageScrollView) pagerView).nextPageView = null;
        }

        if (pagerView != null && ((SinglePageScrollView)pagerView).previousPageView != null) {
            ((SinglePageScrollView) pagerView).previousPageView.setBitmap((Bitmap) null);
            ((SinglePageScrollView)pagerView).previousPageView = null;
        }

        super.onDestroy();
    }

    /**
     * Download errors cause no action in this viewer.
     */
    @Override
    public final void onError(Throwable e) {

    }

    /**
     * Issue progress is ignored here.
     */
    @Override
    public final void onIssueProgress(long progress) {

    }

    @Override
    public final void onPageChanged(int page) {
        // Determine the size of the display
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Re-read on every call so later width reads use the current display.
        display = wm.getDefaultDisplay();

        // Codes 3 and 4 turn forward and back from lastPageIndex; any other value is ignored.
        // Navigation hides only when the visible part touches a bitmap edge.
        switch (page) {
            case 3 :
                scrollToPage(lastPageIndex, PageTurnDirection.NEXT_PAGE);
                if (isPageEdgeReached()) {
                    hideNavigation();
                }

                break;
            case 4 :
                scrollToPage(lastPageIndex, PageTurnDirection.PREVIOUS_PAGE);
                if (isPageEdgeReached()) {
                    hideNavigation();
                }

                break;
            default :
                break;
        }
    }

    /**
     * Failed page parts need no handling here.
     */
    @Override
    public final void onPartFailed(Page page) {

    }

    /**
     * Page part progress is ignored here.
     */
    @Override
    public final void onPartProgress(Page page) {

    }

    @Override
    public final void onScaleChanged(float x, float y) {

        // Double tap toggles the zoom. At twice the base level or more it resets to the base level
        // and unlocks; for example, base 1.0 and zoom 2.3 resets. Below that it zooms in at the
        // tapped point and locks.
        if (zoomController.getZoomModel().getZoom() >= zoomView.zoomLevel*2) {
            applyZoomState(zoomController, zoomView.zoomLevel, zoomView.initialPanX,
                    zoomView.initialPanY);
            if (pageUpdatesLocked) {
                unlockPageUpdates();
            }
        } else {


            // In landscape the zoom also takes the page model's page type into account; in
            // portrait zoomAtDoublePage is used. In both cases the tap point is passed as a
            // fraction of the pager size, e.g. x 300 on a 600 px wide pager gives 0.5.
            if (APAWlApp.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {

                zoomController.zoomAndPan(APAWlApp.getDoubleTapZoom(), x / (float) pagerView.getWidth(), y / (float) pagerView.getHeight(), pagerView.getPageModel().getPageType());

            } else {

                zoomController.zoomAtDoublePage(APAWlApp.getDoubleTapZoom(), x / (float) pagerView.getWidth(), y / (float) pagerView.getHeight());

            }


            if (!pageUpdatesLocked) {
                lockPageUpdates();
            }


            // Observers are told of the new zoom state so the page views redraw.
            zoomController.getZoomModel().notifyObservers();
        }

        // Runs on both branches, so the buttons follow the new lock state.
        setNavButtonsVisible(pageUpdatesLocked);


    }

    @Override
    protected final PageLayoutInfo getPageLayout(int x, int y) {
        // Maps a touch point (x, y) in view pixels to pixel coordinates in the page bitmap, using
        // the zoom factors, the visible source rectangle and the view and destination sizes.
        double scale = zoomView.getZoomModel().getZoomX(zoomView.getZoomInfo().getScale());
        double imgWidth = zoomView.getBitmap().getWidth();
        double viewWidth = zoomView.getWidth();
        int srcX = zoomView.getSrcRect().left;
        int srcRectTop = zoomView.getSrcRect().top;
        double zoomY =
                zoomView.getZoomModel().getZoomY(zoomView.getZoomInfo().getScale());
        double imgHeight = zoomView.getBitmap().getHeight();
        double viewHeight = zoomView.getHeight();

        Page page = zoomView.getPage();

        // The horizontal correction is 30 px when unlocked, 0 while locked, and 60 px for a last
        // page that is not a right page.
        double rightEdgeError = 30;

        if (pageUpdatesLocked) {
            rightEdgeError = 0;
        }

        // Y top offset
        double topEdgeError = (double) ((View) zoomView.getParent().getParent().getParent().getParent().getParent()).getTop();
        topEdgeError += (double) zoomView.getDstRect().top;
        topEdgeError += ((View) zoomView.getParent()).getPaddingTop();

        // Right pages and last pages use the drawn destination width instead of the full view
        // width.
        if (zoomView.isRightPage) {
            viewWidth = zoomView.getDstRect().right - zoomView.getDstRect().left;
        } else if (zoomView.isLastPage) {
            viewWidth = zoomView.getDstRect().right - zoomView.getDstRect().left;
            rightEdgeError = 60.0;
        }

        // Example: x 130, correction 30, bitmap 1200 px wide, view 600, scale 1 and srcX 0 give
        // (130-30)*(1200/600)+0 = 200. ceil rounds fractions up.
        double imgX = Math.ceil(((double) x - rightEdgeError) * (imgWidth / (viewWidth * scale)) + (double) srcX);
        // Same mapping vertically: for example, y 250 with padding 10, destination top 40, a 1600
        // px bitmap, an 800 px view and zoom 1 gives (250-50)*2 = 400, plus the source top.
        double imgY = Math.ceil(((double) y - (double) (((View) zoomView.getParent()).getPaddingTop()
                + zoomView.getDstRect().top)) * (imgHeight / (viewHeight * zoomY)) + (double) srcRectTop);

        return new PageLayoutInfo(page,
                imgX, imgY,
                imgWidth, viewWidth,
                imgHeight, viewHeight,
                zoomY, scale, rightEdgeError,topEdgeError,srcX,srcRectTop);
    }

    @Override
    public final void onRefresh() {
        // Keeps pageUpdatesLocked in step with the model scale. Unlock needs the scale to equal the base
        // level exactly.
        if (!pageUpdatesLocked && zoomView.getZoomModel().getZoom() > zoomView.zoomLevel) {
            lockPageUpdates();
        } else if (pageUpdatesLocked && zoomView.getZoomModel().getZoom() == zoomView.zoomLevel) {
            unlockPageUpdates();
        }

        setNavButtonsVisible(pageUpdatesLocked);
    }

    @Override
    protected final void lockPageUpdates() {
        // Locking widens the page's parent container by 60 px over the current view width and
        // refills it with the image.
        super.lockPageUpdates();

        if (!zoomView.isLastPage) {

            LinearLayout.LayoutParams outerParams = new LinearLayout.LayoutParams(zoomView.getWidth()+60, zoomView.getHeight());
            ((View)zoomView.getParent()).setLayoutParams(outerParams);

            FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            zoomView.setLayoutParams(imgParams);
            zoomView.invalidate();

            // A normal page is scrolled 30 px right at once; the last page scrolls later through
            // DelayedScrollTask instead.
            scrollPagesBy(30);
        } else {

            LinearLayout.LayoutParams outerParams = new LinearLayout.LayoutParams(zoomView.getWidth()+60, zoomView.getHeight());
            ((View)zoomView.getParent()).setLayoutParams(outerParams);

            FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            zoomView.setLayoutParams(imgParams);

            new DelayedScrollTask(this).execute((Object[]) null);

        }
    }

    @Override
    protected final void unlockPageUpdates() {
        // Unlocking undoes the lock: the parent becomes 60 px narrower than the current view width
        // and both views redraw.
        super.unlockPageUpdates();

        if (!zoomView.isLastPage) {

            LinearLayout.LayoutParams outerParams = new LinearLayout.LayoutParams(zoomView.getWidth()-60, zoomView.getHeight());
            ((View) zoomView.getParent()).setLayoutParams(outerParams);

            FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            zoomView.setLayoutParams(imgParams);
            zoomView.invalidate();
            pagerView.invalidate();

            // Only non-last pages scroll back 30 px; the last page keeps its scroll position.
            scrollPagesBy(-30);
        } else {

            LinearLayout.LayoutParams outerParams = new LinearLayout.LayoutParams(zoomView.getWidth()-60, zoomView.getHeight());
            ((View)zoomView.getParent()).setLayoutParams(outerParams);

            FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            zoomView.setLayoutParams(imgParams);
            zoomView.invalidate();
            pagerView.invalidate();

        }
    }


    /**
     * True when the visible source rectangle is within 10 px of either horizontal bitmap edge,
     * e.g. bitmap width 1000 and src right 995 gives 1005 > 1000. With no bitmap it is false.
     */
    private boolean isPageEdgeReached() {

        boolean ret = false;

        Bitmap source = zoomView.getBitmap();

        if ( source != null) {

            int imgWidth = source.getWidth();
            final Rect srcRect = zoomView.getSrcRect();

            if ((srcRect.right + 10) > imgWidth || (srcRect.left - 10) < 0) {
                ret = true;
            }

        }


        return ret;

    }

    /**
     * Turns from the pager's current index, not lastPageIndex.
     */
    public void nextPageButtonPressed(View v) {
        // Hide navigation in fullscreen mode.
        hideNavigation();
        // Delegates to scrollToPage, which updates lastPageIndex, the highlight, the button state
        // and the gallery selection.
        scrollToPage(pagerView.getCurrentIndex(), PageTurnDirection.NEXT_PAGE);
    }

    public void previousPageButtonPressed(View v) {
        // Hide navigation in fullscreen mode.
        hideNavigation();
        scrollToPage(pagerView.getCurrentIndex(), PageTurnDirection.PREVIOUS_PAGE);
    }

    /**
     * Only shows the navigation; the zoom itself is left unchanged.
     */
    public void activateZooming(View v) {
        showNavigation();
    }

    @Override
    protected final void scrollToPage(int pagePosition, PageTurnDirection direction) {

        // Measured before super.scrollToPage runs: container width minus 30, minus another 60
        // while locked. For example, 3030 unlocked gives 3000, and with 10 pages pageWidth is 300.
        float galleryWidth = (pagerView.getPageContainer().getMeasuredWidth() - 30)-(pageUpdatesLocked ? 60 : 0);
        super.scrollToPage(pagePosition, direction);

        float pageWidth = galleryWidth / pagerView.getPageContainer().getChildCount();
        int previousPage = lastPageIndex;

            switch (direction) {
                case NEXT_PAGE:
                    // With no later page, pagePosition and lastPageIndex stay unchanged, and the
                    // code still scrolls to the given position.
                    if (pagePosition + 1 < issue.getPageCount()) {
                        pagePosition = pagerView.nextPageIndex();
                        lastPageIndex += 1;

                        // The first preloaded page becomes the shown page at the new index.
                        pagerView.showPage(pagerView.getPreloadedPages()[0], pagePosition);

                        // Re-focus on picture window when we scroll.
                        pagerView.setPendingFocus(true);
                    }
                    break;
                case PREVIOUS_PAGE:
                    // Going back needs visible pages and a lastPageIndex above 0, so page 0 never
                    // goes back further.
                    if (pagerView.getVisiblePages() != null) {
                        if (lastPageIndex > 0) {
                            pagePosition = pagerView.previousPageIndex();
                            lastPageIndex -= 1;
                            pagerView.showPage(pagerView.getVisiblePages()[0], pagePosition);
                            // Re-focus on picture window when we scroll.
                            pagerView.setPendingFocus(true);
                        }
                    }
                    break;

                // NONE falls through here without changing the page; only the scroll and highlight
                // below run.
                default :

            }

            // Example: position 4 with pageWidth 300 gives 1200. The check below caps it at
            // container width minus display width, e.g. 3030 - 720 = 2310.
            int xScrollX = (int) (pagePosition * pageWidth);

            if (xScrollX > pagerView.getPageContainer().getMeasuredWidth()-display.getWidth()) {
                xScrollX = pagerView.getPageContainer().getMeasuredWidth()-display.getWidth();
            }


            // While zoomed and not turning, the current scrollX is kept so the zoomed view does
            // not jump.
            if (pageUpdatesLocked && direction == PageTurnDirection.NONE) {
                xScrollX = scrollX;
            }
            pagerView.scrollToPosition(xScrollX, 0);


        // Update the highlighted frames around the new page
        highlightAdjacentPages(previousPage, pagePosition);

        setNavButtonsVisible(pageUpdatesLocked);

        // Keeps the gallery selection on the page now shown.
        pageGallery.setSelection(pagePosition,true);

    }

    /**
     * Sets the selected state of the frames at pagePosition-1, pagePosition and pagePosition+1
     * that lie inside the scroll container: only offset 0 is selected. Nothing changes when the
     * page did not change, and frames farther away keep their state.
     */
    private void highlightAdjacentPages(final int previousPage, final int pagePosition) {


        LinearLayout scrollContainer = (LinearLayout)findViewById(R.id.scroll_view);

        for (int x = -1; x < 2;x++) {

            if (pagePosition+x >=0 && pagePosition+x <= (scrollContainer.getChildCount()-1)) {

                FrameLayout frame = (FrameLayout) scrollContainer.getChildAt(pagePosition + x);

                if (frame != null) {

                    final ImageZoomView imgZoom = (ImageZoomView) frame.getChildAt(0);
                    if (imgZoom != null && previousPage != pagePosition) {

                        imgZoom.setSelected(x == 0);

                    }
                }
            }
        }


    }


    @Override
    public final void onPageChangedTo(int pageIndex, Page page) {
        // When the index equals lastPageIndex, only the button visibility is refreshed.
        super.onPageChangedTo(pageIndex, page);

        // pageIndex is compared with lastPageIndex and used as a page index here.
        if (lastPageIndex != pageIndex) {

            pagerView.setPendingFocus(true);
            pagerView.showPage(page, pageIndex);

            float pageCount = pagerView.getPageContainer().getChildCount();

            // Unlike scrollToPage, this ignores the lock state. For example, a 3030 px container
            // with 10 pages and index 4 gives 300*4 = 1200, which is then capped like in
            // scrollToPage.
            int scrollToX = (int) (((pagerView.getPageContainer().getMeasuredWidth()-30) / pageCount) * pageIndex);

            if (scrollToX > pagerView.getPageContainer().getMeasuredWidth()-display.getWidth()) {
                scrollToX = pagerView.getPageContainer().getMeasuredWidth()-display.getWidth();
            }

            // Captured before lastPageIndex is overwritten, because the highlighting needs the old
            // page.
            int previousPage = this.lastPageIndex;

            pagerView.scrollToPosition(scrollToX,0);

            lastPageIndex = pageIndex;
            // lastPageIndex is updated before selectPage and the highlight, so later NEXT or
            // PREVIOUS turns start from this page.
            pagerView.selectPage(pageIndex);

            highlightAdjacentPages(previousPage, pageIndex);

        }

        setNavButtonsVisible(pageUpdatesLocked);

    }


    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        // Gallery clicks are handled entirely by the superclass.
        super.onItemClick(parent, v, position, id);

    }


}
