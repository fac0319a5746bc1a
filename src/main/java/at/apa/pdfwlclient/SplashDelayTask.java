/*
 * Waits a given number of seconds on a background thread, then on the main thread starts the next
 * activity unless the start screen's billingReady flag is set.
 */
package at.apa.pdfwlclient;

import android.os.AsyncTask;

final class SplashDelayTask extends AsyncTask
{
  final StartScreen screen;
  final float delaySeconds;
  SplashDelayTask(StartScreen screen, float delaySeconds)
  {
    super();
    this.screen = screen;
    this.delaySeconds = delaySeconds;
  }
  @Override
  public final Object doInBackground(Object[] params)
  {
    return sleepSeconds();
  }
  @Override
  public final void onPostExecute(Object result)
  {
    // Locks on the screen so the flag check and the start happen as one step against other code
    // synchronized on it.
    synchronized (screen)
    {
      if (!screen.billingReady)
      {
        screen.startNextActivity();
      }
    }
  }
  private Void sleepSeconds()
  {
    try
    {
      // For example 1.5 seconds becomes a 1500 ms sleep; an interrupt ends the wait early without
      // error.
      Thread.sleep((long) (delaySeconds * 1000.0F));
    }
    catch (InterruptedException e)
    {
    }
    return null;
  }
}
