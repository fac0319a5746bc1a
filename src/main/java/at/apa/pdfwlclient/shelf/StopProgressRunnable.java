/*
 * Ends the progress display for one issue. When downloading is true, each progress holder for the
 * issue hides its progress; otherwise it recomputes its visibility. The refreshTask is then
 * scheduled 250 ms later, and the holders are dropped from activeIssueViews. When no holder
 * matches, nothing is done, not even the refresh. Exceptions are logged instead of thrown.
 */
package at.apa.pdfwlclient.shelf;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

final class StopProgressRunnable implements Runnable {
    final BaseShelfActivity activity;
    final boolean downloading;
    final long issueId;

     StopProgressRunnable(BaseShelfActivity activity, long issueId, boolean downloading) {
        this.activity = activity;
        this.issueId = issueId;
        this.downloading = downloading;
    }

    @Override
    public final void run() {
        try {
            ArrayList<IssueProgressHolder> progressHolders = activity.filterByIssueId(this.issueId);
            if (!(progressHolders == null || progressHolders.size() <= 0)) {
                Iterator iterator = progressHolders.iterator();
                while (iterator.hasNext()) {
                    IssueProgressHolder holder = (IssueProgressHolder) iterator.next();
                    if (this.downloading) {
                        holder.hideProgress();
                    } else {
                        holder.updateProgressVisibility();
                    }
                }
                activity.handler.postDelayed(activity.refreshTask, 250);
                // Removal happens after the loop, so iteration never runs over a list that is
                // being changed.
                activity.activeIssueViews.removeAll(progressHolders);
            }
        } catch (Exception e) {
            Log.e(BaseShelfActivity.logTag, "Stopping Download Progress Indicator failed. ", e);
        }
    }
}
