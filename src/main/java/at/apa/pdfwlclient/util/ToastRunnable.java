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
    // 1 is Toast.LENGTH_LONG.
    Toast.makeText(outer.activity, message, 1).show();
  }
}
