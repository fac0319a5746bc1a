/*
 * Connects the logcat reader thread to the activity. Each line goes into a code 1 message on the
 * activity's handler, and each error becomes a toast posted to the UI thread.
 */
package at.apa.pdfwlclient.util;

import android.os.Message;

final class LogcatListener extends LogcatThread {

  final LogcatActivity activity;

  LogcatListener(LogcatActivity logcatactivity) {
    activity = logcatactivity;
  }

  @Override
  public final void onError(String s) {
    activity.runOnUiThread(new ToastRunnable(this, s));
  }

  @Override
  public final void onLine(String s) {
    Message message = activity.handler.obtainMessage(1);
    message.obj = s;
    activity.handler.sendMessage(message);
  }

}
