/*
 * Reloads the issue list of the MyIssuesActivity and forces its grid to redraw every view. An
 * exception is logged rather than thrown, so it does not escape to the thread running this task.
 */
package at.apa.pdfwlclient.shelf;

import android.util.Log;

final class IssueListRefreshRunnable implements Runnable {
    final MyIssuesActivity activity;

     IssueListRefreshRunnable(MyIssuesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            activity.refreshIssues();
            activity.shelfGrid.invalidateViews();
        } catch (Exception e) {
            Log.e(MyIssuesActivity.logTag, "Updating GUI failed.", e);
        }
    }
}
