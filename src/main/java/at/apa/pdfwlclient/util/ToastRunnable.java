/*
 * Shows the error text as a long toast in the listener's activity; LogcatListener posts it to the
 * UI thread.
 */
package at.apa.pdfwlclient.util;

import android.widget.Toast;

final class ToastRunnable implements Runnable {

  final String message;
  final LogcatListener outer;

  ToastRunnable(LogcatListener logcatlistener, String s) {
    outer = logcatlistener;
    message = s;
  }

  @Override
  public final void run() {
    Toast.makeText(outer.activity, message, Toast.LENGTH_LONG).show();
  }
}
