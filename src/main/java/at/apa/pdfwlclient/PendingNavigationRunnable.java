/*
 * Runs when the smartphone viewer is ready: it closes the waiting dialog, selects a pending page
 * and, for a start from a bookmark or search, shows the article and clears the start flags in the
 * activity and its intent.
 */
package at.apa.pdfwlclient;

import at.apa.pdfwlclient.model.PageGroup;

final class PendingNavigationRunnable implements Runnable
{
  final SmartphoneJPGViewerActivity activity;
  PendingNavigationRunnable(SmartphoneJPGViewerActivity activity)
  {
    this.activity = activity;
  }
  @Override
  public final void run()
  {
    // Order matters: a pending page id is applied first, then a bookmark or search start shows
    // its article over that page.
    activity.waitingDialog.dismiss();
    // -1 means no page was requested.
    if (activity.goToPage != -1L)
    {
      activity.selectPageByUniqueId(activity.goToPage);
    }
    if (activity.startFromBookmark)
    {
      // The key must be present in bookmarkMap, since getChapter is called on the result next.
      BaseJPGViewerActivity.currentNewsItem = (PageGroup)BookmarkActivity.bookmarkMap.get(activity.newsItemId);
      String caption = "### " + BaseJPGViewerActivity.currentNewsItem.getChapter();
      activity.showNewsItem(BaseJPGViewerActivity.currentNewsItem);
      // Clearing the flag and writing it, with GO_TO_PAGE as -1, back into the intent stops later
      // reads of that intent from repeating the jump.
      activity.startFromBookmark = false;
      activity.getIntent().putExtra("START_HTML_VIEWER_FROM_BOOKMARK", activity.startFromBookmark);
      activity.getIntent().putExtra("GO_TO_PAGE", -1);
    }
    if (activity.startFromSearch)
    {
      // The search case shows the currentNewsItem already set elsewhere instead of looking one up.
      String caption = "### " + BaseJPGViewerActivity.currentNewsItem.getChapter();
      activity.showNewsItem(BaseJPGViewerActivity.currentNewsItem);
      activity.startFromSearch = false;
      activity.getIntent().putExtra("START_HTML_VIEWER_FROM_SEARCH", activity.startFromSearch);
      activity.getIntent().putExtra("GO_TO_PAGE", -1);
    }
  }
}
