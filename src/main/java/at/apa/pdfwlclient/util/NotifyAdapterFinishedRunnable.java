/*
 * ImageDownloadTask posts this to the UI thread after its last item, for a final adapter refresh.
 */
package at.apa.pdfwlclient.util;

final class NotifyAdapterFinishedRunnable implements Runnable {

  final ImageDownloadTask outer;

  NotifyAdapterFinishedRunnable(ImageDownloadTask imagedownloadtask) {
    outer = imagedownloadtask;
  }

  @Override
  public final void run() {
    outer.adapter.notifyDataSetChanged();
  }
}
