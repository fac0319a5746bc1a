/*
 * Opens the page viewer for one issue. It picks the smartphone or the tablet viewer by the app's
 * configured viewer type, then dismisses the activity's dialog if there is one. An exception from
 * starting the viewer is logged, so it does not escape to the thread running this task.
 */
package at.apa.pdfwlclient.shelf;

import android.util.Log;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.SmartphoneJPGViewerActivity;
import at.apa.pdfwlclient.TabletJPGViewerActivity;
import at.apa.pdfwlclient.ViewerType;

final class OpenViewerRunnable implements Runnable {
    final long issueId;
    final BaseShelfActivity activity;

     OpenViewerRunnable(BaseShelfActivity activity, long issueId) {
        this.activity = activity;
        this.issueId = issueId;
    }

    @Override
    public final void run() {
        try {
            if (APAWlApp.getViewerType() == ViewerType.SMARTPHONE_VIEWER) {
                SmartphoneJPGViewerActivity.startViewer(activity, this.issueId, -1);
            } else {
                TabletJPGViewerActivity.startAtIssue(activity, this.issueId, -1);
            }
            if (activity.dialog != null) {
                activity.dialog.dismiss();
            }
        } catch (Exception e) {
            Log.e(BaseShelfActivity.logTag, "Updating GUI failed.", e);
        }
    }
}
