/*
 * Builds the smartphone viewer screen around a page view: the navigation buttons go into the page
 * view, the base layout is set, and the page view is placed in the page_viewer frame and stored as
 * the pager. In portrait on smartphones or seven-inch tablets the title image is hidden when the
 * toolbar is crowded.
 */
package at.apa.pdfwlclient;

import android.content.res.Configuration;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import at.apa.pdfwlclient.views.SinglePageScrollView;
import at.apa.pdfwlclient.wiblatt.R;

final class ViewAttachRunnable implements Runnable
{
  final SmartphoneJPGViewerActivity activity;
  final SinglePageScrollView pageView;
  ViewAttachRunnable(SmartphoneJPGViewerActivity activity, SinglePageScrollView pageView)
  {
    this.activity = activity;
    this.pageView = pageView;
  }
  @Override
  public final void run()
  {
    pageView.addView(activity.navButtonContainer);
    // setContentView must come before the findViewById calls below, since the ids it looks up live
    // in this layout.
    activity.setContentView(R.layout.jpg_viewer_base_layout);
    activity.findViewById(R.id.btnSearchInIssue).setOnClickListener(new SearchInIssueClickListener(this));
    FrameLayout layout = (FrameLayout)activity.findViewById(R.id.page_viewer);
    // Index 0 puts the page view beneath the frame's other children, and it fills the frame in
    // both directions.
    layout.addView(pageView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
    activity.pagerView = pageView;
    // hide the title image in portrait on small screens when several toolbar buttons are shown
    if ((APAWlApp.viewerShowsWebsiteButton() && APAWlApp.viewerShowsHelpButton() ||
        APAWlApp.viewerShowsWebsiteButton() && APAWlApp.viewerShowsChapterButton() ||
        APAWlApp.viewerShowsHelpButton() && activity.findViewById(R.id.btnSearchInIssue).getVisibility() == 0 ) && (APAWlApp.isSmartphone() || APAWlApp.isSevenInchTablet()) && APAWlApp.getOrientation() == Configuration.ORIENTATION_PORTRAIT)
    {
      // The condition holds for website with help, website with chapter, or help with a visible
      // search button (getVisibility() == 0 is View.VISIBLE); help with chapter alone does not
      // hide the image.
      activity.navigationIcon = (ImageView)activity.findViewById(R.id.jpgviewer_title_image);
      activity.navigationIcon.setVisibility(View.GONE);
    }
  }
}
