/*
 * Shows an issue's page images on a tablet as a horizontal strip of zoomable views, with two-page
 * spreads in landscape and single pages in portrait. onCreate builds the strip with setupViewer,
 * then initNavigationViews wires zoom controllers, touch handling, buttons and the page gallery.
 * Buttons, onPageChanged and updateCurrentPage turn pages through scrollToPage; onPageChangedTo
 * jumps directly. Both move the pager, scroll, switch the selected zoomView and preload
 * neighbours. Zooming past the base level calls lockPageUpdates, which widens the page frame and
 * shifts the scroll; unlockPageUpdates reverses this using savedPageWidth and uncoveredWidth.
 */
package at.apa.pdfwlclient;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import at.apa.pdfwlclient.adapter.PageGalleryAdapter;
import at.apa.pdfwlclient.dialog.PageLayoutInfo;
import at.apa.pdfwlclient.model.Page;
import at.apa.pdfwlclient.model.PageGroup;
import at.apa.pdfwlclient.viewer.ViewerDataSource;
import at.apa.pdfwlclient.views.DualPageLayout;
import at.apa.pdfwlclient.views.PageLayout;
import at.apa.pdfwlclient.views.PageTurnDirection;
import at.apa.pdfwlclient.views.listener.PageListener;
import at.apa.pdfwlclient.views.image.zoom.DoubleImageZoomView;
import at.apa.pdfwlclient.views.image.zoom.ImageZoomView;
import at.apa.pdfwlclient.views.image.zoom.ZoomController;
import at.apa.pdfwlclient.views.image.zoom.ZoomTouchListener;
import at.apa.pdfwlclient.wiblatt.R;

public class TabletJPGViewerActivity extends BaseJPGViewerActivity implements PageListener {

	/**
	 * Width of the current zoomView recorded by lockPageUpdates. unlockPageUpdates rebuilds the
	 * parent frame from it: +30 or +15 in landscape, +15 or exact in portrait. It stays 0 until a
	 * lock has run.
	 */
	int savedPageWidth = 0;
	/**
	 * Default display taken in onCreate. Its height sizes the nav buttons and its width sets the
	 * scroll target for the last page. It must be set before initNavigationViews reads it.
	 */
	Display display;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		com.google.analytics.tracking.android.EasyTracker.getInstance().setContext(this);
		// The tracker gets this activity as its context before the screen view is sent.
		com.google.analytics.tracking.android.EasyTracker.getTracker().sendView("/Ausgabe oeffnen: Tablet");

		// The display is stored before setupViewer and initNavigationViews, because both paths
		// read this.display.
		final WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		this.display = w.getDefaultDisplay();

