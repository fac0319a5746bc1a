package at.apa.pdfwlclient.util;

import android.app.Activity;
import android.widget.BaseAdapter;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.adapter.DownloadEntry;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Vector;

/**
 * Downloads the title and caption URLs of each entry into the cache directory. Each file is named
 * by the SHA-1 hex of its URL.
 */
public final class ImageDownloadTask implements Runnable {

  private final Activity activity;
  final BaseAdapter adapter;
  private final Vector items;

  public ImageDownloadTask(Activity activity, BaseAdapter adapter, Vector items) {
    this.activity = activity;
    this.adapter = adapter;
    this.items = items;
  }

  @Override
  public final void run() {
    int i = 0;
    do {
      if (i < items.size()) {
        downloadItem((DownloadEntry) items.get(i));
        // A refresh is posted after items 0, 4, 8 and so on. The final refresh after the loop
        // covers the remaining items.
        if (i % 4 == 0) {
          activity.runOnUiThread(new NotifyAdapterRunnable(this));
        }
      } else {
        break;
      }
      i++;
    } while (true);
    activity.runOnUiThread(new NotifyAdapterFinishedRunnable(this));
  }

  public final void downloadItem(DownloadEntry downloadentry) {
    downloadFile(downloadentry.getTitle(), false);
    downloadFile(downloadentry.getCaption(), true);
  }

  /**
   * With forceReload true the file is fetched even if it is already cached. Titles reuse an existing
   * file, captions are always fetched again. A null URL does nothing, and a failed download is
   * dropped without an error.
   */
  private static void downloadFile(String url, boolean forceReload) {
    InputStream inputstream = null;
    OutputStream outputStream = null;
    File cacheFile = null;
    if (url != null) {
      try {
        File cacheDir = APAWlApp.getDefaultCacheDirectory();
        cacheFile = new File(cacheDir, FileUtils.sha1Hex(url));
        if (cacheFile.exists() && !forceReload) {
          inputstream = null;
        } else {
          inputstream = new URL(url).openStream();
          outputStream = new BufferedOutputStream(new FileOutputStream(cacheFile));
          FileUtils.copyStream(inputstream, outputStream);
        }
      } catch (Exception e) {
        // a failed download is skipped; a file it began to write is removed, so it is fetched again
        if (outputStream != null) {
          cacheFile.delete();
        }
      } finally {
        // Both streams are closed whether the copy succeeded or not.
        if (inputstream != null) {
          try {
            inputstream.close();
          } catch (Exception ex) {
            //ignore
          }
        }

        if (outputStream != null) {
          try {
            outputStream.close();
          } catch (Exception ex) {
            //ignore
          }
        }
      }
    }

  }

}
