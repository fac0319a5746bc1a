/*
 * Runs on the thread that created it and passes messages with code 1, the log lines from
 * LogcatListener, to the activity; other codes get the default handling.
 */
package at.apa.pdfwlclient.util;

import android.os.Handler;
import android.os.Message;

final class LogcatHandler extends Handler {

  final LogcatActivity activity;

  LogcatHandler(LogcatActivity logcatactivity) {
    activity = logcatactivity;
  }

  @Override
  public final void handleMessage(Message message) {
    switch (message.what) {
      case 1:
        activity.handleLogMessage(message);
        break;

      default:
        super.handleMessage(message);
        break;
    }
  }
}