		// setupViewer returns true only when an issue exists and the activity is not finishing.
		// Otherwise, no navigation views are wired and no page type is set.
		if (this.setupViewer()) {

			this.initNavigationViews();

			// Landscape starts with spreads (DOUBLE_PAGE). Portrait starts on a single RIGHT_PAGE.
			if (APAWlApp.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
				pagerView.getPageModel().setPageType(PageLayout.DOUBLE_PAGE);
			} else { 
				pagerView.getPageModel().setPageType(PageLayout.RIGHT_PAGE);
			}

		}
		// Posted on a Handler created on the UI thread, so it runs on that thread one second
		// later. It is posted even when setupViewer failed.
		new Handler().postDelayed(new OrientationChangeRunnable(this), 1000L);

	}

	@Override
	protected final void initNavigationViews() {
		super.initNavigationViews();

		// The listener is built with whatever zoomController holds at this point. The loop below
		// then points it at child 0's controller.
		zoomTouchListener = new ZoomTouchListener(TabletJPGViewerActivity.this, zoomController);

		int i = 1;

		// Walks child 1 and then child 0, each of which must be a FrameLayout. The zoomController left
		// after the loop, the one handed to zoomTouchListener, belongs to child 0.
		for (i = 1; i >= 0; i--) {

			FrameLayout pageFrame = (FrameLayout) navButtonContainer.getChildAt(i);

			if (pageFrame.getChildAt(0) instanceof ImageZoomView) {
				zoomView = (ImageZoomView) pageFrame.getChildAt(0);
				zoomController = new ZoomController();
				// Each page frame gets its own controller, whose model drives the view's zoom.
				zoomView.setZoomModel(zoomController.getZoomModel());

				zoomController.setZoomInfo(zoomView.getZoomInfo());

				// Each controller is reset to the view's base zoomLevel and initial pan, so pages
				// open unzoomed.
				applyZoomState(zoomController, zoomView.zoomLevel, zoomView.initialPanX, zoomView.initialPanY);

				// set ZoomController to the first page
				if (i == 0) {
					zoomTouchListener.setZoomListener(zoomController);
				}

			}
		}

		// set first page
		zoomView = (ImageZoomView) pagerView.pageViews.getFirst();

		// Both nav buttons are stretched to the full display height.
		final int height = this.display.getHeight();

		// All touches on the strip go to the zoom listener, which forwards them to the active
		// controller.
		pagerView.setOnTouchListener(this.zoomTouchListener);

		this.leftNavButton = (Button) this
				.findViewById(R.id.button_previous_page);
		this.leftNavButton.setHeight(height);

		this.rightNavButton = (Button) this.findViewById(R.id.button_next_page);
		this.rightNavButton.setHeight(height);

		final DisplayMetrics metrics = new DisplayMetrics();

		final WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		w.getDefaultDisplay().getMetrics(metrics);

		// Nav button visibility follows the lock state. The same call follows every page change,
		// refresh and zoom.
		setNavButtonsVisible(pageUpdatesLocked);

		// The gallery is built only when there is an issue. This activity handles item clicks.
		if (this.issue != null) {
			
			this.pageGalleryAdapter = new PageGalleryAdapter(this,
					this.navigationStyle, this.issue);

			this.pageGallery.setAdapter(pageGalleryAdapter);
			this.pageGallery.setOnItemClickListener(this);

		}
		
		this.pagerView.setSmoothScrollingEnabled(true);

	}

	/**
	 * Builds the DualPageLayout, attaches its data source and page frames, inflates the base
	 * layout and puts the strip under page_viewer. It returns true once both finishing checks
	 * pass, even if the try block threw. In that case, pagerView may be left unassigned when the
	 * throw came before it.
	 */
	private boolean setupViewer() {

		boolean result = false;

		final DualPageLayout viewerBase = new DualPageLayout(this);
		viewerBase.setVerticalScrollBarEnabled(false);
		viewerBase.setHorizontalScrollBarEnabled(false);

		viewerBase.setBackgroundColor(this.getResources().getColor(
				R.color.viewer_background));

		// Without an issue, nothing is built and false is returned.
		if (this.issue != null) {
				
			ViewerDataSource viewerDataSource = new ViewerDataSource();
			viewerDataSource.dataSource = this.issue;
			viewerBase.setPageModel(viewerDataSource);
			
			viewerBase.setIssue(this.issue);
			viewerBase.updateHorizontalOffset();

			if (!isFinishing()) {
				
				// The container of page frames. initNavigationViews later reads its children 0 and
				// 1 as FrameLayouts.
				this.navButtonContainer = viewerBase.buildPageLayout();

				if (!isFinishing()) {
					try {

						viewerBase.addView(this.navButtonContainer);
						this.setContentView(R.layout.jpg_viewer_base_layout);
						findViewById(R.id.btnSearchInIssue)
								.setOnClickListener(new ShowDialogClickListener(this));


						final FrameLayout holder = (FrameLayout) this
								.findViewById(R.id.page_viewer);

						// Index 0 puts the strip beneath the layout's other children and makes it
						// fill the holder.
						holder.addView(viewerBase, 0, new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.FILL_PARENT,
								FrameLayout.LayoutParams.FILL_PARENT));

						this.pagerView = viewerBase;

						// The title image is hidden only when the website and help buttons are
						// both shown, on a smartphone or seven-inch tablet, in portrait.
						if (APAWlApp.viewerShowsWebsiteButton()
								&& APAWlApp.viewerShowsHelpButton()
								&& (APAWlApp.isSmartphone() || APAWlApp
										.isSevenInchTablet())
								&& APAWlApp.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {

							this.navigationIcon = (ImageView) findViewById(R.id.jpgviewer_title_image);

							this.navigationIcon.setVisibility(View.GONE);

						}

					} catch (Exception e) {
						Log.e("TabletJPGViewer", "adding scrollview failed", e);
					}

					// Set after the try, so a logged exception still counts as success.
					result = true;
				}
			}
		}

		return result;
	}

	// open specified issue

	public static void startAtIssue(final Context activity, final long issueId,
			final long pageNumber) {
		// CLEAR_TOP with SINGLE_TOP reuses a running instance instead of stacking a new one.
		// NEW_TASK allows a non-activity Context to start it.
		final Intent intent = new Intent(activity, TabletJPGViewerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.putExtra("ISSUE_ID", issueId);

		intent.putExtra("GO_TO_PAGE", pageNumber);

		activity.startActivity(intent);

	}

    // open specified issue from search

    public static void startFromSearch(final Context activity, final long issueId,
                                            final long pageNumber, Boolean startHtmlViewerFromSearch, PageGroup pageGroup) {
        // Flags are set only for pageNumber −1. Any other page number starts a new instance on the
        // caller's task.
        final Intent intent = new Intent(activity, TabletJPGViewerActivity.class);
        if (pageNumber == -1) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtra("ISSUE_ID", issueId);		
        intent.putExtra("GO_TO_PAGE", pageNumber);
        intent.putExtra("START_HTML_VIEWER_FROM_SEARCH", startHtmlViewerFromSearch);
        // The page group travels in the static currentNewsItem, not the intent, so it outlives
        // this call and is shared by every instance.
        currentNewsItem = pageGroup;
		activity.startActivity(intent);

	}

    // open specified issue from Bookmarks

    public static void startFromBookmark(final Context activity, final long issueId,
                                        final long pageNumber, Boolean startHtmlViewerFromBookmark, String newsItemId) {
        // Same flag rule as startFromSearch. The news item is passed by id as an intent extra
        // instead of through a static field.
        final Intent intent = new Intent(activity, TabletJPGViewerActivity.class);
        if (pageNumber == -1) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtra("ISSUE_ID", issueId);
        intent.putExtra("GO_TO_PAGE", pageNumber);
        intent.putExtra("START_HTML_VIEWER_FROM_BOOKMARK", startHtmlViewerFromBookmark);
        intent.putExtra("NEWSITEM_ID", newsItemId);
        activity.startActivity(intent);

    }

	/**
	 * Part progress, part failures, issue progress and errors from PageListener are all ignored
	 * here.
	 */
	@Override
	public final void onPartProgress(Page item) {

	}

	@Override
	public final void onPartFailed(Page item) {
	}

	@Override
	public final void onIssueProgress(long current) {

	}

	@Override
	public final void onError(Throwable error) {

	}

	@Override
	protected void onDestroy() {
		
		// The preloaded neighbour views drop their bitmaps and references before super.onDestroy.
		// The cast assumes pagerView is the DualPageLayout built in setupViewer.
		if (pagerView != null && ((DualPageLayout) pagerView).nextPageView != null) {
			((DualPageLayout) pagerView).nextPageView.setBitmap((Bitmap) null);
			((DualPageLayout) pagerView).nextPageView = null;
		}

		if (pagerView != null && ((DualPageLayout) pagerView).previousPageView != null) {

			((DualPageLayout) pagerView).previousPageView.setBitmap((Bitmap) null);
			((DualPageLayout) pagerView).previousPageView = null;
		}
		super.onDestroy();

	}

	@Override
	public final void onPageChanged(int position) {

		// Position 3 turns forward and 4 turns back, both from lastPageIndex rather than the
		// pager's index. Other positions do nothing.
		switch(position) {
		case 3:
			pageTurnDirection = PageTurnDirection.NEXT_PAGE;
			this.scrollToPage(lastPageIndex, pageTurnDirection);
			break;
		case 4:
			pageTurnDirection = PageTurnDirection.PREVIOUS_PAGE;
			this.scrollToPage(lastPageIndex, pageTurnDirection);
			break;
		default:
			break;
		}
	}

	public void nextPageButtonPressed(View view) {

		// Navigation is hidden before the turn. The turn starts from the pager's current index.
		hideNavigation();

		pageTurnDirection = PageTurnDirection.NEXT_PAGE;
		this.scrollToPage(pagerView.getCurrentIndex(), pageTurnDirection);


	}

	public void previousPageButtonPressed(View view) {

		hideNavigation();

		pageTurnDirection = PageTurnDirection.PREVIOUS_PAGE;
		this.scrollToPage(pagerView.getCurrentIndex(), pageTurnDirection);


	}

	/**
	 * Converts a tap at screen pixels (clickX, clickY) into coordinates inside the tapped page
	 * image and packs them, with the scales and offsets used, into a PageLayoutInfo. As a side
	 * effect, it writes the zoom model's zoom factor, once from the zoom info scale and again when
	 * gapX is non-zero.
	 */
	@Override
	protected final PageLayoutInfo getPageLayout(int clickX, int clickY) {

		// left and rectTop start as the source rectangle's origin, which is the part of the bitmap
		// now visible. The branches below may rescale them to one page's scale.
		int left = this.zoomView.getSrcRect().left;

		double uiScaleFactor = this.zoomView.getZoomModel()
				.getZoomX(
						this.zoomView.getZoomInfo().getScale());

		double bitmapWidth = this.zoomView.getBitmap().getWidth();
		double viewWidth = this.zoomView.getWidth();

		this.zoomView.getZoomModel()
				.setZoomFactor(
						this.zoomView.getZoomInfo()
								.getScale());

		int rectTop = this.zoomView.getSrcRect().top;

		double gapX = 0.0;
		double pageCenterX = 0.0;

		// horizontal click offset
		double xOffset = ((!pageUpdatesLocked) ? 30 : 0) + this.zoomView.getDstRect().left;

		Configuration config = this.getResources().getConfiguration();

		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE
				&& this.zoomView.isLastPage) {
			xOffset = ((!pageUpdatesLocked) ? 60 : 0) + this.zoomView.getDstRect().left;
		}

		// Bitmap x of the tap, used only to pick the tapped side. Example: bitmap 2000, view 1000,
		// uiScaleFactor 1, click 530, xOffset 30 gives 2000/1000·500 + 0 = 1000.
		double rawXCoordinate = Math.ceil(bitmapWidth / (viewWidth * uiScaleFactor)
				* (clickX - xOffset) + left);

		double imageWidth;
		double imageHeight;
		double rightWidth;

		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			// two pages in landscape mode

			if (rawXCoordinate > pagerView.getDisplayPage().getScaledWidth()) {

				// right page clicked

				rightWidth = ((DoubleImageZoomView) this.zoomView).getRightPage().getScaledWidth() * 2.0F;
				// rightWidth is a whole spread, twice one page's scaled width. gapX takes the
				// opposite side's overflow.
				imageHeight = ((DoubleImageZoomView) this.zoomView).getRightPage().getScaledHeight();
				gapX = ((DoubleImageZoomView) this.zoomView).getLeftOverflow();
				rectTop = (int) (1.0F / ((DoubleImageZoomView) this.zoomView)
						.getRightScale() * rectTop);
				left = (int) (1.0F / ((DoubleImageZoomView) this.zoomView)
						.getRightScale() * left);

			} else {

				// left page clicked

				rightWidth = ((DoubleImageZoomView) this.zoomView).getLeftPage().getScaledWidth() * 2.0F;
				imageHeight = ((DoubleImageZoomView) this.zoomView).getLeftPage().getScaledHeight();
				gapX = ((DoubleImageZoomView) this.zoomView).getRightOverflow();
				rectTop = (int) (1.0F / ((DoubleImageZoomView) this.zoomView)
						.getLeftScale() * rectTop);
				left = (int) (1.0F / ((DoubleImageZoomView) this.zoomView)
						.getLeftScale() * left);

			}

			// imageWidth is one page, half of the spread width.
			imageWidth = rightWidth / 2.0;

		} else if (pagerView.getPageModel().getLeftPage() == null) {
			// no left page: only the right page is shown
			imageWidth = ((DoubleImageZoomView) this.zoomView).getRightPage()
					.getScaledWidth();
			// With a single page there is no spread, so rightWidth equals the page width, xOffset
			// is 0 and gapX stays 0.
			imageHeight = ((DoubleImageZoomView) this.zoomView).getRightPage()
					.getScaledHeight();
			xOffset = 0.0;
			rightWidth = imageWidth;

		} else if (pagerView.getPageModel().getRightPage() == null) {
			// no right page: only the left page is shown
			imageWidth = ((DoubleImageZoomView) this.zoomView).getLeftPage()
					.getScaledWidth();
			imageHeight = ((DoubleImageZoomView) this.zoomView).getLeftPage()
					.getScaledHeight();
			xOffset = 0.0;
			rightWidth = imageWidth;

			// if current page index is even (modulo), select the right
			// page

		} else if (pagerView.getCurrentIndex() % 2 == 0) {

			rightWidth = ((DoubleImageZoomView) this.zoomView).getRightPage().getScaledWidth() * 2.0F;
			// Portrait with both pages on an even index measures against the right page. Odd
			// indexes use the left page, in the next branch.
			imageHeight = ((DoubleImageZoomView) this.zoomView).getRightPage().getScaledHeight();
			gapX = ((DoubleImageZoomView) this.zoomView).getLeftOverflow();

			imageWidth = rightWidth / 2.0;

			rectTop = (int) (1.0F / ((DoubleImageZoomView) this.zoomView)
					.getRightScale() * rectTop);

			left = (int) (1.0F / ((DoubleImageZoomView) this.zoomView)
					.getRightScale() * left);

			// Portrait even page: when expanded, the x offset is uncoveredWidth, the shift
			// lockPageUpdates applied.
			xOffset = (!pageUpdatesLocked) ? 15.0 : this.uncoveredWidth;

		} else {
			rightWidth = ((DoubleImageZoomView) this.zoomView).getLeftPage().getScaledWidth() * 2.0F;
			imageHeight = ((DoubleImageZoomView) this.zoomView).getLeftPage().getScaledHeight();
			// Odd portrait index: left page metrics. xOffset keeps the value set above.
			gapX = ((DoubleImageZoomView) this.zoomView).getRightOverflow();
			rectTop = (int) (1.0F / ((DoubleImageZoomView) this.zoomView)
					.getLeftScale() * rectTop);

			left = (int) (1.0F / ((DoubleImageZoomView) this.zoomView)
					.getLeftScale() * left);

			imageWidth = rightWidth / 2.0;

		}

		// ensure overlay height matches with image height on screen

		int scaledHeight = (int) (viewWidth * uiScaleFactor / rightWidth * imageHeight);

		// gapX is non-zero only in the spread branches. The factor
		// rightWidth/imageHeight/(viewWidth/scaledHeight) equals uiScaleFactor apart from the int
		// rounding of scaledHeight: 2000/2800/(1000/1400) = 1.
		if (gapX != 0.0) {

			this.zoomView.getZoomModel()
					.setZoomFactor((float) (rightWidth / imageHeight / (viewWidth / scaledHeight)));

		}

		// The top of the fifth ancestor of zoomView is added to the y offset. This needs at least
		// five View ancestors.
		int parentScrollTop = ((View) this.zoomView.getParent().getParent()
				.getParent().getParent().getParent()).getTop();

		int rectYPosition = this.zoomView.getDstRect().top + parentScrollTop;

		double yOffset = ((View) this.zoomView.getParent()).getPaddingTop() + rectYPosition; 

		// Same mapping as rawXCoordinate, but scaled by rightWidth and using the rescaled left.
		double xCoordinate = Math.ceil((clickX - xOffset)
				* (rightWidth / (viewWidth * uiScaleFactor)) + left);

		// Example: clickY 700, dst top 0, padding 0, imageHeight 2800, scaledHeight 1400, rectTop
		// 0 gives 700·2 = 1400.
		double yCoordinate = Math.ceil((clickY - (this.zoomView
				.getDstRect().top - ((View) this.zoomView.getParent()).getPaddingTop()))
				* (imageHeight / (scaledHeight * 1.0)) + rectTop);

		Page pageItem;

		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			// On-screen width of one page. For a right-page tap it is added to xOffset so the
			// overlay starts at the page centre.
			pageCenterX = viewWidth * uiScaleFactor / rightWidth * imageWidth;

			Log.e("TabletJPGViewer", "###width:" + imageWidth);

			// A tap past one page width lands on the right page. Its x is made page-relative by
			// subtracting imageWidth.
			if (xCoordinate > imageWidth) {

				xCoordinate = xCoordinate - imageWidth;

				// position of direction over
				// page center

				xOffset += pageCenterX;

				pageItem = pagerView.getCurrentPage();

			} else {
				pageItem = pagerView.getDisplayPage();
			}

		} else if (pagerView.getCurrentIndex() % 2 == 0 && pagerView.getCurrentIndex() != 0) {

			pageItem = pagerView.getCurrentPage();

			int pageOffset = 0;

			// pageOffset applies only while zoomed away from the base level. It is the screen
			// width less 60, in spread units, minus half the bitmap width, plus 15.
			if (this.zoomView.getZoomModel().getZoom() != this.zoomView
					.getZoomLevel()) {

				// calculate offset if the click passes on the double
				// image

				pageOffset = (int) ((this.display.getWidth() - 60) * rightWidth / (viewWidth * uiScaleFactor))
						- this.zoomView.getBitmap().getWidth() / 2 + 15;
			}

			left += pageOffset;

			// align coordinates on screen

			double shiftedX = pageOffset + xCoordinate;
			// If the shifted x runs past one page, it is wrapped onto the next page by subtracting
			// imageWidth.
			xCoordinate = shiftedX > imageWidth ? shiftedX - imageWidth : shiftedX;

		} else {
			pageItem = pagerView.getDisplayPage();
		}

		PageLayoutInfo pl = new PageLayoutInfo(pageItem,
				xCoordinate, yCoordinate, rightWidth,
				viewWidth, imageHeight, scaledHeight, 1.0,
				uiScaleFactor, xOffset, yOffset,
				left, rectTop, pageCenterX);

		return pl;
	}

	@Override
	public final void onRefresh() {
		
		// Zooming above the base level locks page updates. Unlocking needs the zoom to be exactly
		// back at zoomLevel. A zoom that is still above the base while locked changes nothing.
		if (!pageUpdatesLocked && this.zoomView.getZoomModel().getZoom() > this.zoomView.zoomLevel) {
			lockPageUpdates();
		} else {
			if (pageUpdatesLocked && this.zoomView.getZoomModel().getZoom() == this.zoomView.zoomLevel) {
				unlockPageUpdates();
			}
		}
		
		setNavButtonsVisible(pageUpdatesLocked);
	}

	@Override
	protected final void lockPageUpdates() {
		super.lockPageUpdates();
		if (APAWlApp.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
						
			// The left padding is read before any change, so branches that keep it can restore it.
			final int oldPadding = ((View) this.zoomView.getParent()).getPaddingLeft();
						
			// current page is right of the double page view	
			if (this.zoomView.isRightPage) {
								
				this.savedPageWidth = this.zoomView.getWidth();
				
				((View) this.zoomView.getParent())
						.setLayoutParams(new LinearLayout.LayoutParams(
								this.zoomView.getWidth() + 75, this.zoomView
										.getHeight() + 6));
				
				((View) this.zoomView.getParent()).setPadding(0, 0, 0, 0);
				
				// The zoomView refills its resized parent. Both views are invalidated to redraw at
				// the new size.
				final FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.FILL_PARENT);
				
				this.zoomView.setLayoutParams(imgParams);
				this.zoomView.invalidate();
				this.pagerView.invalidate();
	
			} else {			

				// current page is last page, normal view

				if (this.zoomView.isLastPage) {

					this.savedPageWidth = this.zoomView.getWidth();

					((View) this.zoomView.getParent())
							.setLayoutParams(new LinearLayout.LayoutParams(
									this.zoomView.getWidth() + 75,
									this.zoomView.getHeight()));
					((View) this.zoomView.getParent())
							.setPadding(oldPadding, 0, 0, 0);

				final FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.FILL_PARENT);
				this.zoomView.setLayoutParams(imgParams);
				this.zoomView.invalidate();
				this.pagerView.invalidate();
				// The last landscape page does not scroll here. The short delayed task runs after
				// the new layout is applied.
				new TabletDelayedShortScrollTask(this)
						.execute((Void[]) null);

				} else {
					this.savedPageWidth = this.zoomView.getWidth();
					((View) this.zoomView.getParent())
							.setLayoutParams(new LinearLayout.LayoutParams(
									this.zoomView.getWidth() + 75, this.zoomView.getHeight() + 6));
					((View) this.zoomView.getParent())
							.setPadding(oldPadding, 0, 0, 0);

					final FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.FILL_PARENT,
							FrameLayout.LayoutParams.FILL_PARENT);
					this.zoomView.setLayoutParams(imgParams);
					this.zoomView.invalidate();
					this.pagerView.invalidate();

					// Shifts the strip 30 px. unlockPageUpdates reverses this with
					// scrollPagesBy(−30).
					scrollPagesBy(30);

				}

			}

		} else {
			final int oldPadding = ((View) this.zoomView.getParent()).getPaddingLeft();

			// current page is right of the double page view
			if (this.zoomView.isRightPage) {
								
				this.savedPageWidth = this.zoomView.getWidth();
				((View) this.zoomView.getParent())
						.setLayoutParams(new LinearLayout.LayoutParams(
								this.zoomView.getWidth() + 60, this.zoomView
										.getHeight()));
				((View) this.zoomView.getParent()).setPadding(0, 0, 0, 0);

				final FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.FILL_PARENT);
				this.zoomView.setLayoutParams(imgParams);
				this.zoomView.invalidate();
				this.pagerView.invalidate();

			} else {

				// current page is last page, normal view

				if (this.zoomView.isLastPage) {

					this.savedPageWidth = this.zoomView.getWidth();

					((View) this.zoomView.getParent())
							.setLayoutParams(new LinearLayout.LayoutParams(
									this.zoomView.getWidth() + 60,
									this.zoomView.getHeight()));
					((View) this.zoomView.getParent())
							.setPadding(oldPadding, 0, 0, 0);

					final FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.FILL_PARENT,
							FrameLayout.LayoutParams.FILL_PARENT);
					this.zoomView.setLayoutParams(imgParams);
					this.zoomView.invalidate();
					this.pagerView.invalidate();
					new TabletDelayedScrollTask(this)
							.execute((Void[]) null);

				} else {
					
					// Portrait pages that are neither right nor last keep their frame size. A
					// LEFT_PAGE type only shifts 30 px.
					if (pagerView.getPageModel().getPageType() == PageLayout.LEFT_PAGE) {

						scrollPagesBy(30);
						
						((View) this.zoomView.getParent()).setPadding(
								oldPadding, 0, 0, 0);

					} else {
						
						this.uncoveredWidth = 0;

						final Rect bounds = new Rect();
						this.zoomView.getLocalVisibleRect(bounds);

						// Example: display width 800 and visible bounds 0..600 give uncoveredWidth
						// 200, so the strip scrolls back 200 px.
						this.uncoveredWidth = APAWlApp.getDefaultDisplay()
								.getWidth()
								- (bounds.right - bounds.left);

						// Saved so scrollToPage can return to it on a NONE turn while locked.
						this.scrollX = this.pagerView.getScrollX();

						scrollPagesBy(-this.uncoveredWidth);
						this.zoomView.invalidate();
						this.pagerView.invalidate();

					}
				}
			}

		}

	}

	@Override
	protected final void unlockPageUpdates() {
		// Restores the parent frame after zooming out, mirroring each lockPageUpdates branch by
		// orientation, right page, last page and page type. It reads savedPageWidth from the last
		// lock.
		super.unlockPageUpdates();
		if (APAWlApp.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
	
			final int oldPadding = ((View) this.zoomView
					.getParent()).getPaddingLeft();

			if (this.zoomView.isRightPage) {

				((View) this.zoomView.getParent())
						.setLayoutParams(new LinearLayout.LayoutParams(
								this.savedPageWidth + 30, this.zoomView
										.getHeight()));
				((View) this.zoomView.getParent())
						.setPadding(30, 2, 0, 4);

				final FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.FILL_PARENT);

				this.zoomView.setLayoutParams(imgParams);
				this.zoomView.invalidate();

			} else {

				// current page is last page, normal view

				if (this.zoomView.isLastPage) {
					((View) this.zoomView.getParent())
							.setLayoutParams(new LinearLayout.LayoutParams(
									this.savedPageWidth + 15,
									this.zoomView.getHeight()));
					
					final FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.FILL_PARENT,
							FrameLayout.LayoutParams.FILL_PARENT);
							
					this.zoomView.setLayoutParams(imgParams);

					this.zoomView.invalidate();

				} else {
					((View) this.zoomView.getParent())
							.setLayoutParams(new LinearLayout.LayoutParams(
									this.savedPageWidth + 15,
									this.zoomView.getHeight()));
					((View) this.zoomView.getParent())
							.setPadding(oldPadding, 2, 0, 4);


					final FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.FILL_PARENT,
							FrameLayout.LayoutParams.FILL_PARENT);
					this.zoomView.setLayoutParams(imgParams);
					this.zoomView.invalidate();

					// Reverses the scrollPagesBy(30) applied when this landscape page was locked.
					scrollPagesBy(-30);
				}		
			}			
		} else {

			if (this.zoomView.isRightPage) {
				((View) this.zoomView.getParent())
						.setLayoutParams(new LinearLayout.LayoutParams(
								this.savedPageWidth, this.zoomView
										.getHeight()));
				((View) this.zoomView.getParent()).setPadding(0, 0, 0, 0);

				final FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.FILL_PARENT);
				this.zoomView.setLayoutParams(imgParams);
				this.zoomView.invalidate();

			} else {
				if (this.zoomView.isLastPage) {
					((View) this.zoomView.getParent())
							.setLayoutParams(new LinearLayout.LayoutParams(
									this.savedPageWidth + 15,
									this.zoomView.getHeight()));
					
					final FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.FILL_PARENT,
							FrameLayout.LayoutParams.FILL_PARENT);
				
					this.zoomView.setLayoutParams(imgParams);
					
					this.zoomView.invalidate();

				} else {
					
					if (pagerView.getPageModel().getPageType() == PageLayout.LEFT_PAGE) {
						// Reverses the 30 px shift applied by lock for a portrait LEFT_PAGE type.
						scrollPagesBy(-30);

					} else if (pagerView.getPageModel().getPageType() == PageLayout.RIGHT_PAGE) {
						// Reverses the scrollPagesBy(-uncoveredWidth) from lockPageUpdates.
						scrollPagesBy(this.uncoveredWidth);
						this.pagerView.invalidate();

					}
				}
			}	
		}
	}

	/**
	 * Landscape scroll position of a cell of the strip: its page view centred on the screen, at
	 * least 0. Equal slots of the strip's width would drift off the centres, since the cover's cell
	 * is wider than a pair's and the strip ends in a tail.
	 */
	private int centredScrollX(final int cell) {
		final View frame = pagerView.getPageContainer().getChildAt(cell);
		final View page = ((FrameLayout) frame).getChildAt(0);
		// Example: frame left 1000, page left 20, page width 1200, display 1280 gives 1000 + 20 +
		// (−80)/2 = 980.
		return Math.max(0, frame.getLeft() + page.getLeft() + (page.getWidth() - display.getWidth()) / 2);
	}

	/**
	 * Turns from nextPage in pageTurnDir. It updates the pager's index and lastPageIndex, shows
	 * the new pages, scrolls the strip, moves selection to the new ImageZoomView, preloads
	 * neighbours when the index changed, and syncs the gallery and nav buttons. In landscape it
	 * steps in spreads; in portrait it steps one page at a time.
	 */
	@Override
	protected final void scrollToPage(final int nextPage,
			PageTurnDirection pageTurnDir) {

		this.pageTurnDirection = pageTurnDir;

		// Width and lock state are read before super.scrollToPage, so they reflect the state on
		// entry. 60 px are subtracted while locked.
		float pageContainerWidth = this.pagerView.getPageContainer().getMeasuredWidth() - ((this.pageUpdatesLocked) ? 60 : 0);

		boolean wasFullScreen = pageUpdatesLocked;
		
		super.scrollToPage(nextPage, pageTurnDir);

 		int currentIndex;

		int scrollToX;

		if (APAWlApp.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			float usableWidth = pageContainerWidth - 7.0F;

			switch (pageTurnDir) {

			case NEXT_PAGE:
				if (nextPage + 1 < issue.getPageCount()) {
					// Beyond the cover, a spread turn advances the pager twice. From the cover
					// (page 0), it advances once, because the cover stands alone.
					if (nextPage > 0) {
						pagerView.nextPageIndex();

						currentIndex = pagerView.nextPageIndex();

						lastPageIndex = (lastPageIndex + 2);

					} else {
						currentIndex = pagerView.nextPageIndex();
						lastPageIndex = (lastPageIndex + 1);
					}

					// load next page

					pagerView.showPagesAt(
							pagerView.getPreloadedPages()[0],
							pagerView.getPreloadedPages()[1],
							currentIndex);
					pagerView.setPendingFocus(true);

				} else {
					currentIndex = nextPage;
				}

				// Page to cell: 0 → 0, 1 and 2 → 1, 3 and 4 → 2. For example, currentIndex 3
				// scrolls to centre cell 2.
				scrollToX = centredScrollX((currentIndex + 1) / 2);

				// scroll to end of the page

				if (currentIndex == issue.getPageCount() - 1) {
					scrollToX = (int) (usableWidth - this.display.getWidth());
				}
				break;

			case PREVIOUS_PAGE:
				if (pagerView.getVisiblePages() != null) {
					// Backward turns mirror forward ones. Past page 1, the pager steps back two;
					// otherwise it steps back one to reach the cover.
					if (nextPage > 1) {

						pagerView.previousPageIndex();

						currentIndex = pagerView.previousPageIndex();

						lastPageIndex = (lastPageIndex - 2);

					} else {
						currentIndex = pagerView.previousPageIndex();

						lastPageIndex = (lastPageIndex - 1);

					}
					pagerView.showPagesAt(
							pagerView.getVisiblePages()[0],
							pagerView.getVisiblePages()[1],
							currentIndex);
					pagerView.setPendingFocus(true);

				} else {
					currentIndex = nextPage;
				}

				scrollToX = centredScrollX((currentIndex + 1) / 2);

				break;

			case NONE:
				// A NONE turn re-centres the current cell, 15 px further right while locked.
				int scrollPagesByValue = pageUpdatesLocked ? 15 : 0;
				
				scrollToX = centredScrollX((nextPage + 1) / 2) + scrollPagesByValue;

				currentIndex = nextPage;
				break;

			default:
				scrollToX = 0;
				currentIndex = nextPage;
				break;
			}

			// scroll to end of the page
			if (currentIndex == issue.getPageCount() - 1) {
				// The last page scrolls to the strip's end, overriding every case above.
				scrollToX = (int) (usableWidth - this.display.getWidth());
			}

			// restore scroll position when expanded

			if (pageUpdatesLocked && pageTurnDir == PageTurnDirection.NONE) {
				scrollToX = this.scrollX;
			}

			// The page type is updated before the scroll and view switch, which read it.
			this.pagerView.getPageModel().computePageType(currentIndex);

			pagerView.scrollToPosition(scrollToX, 0);

			// find current view

			LinearLayout scrollContainer = ((LinearLayout) findViewById(R.id.scroll_view));

			FrameLayout frameLayout = null;
			// Child index is (currentIndex + 1) / 2, the same cell mapping as above. Example: 4 →
			// 2, 5 → 3.
			if (currentIndex % 2 == 0) {

				frameLayout = (FrameLayout) scrollContainer
						.getChildAt(currentIndex / 2);

			} else {

				frameLayout = (FrameLayout) scrollContainer
						.getChildAt((currentIndex / 2) + 1);
			}

			this.zoomView.setSelected(false);
			this.zoomView = ((ImageZoomView) frameLayout.getChildAt(0));

		} else {
 			// Portrait gives every page an equal slot of the container width.
 			float newPageWithSpace = pageContainerWidth
					/ issue.getPageCount();

			switch (pageTurnDir) {

			case NEXT_PAGE:
				if (nextPage + 1 < issue.getPageCount()) {

					currentIndex = this.pagerView.nextPageIndex();

					lastPageIndex++;

					// A forward turn reloads pages only when it lands on an odd index with a
					// RIGHT_PAGE type. The break skips the fallback that keeps nextPage.
					if (!(currentIndex % 2 == 0)
							&& pagerView.getPageModel().getPageType() == PageLayout.RIGHT_PAGE) {

						pagerView.showPagesAt(pagerView
								.getPreloadedPages()[0], pagerView
								.getPreloadedPages()[1], currentIndex);
						pagerView.setPendingFocus(true);

					}

					break;

				}

				currentIndex = nextPage;
				break;
				
			case PREVIOUS_PAGE:

				if (pagerView.getVisiblePages() != null) {
					currentIndex = this.pagerView.previousPageIndex();

					lastPageIndex--;

					// A backward turn reloads only when it lands on an even index with a LEFT_PAGE
					// type.
					if (currentIndex % 2 == 0 && pagerView.getPageModel().getPageType() == PageLayout.LEFT_PAGE) {

						pagerView.showPagesAt(pagerView
								.getVisiblePages()[0], pagerView
								.getVisiblePages()[1], currentIndex);
						pagerView.setPendingFocus(true);

					}
					break;

				}

				currentIndex = nextPage;
				break;

			default:
				currentIndex = nextPage;
				break;
			}

			pagerView.getPageModel().computePageType(currentIndex);

			// Example: container 12000, 24 pages gives slots of 500, so index 3 scrolls to 1485.
			// Negative results are clamped to 0.
			scrollToX = (int) (currentIndex * newPageWithSpace) - 15;

			if (scrollToX < 0) {
				scrollToX = 0;
			}

			if (currentIndex == issue.getPageCount() - 1) {
				// scroll to end of the page
				scrollToX = (int) (pageContainerWidth - this.display
						.getWidth());
			}

			// on portrait: restore scroll position when expanded

			if (pageUpdatesLocked && pageTurnDir == PageTurnDirection.NONE) {
				scrollToX = this.scrollX;
			}

			// After a turn taken while locked, 2 px per page index is added: index 10 adds 20 px.
			if (wasFullScreen) {
				switch (pageTurnDir) {
				case NEXT_PAGE:
					scrollToX += currentIndex * 2;

					break;
				case PREVIOUS_PAGE:
					scrollToX += currentIndex * 2;

					break;
				default:
					break;
				}

			}

			pagerView.scrollToPosition(scrollToX, 0);

			// find current view

			LinearLayout scrollContainer = ((LinearLayout) findViewById(R.id.scroll_view));

			FrameLayout frameLayout = null;
			if (currentIndex % 2 == 0) {

				frameLayout = (FrameLayout) scrollContainer
						.getChildAt(currentIndex / 2);
			} else {

				frameLayout = (FrameLayout) scrollContainer
						.getChildAt((currentIndex / 2) + 1);
			}

			this.zoomView.setSelected(false);

			this.zoomView = ((ImageZoomView) frameLayout.getChildAt(0));

		}
		this.zoomView.setSelected(true);

		// deselect the view of the previous page

		FrameLayout oldFrameLayout = (FrameLayout) ((LinearLayout) findViewById(R.id.scroll_view))
				.getChildAt(nextPage % 2 == 0 ? nextPage / 2 : nextPage / 2 + 1);

		ImageZoomView oldZoomView = null;

		if (oldFrameLayout != null) {
			oldZoomView = (ImageZoomView) oldFrameLayout.getChildAt(0);
		}

		if (oldZoomView != null && oldZoomView != this.zoomView) {
			oldZoomView.setSelected(false);
		}

		// Neighbours are preloaded only when the index moved, for example not on a NONE re-centre.
		if (currentIndex != nextPage) {
			preloadAdjacentPages(currentIndex, pageTurnDir);

		}

		// The gallery follows only when the index does not exceed its child count.
		if (currentIndex <= this.pageGallery.getChildCount()) {
			this.pageGallery.setSelection(currentIndex, true);
		}

		setNavButtonsVisible(pageUpdatesLocked);
	}

	/**
	 * Jumps straight to page i, typically from outside the strip. If i differs from lastPageIndex,
	 * it shows the pages, scrolls, selects the view and preloads around i. Nav buttons are always
	 * synced, except when pagerView is null, where it returns first.
	 */
	@Override
	public final void onPageChangedTo(int i, Page page) {
		super.onPageChangedTo(i, page);

		if (lastPageIndex != i) {
			int newPosition;
			
			if (pagerView == null) {
				return;
			}

			pagerView.setPendingFocus(true);

			pagerView.getCurrentPageView();

			// An even page is shown as the right half with slot index i − 1, which is −1 for the
			// cover. An odd page is shown as the left half.
			if (i % 2 == 0) {

				pagerView.showPages(null, page, i - 1, true);

				if (i > 0) {

					// select Page

					pagerView.selectPage(i);

				} else {
					pagerView.selectPage(i);

				}

			} else {

				pagerView.showPages(page, null, i, false);

				pagerView.selectPage(i);

			}

			float containerWidth = pagerView.getPageContainer().getMeasuredWidth();
			
			if (APAWlApp.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
				newPosition = centredScrollX((i + 1) / 2);
			} else {
				newPosition = (int) (containerWidth / issue.getPageCount() * i)
						- 15;
			}

			// position scrollbar at end of the pages
			if (i == issue.getPageCount() - 1) {
				// The end override runs before the clamp, so a strip narrower than the display
				// scrolls to 0.
				newPosition = (int) (containerWidth - this.display.getWidth());
			}

			if (newPosition < 0) {
				newPosition = 0;
			}

			// lastPageIndex is updated before computePageType and preloading, which both read it.
			this.lastPageIndex = i;
			
			this.pagerView.getPageModel().computePageType(this.lastPageIndex);
			
			pagerView.scrollToPosition(newPosition, 0);
			
			// select current page
			LinearLayout scrollContainer = ((LinearLayout) findViewById(R.id.scroll_view));

			FrameLayout frameLayout = null;
			if (i % 2 == 0) {

				frameLayout = (FrameLayout) scrollContainer.getChildAt((i / 2));
			} else {

				frameLayout = (FrameLayout) scrollContainer.getChildAt((i / 2) + 1);
			}

			// update layout information of new page
			this.zoomView.setSelected(false);
			this.zoomView = ((ImageZoomView) frameLayout.getChildAt(0));

			this.zoomView.setSelected(true);

			preloadAdjacentPages(this.lastPageIndex, PageTurnDirection.NONE);

		}
		setNavButtonsVisible(pageUpdatesLocked);
	}

	/**
	 * load adjacent pages on basis of current pageIndex and page turn direction
	 */

	private void preloadAdjacentPages(int pageIndex, PageTurnDirection pageTurnDir) {

		// The base is the spread index of pageIndex. Offsets run from start to |step| and each is
		// multiplied by step. PREVIOUS loads base+1, base, base−1. NEXT, or NONE not near the end,
		// loads base−1, base, base+1. NEXT near the end loads base twice. NONE near the end loads
		// only base.
		int start = -1;
		int step;

		if (pageTurnDir == PageTurnDirection.PREVIOUS_PAGE) {
			step = -1;
		} else if (pageTurnDir == PageTurnDirection.NEXT_PAGE) {
			// step is 1 only while base+1 < size−1.
			if (pageIndex / 2 + 1 < pagerView.pageViews.size() - 1) {
				step = 1;
			} else {
				step = 0;
			}
		} else if (pageIndex / 2 + 1 < pagerView.pageViews.size() - 1) {
			step = 1;
		} else {
			start = 0;
			step = 0;
		}

		// Example: with step −1, interval runs −1, 0, 1, giving offsets +1, 0, −1.
		for (int interval = start; interval <= Math.abs(step); interval++) {

			if (pageIndex > 0) {

				ImageZoomView adjacentView;

				if (pageIndex % 2 == 0) {
					adjacentView = (ImageZoomView) pagerView.pageViews
							.get(pageIndex / 2
									+ (interval * step));

				} else {
					adjacentView = (ImageZoomView) pagerView.pageViews
							.get(pageIndex / 2 + 1
									+ (interval * step));

				}

				showZoomView(adjacentView, interval == 0);

				if (interval == 0) {
					this.zoomView = adjacentView;

				}

			} else {

				// Page 0 always shows the first view as current, on every pass of the loop.
				showZoomView((ImageZoomView) pagerView.pageViews.get(0), true);

			}

		}

	}

	/**
	 * Reads how far the strip has been dragged, decides NEXT, PREVIOUS or NONE, and calls
	 * scrollToPage from the current index, which snaps the strip to the result. It does nothing
	 * while suppressScroll is set.
	 */
	@Override
	public final void updateCurrentPage() {

		if (!this.suppressScroll) {
			// get scroll position of scroll view
			float currentXPosition = pagerView.getScrollX();

			float newPageWithSpace;
			float newPosition;
			int pageNumber;

			if (APAWlApp.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {

				// The drag is counted in spread slots (integer halving: 25 pages give 13 slots) from
				// the scroll that centres the current spread, pageNumber.
				float numberOfPages = issue.getPageCount() / 2;

				// The container width is divided into pages/2 + 1 slots.
				newPageWithSpace = pagerView.getPageContainer().getMeasuredWidth() / (numberOfPages + 1.0f);

				// translate to current page
				newPosition = currentXPosition / newPageWithSpace;

				// determine page index
				if (pagerView.getCurrentIndex() % 2 == 0) {
					pageNumber = (pagerView.getCurrentIndex() / 2);
				} else {
					pageNumber = (pagerView.getCurrentIndex() / 2) + 1;
				}
				// Shifts newPosition so that the centred scroll of the current cell reads exactly
				// pageNumber. Example: slot 1000, centre 980, pageNumber 1, scroll 1200 gives 1 +
				// 220/1000 = 1.22.
				newPosition += pageNumber - centredScrollX(pageNumber) / newPageWithSpace;

			} else {

				// get page number from scroll position

				float numberOfPages = issue.getPageCount();

				// Portrait: one slot per page, and pageNumber is the page index itself.
				newPageWithSpace = pagerView.getPageContainer().getMeasuredWidth() / numberOfPages;

				// translate to current page
				newPosition = currentXPosition / newPageWithSpace;

				pageNumber = pagerView.getCurrentIndex();

			}

			Log.i("TabletJPGViewer", "Current Page: " + newPosition);

			// more than a tenth of the following page is visible
			Boolean forward = (newPosition - (int) newPosition) > .1
					&& (int) newPosition == pageNumber;

			PageTurnDirection pageTurnDir;

			if (forward) {

				pageTurnDir = PageTurnDirection.NEXT_PAGE;
			} else {

				float xPosition = newPageWithSpace
						* (int) newPosition;

				// Example: pageNumber 3 and newPosition 2.4 give 2.9 < 3, so it turns back.
				if (newPosition + 0.5 < pageNumber
						&& pageNumber != issue.getPageCount()) {

					pageTurnDir = PageTurnDirection.PREVIOUS_PAGE;
					this.scrollToPage(this.pagerView.getCurrentIndex(), pageTurnDir);
					return;

				}

				if (!(xPosition < newPosition)
						|| (int) newPosition == (int) xPosition) {

					double portion = newPosition
							- (int) newPosition;

					int direction;

					if (portion < 0.5) {

						direction = -1;

					} else if (portion == .5) {

						direction = 0;
					} else {
						direction = 1;

					}

				}

				// Anything else snaps back to the current page.
				pageTurnDir = PageTurnDirection.NONE;

			}

			this.scrollToPage(this.pagerView.getCurrentIndex(), pageTurnDir);
		}
	}

	/**
	 * Double-tap handling, limited to taps inside the page's x range. At twice the base zoom or
	 * more, it resets to the base and unlocks. Otherwise it zooms by getDoubleTapZoom at the tap,
	 * locks and notifies observers to redraw. Focus is normalised to the pager size: x 400 of
	 * width 800 gives 0.5.
	 */
	@Override
	public final void onScaleChanged(float mFocusX, float mFocusY) {
		if (isInsidePageX(mFocusX)) {

			if (zoomController.getZoomModel().getZoom() >= this.zoomView.zoomLevel * 2.0F) {

				applyZoomState(zoomController,
						this.zoomView.zoomLevel,
						this.zoomView.initialPanX,
						this.zoomView.initialPanY);

				if (pageUpdatesLocked) {
					unlockPageUpdates();
				}

			} else {

				float zoom = APAWlApp.getDoubleTapZoom();

				if (APAWlApp.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {

					zoomController.zoomAndPan(zoom, mFocusX
							/ this.pagerView.getWidth(), mFocusY
							/ this.pagerView.getHeight(), PageLayout.DOUBLE_PAGE);

				} else {

					// apply zoom on right, left or middle

					if (lastPageIndex == 0) {
						// In portrait, the cover zooms as a double page, the last page as a single
						// page with no type, and other pages offset by the current page type.
						zoomController.zoomAtDoublePage(zoom, mFocusX
								/ this.pagerView.getWidth(), mFocusY
								/ this.pagerView.getHeight());

					} else if (lastPageIndex == issue.getPageCount() - 1) {

						zoomController.zoomAtPage(zoom, mFocusX
								/ this.pagerView.getWidth(), mFocusY
								/ this.pagerView.getHeight(), null);

					} else {
						zoomController.zoomAtPageOffset(zoom, mFocusX
								/ this.pagerView.getWidth(), mFocusY
								/ this.pagerView.getHeight(), this.pagerView.getPageModel()
										.getPageType());
					}

				}

				if (!pageUpdatesLocked) {

					lockPageUpdates();

				}

				zoomController.getZoomModel().notifyObservers();

			}

			setNavButtonsVisible(pageUpdatesLocked);
		}

	}

	@Override
	public final void zoomAt(float value, PointF position, View view) {

		if (APAWlApp.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			if (isInsidePageX(position.x)) {
				// Maps a pinch value to a factor: 0 gives 1, 0.5 gives about 4.47 and −0.5 about
				// 0.22. In landscape it applies only inside the page's x range.
				float mult = (float) Math.pow(20.0, value);

				zoomController.zoomAt(mult,
						position.x / view.getWidth(), position.y
								/ view.getHeight());

			}
		} else {
			float mult = (float) Math.pow(20.0, value);

			// Portrait always zooms, centred on the page for the current page type.
			zoomController.zoomAtPageCentered(mult,
					position.x / view.getWidth(), position.y / view.getHeight(),
					pagerView.getPageModel().getPageType());
		}

	}
}
