/*
 * If autoScroll is set, scrolls so the log view's bottom edge meets the scroll view's bottom edge;
 * otherwise does nothing.
 */
package at.apa.pdfwlclient.util;

final class ScrollRunnable implements Runnable {

  final LogcatActivity activity;
  final boolean autoScroll;

  ScrollRunnable(LogcatActivity logcatactivity, boolean flag) {
    activity = logcatactivity;
    autoScroll = flag;
  }

  @Override
  public final void run() {
    if (autoScroll) {
      activity.scrollView.scrollTo(0, activity.logView.getBottom() - activity.scrollView.getHeight());
    }

  }
}
