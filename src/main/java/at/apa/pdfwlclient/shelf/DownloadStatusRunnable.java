/*
 * Applies one download progress report (an Issue2) to the shelf UI. It writes the loaded byte
 * count into every grid entry and every progress holder whose id matches the report. When the
 * loaded bytes reach the zip total, it reports the issue as ready, clears the downloaded flag on
 * the matching entries and schedules the activity's refreshTask 250 ms later. Any exception is
 * logged here, so it never reaches the thread that runs this.
 */
package at.apa.pdfwlclient.shelf;

import android.util.Log;

import at.apa.pdfwlclient.adapter.DownloadEntry;
import at.apa.pdfwlclient.model.Issue2;

import java.util.ArrayList;
import java.util.Iterator;

final class DownloadStatusRunnable implements Runnable {
    final BaseShelfActivity activity;
    final Issue2 status;

    DownloadStatusRunnable(BaseShelfActivity activity, Issue2 status) {
        this.activity = activity;
        this.status = status;
    }

    @Override
    public final void run() {
        int i = 0;
        try {
            // Entries are matched by file id, so several grid cells showing the same issue all
            // receive the count.
            for (int i2 = 0; i2 < activity.shelfGrid.getAdapter().getCount(); i2++) {
                DownloadEntry entry = (DownloadEntry) activity.shelfGrid.getAdapter().getItem(i2);
                if (entry != null) {
                    if (entry.getFileId() == status.getId()) {
                        entry.setLoadedBytes(status.getBytesLoaded());
                    }
                }
            }
            ArrayList<IssueProgressHolder> progressViews = activity.filterByIssueId(status.getId());
            if (!(progressViews == null || progressViews.size() <= 0)) {
                Iterator iterator = progressViews.iterator();
                while (iterator.hasNext()) {
                    ((IssueProgressHolder) iterator.next()).setProgress(status.getBytesLoaded());
                }
            }
            // The test uses >=. For example, 1000 loaded bytes of a 1000-byte zip counts as done,
            // and so does any overshoot.
            if (status.getBytesLoaded() >= status.getZipBytesTotal()) {
                activity.onIssueReady(status.getId(), true);
                while (i < activity.shelfGrid.getAdapter().getCount()) {
                    DownloadEntry entry = (DownloadEntry) activity.shelfGrid.getAdapter().getItem(i);
                    if (entry != null) {
                        if (entry.getFileId() == status.getId()) {
                            entry.setDownloaded(false);
                        }
                    }
                    i++;
                }
                activity.handler.postDelayed(activity.refreshTask, 250);
            }
        } catch (Exception e) {
            Log.e(BaseShelfActivity.logTag, "Updating Status failed. ", e);
        }
    }
}
