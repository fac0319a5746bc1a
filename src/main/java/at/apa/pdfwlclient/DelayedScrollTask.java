/*
 * Defers a page scroll of the smartphone viewer until after a short pause without blocking the UI
 * thread. doInBackground always returns null, and onPostExecute ignores that result; only the end
 * of the delay matters.
 */
package at.apa.pdfwlclient;

import android.os.AsyncTask;

/**
 * Waits 100 ms off the UI thread, then scrolls the smartphone viewer pages by 60.
 */
final class DelayedScrollTask extends AsyncTask
{
  final SmartphoneJPGViewerActivity activity;
  DelayedScrollTask(SmartphoneJPGViewerActivity activity)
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
    // onPostExecute runs on the UI thread, so the views may be scrolled here.
    activity.scrollPagesBy(60);
  }
  private static Void sleepBriefly()
  {
    try
    {
      // An interrupt ends the wait early, and the scroll still runs.
      Thread.sleep(100L);
    }
    catch (InterruptedException e)
    {
    }
    return null;
  }
}
