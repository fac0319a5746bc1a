/*
 * Differs from TabletDelayedScrollTask only in distance. After the sleep on the worker thread,
 * onPostExecute scrolls on the UI thread by 30 instead of 60.
 */
package at.apa.pdfwlclient;

import android.os.AsyncTask;

/**
 * Same 100 ms delay as the other tasks, but afterwards it scrolls the tablet pages by 30.
 */
final class TabletDelayedShortScrollTask extends AsyncTask
{
  final TabletJPGViewerActivity activity;
  TabletDelayedShortScrollTask(TabletJPGViewerActivity activity)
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
    // The null result of doInBackground is ignored; only the end of the delay matters.
    activity.scrollPagesBy(30);
  }
  private static Void sleepBriefly()
  {
    try
    {
      // An interrupt ends the sleep early, and the scroll still happens.
      Thread.sleep(100L);
    }
    catch (InterruptedException localInterruptedException)
    {
    }
    return null;
  }
}
