/*
 * Runs once the tablet viewer is ready after an orientation change: it closes the waiting dialog,
 * jumps to a pending page, and, when the viewer was opened from a bookmark or a search, shows that
 * article. It then clears the start flags in both the activity and its intent so the same start is
 * not replayed.
 */
package at.apa.pdfwlclient;

import at.apa.pdfwlclient.model.PageGroup;

final class OrientationChangeRunnable implements Runnable
{
  final TabletJPGViewerActivity activity;
  OrientationChangeRunnable(TabletJPGViewerActivity activity)
  {
    this.activity = activity;
  }
  @Override
  public final void run()
  {
    // The pending page id goes first. A bookmark or search start then shows its article.
    activity.waitingDialog.dismiss();
    String msg = "##### OrientationChange ### goToPageUniqueId : " + activity.goToPage;
    // -1 means no page was requested.
    if (activity.goToPage != -1L)
    {
      activity.selectPageByUniqueId(activity.goToPage);
    }
    if (activity.startFromBookmark)
    {
      // newsItemId keys bookmarkMap, and that entry becomes the shared current news item.
      BaseJPGViewerActivity.currentNewsItem = (PageGroup)BookmarkActivity.bookmarkMap.get(activity.newsItemId);
      activity.showNewsItem(BaseJPGViewerActivity.currentNewsItem);
      // The flag is reset and written back into the intent, with GO_TO_PAGE set to -1, so later
      // reads of this intent see no pending bookmark start or page.
      activity.startFromBookmark = false;
      activity.getIntent().putExtra("START_HTML_VIEWER_FROM_BOOKMARK", activity.startFromBookmark);
      activity.getIntent().putExtra("GO_TO_PAGE", -1);
    }
    if (activity.startFromSearch)
    {
      // Unlike the bookmark case, this uses whatever currentNewsItem already holds; it is not
      // looked up here.
      String caption = "### " + BaseJPGViewerActivity.currentNewsItem.getChapter();
      activity.showNewsItem(BaseJPGViewerActivity.currentNewsItem);
      activity.startFromSearch = false;
      activity.getIntent().putExtra("START_HTML_VIEWER_FROM_SEARCH", activity.startFromSearch);
      activity.getIntent().putExtra("GO_TO_PAGE", -1);
    }
  }
}
