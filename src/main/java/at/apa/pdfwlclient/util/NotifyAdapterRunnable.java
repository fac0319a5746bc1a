/*
 * ImageDownloadTask posts this after items 0, 4, 8 and so on, to refresh the adapter.
 */
package at.apa.pdfwlclient.util;

final class NotifyAdapterRunnable implements Runnable {

  final ImageDownloadTask outer;

  NotifyAdapterRunnable(ImageDownloadTask imagedownloadtask) {
    outer = imagedownloadtask;
  }

  @Override
  public final void run() {
    outer.adapter.notifyDataSetChanged();
  }
}
