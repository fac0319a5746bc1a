/*
 * Defers a page scroll of the tablet viewer. doInBackground sleeps on a worker thread and returns
 * null, and onPostExecute then triggers the scroll and ignores that result.
 */
package at.apa.pdfwlclient;

import android.os.AsyncTask;

/**
 * Tablet counterpart of DelayedScrollTask: after 100 ms off the UI thread, it scrolls by 60.
 */
final class TabletDelayedScrollTask extends AsyncTask
{
  final TabletJPGViewerActivity activity;
  TabletDelayedScrollTask(TabletJPGViewerActivity activity)
  {
    super();
    this.activity = activity;
  }
  @Override
  public final Object doInBackground(Object[] paramArrayOfParams)
  {
    return sleepBriefly();
  }
  @Override
  public final void onPostExecute(Object paramObject)
  {
    // onPostExecute runs on the UI thread, where the views may be scrolled.
    activity.scrollPagesBy(60);
  }
  /**
   * The interrupt is swallowed, so an interrupted sleep only shortens the delay.
   */
  private static Void sleepBriefly()
  {
    try
    {
      Thread.sleep(100L);
    }
    catch (InterruptedException localInterruptedException)
    {
    }
    return null;
  }
}
