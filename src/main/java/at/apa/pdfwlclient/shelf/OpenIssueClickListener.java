/*
 * Handles taps on the shelf grid. It reads the DownloadEntry at the tapped position and acts only
 * when isAvailable returns false. A downloaded issue is opened through MyIssuesActivity.openIssue.
 * Otherwise the viewer matching the app's viewer type is started. In either case an analytics
 * event named by an app property is logged afterwards.
 */
package at.apa.pdfwlclient.shelf;

import android.view.View;
import android.widget.AdapterView;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.SmartphoneJPGViewerActivity;
import at.apa.pdfwlclient.TabletJPGViewerActivity;
import at.apa.pdfwlclient.ViewerType;
import at.apa.pdfwlclient.adapter.DownloadEntry;
import at.apa.pdfwlclient.util.FlurryAnalytics;

final class OpenIssueClickListener implements AdapterView.OnItemClickListener {
    final MyIssuesActivity activity;

     OpenIssueClickListener(MyIssuesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View issueView, int pos, long id) {
        final DownloadEntry issue = (DownloadEntry) activity.shelfGrid.getItemAtPosition(pos);
        if (!issue.isAvailable()) {
            // Carries only the tapped view, no dialog, 0 bytes and position -1. Only the
            // downloaded branch uses it.
            final IssueRequest request = new IssueRequest(issue.getFileId(), new View[]{issueView}, null, 0, -1);
            if (issue.getDownloaded()) {
                activity.openIssue(request);
            } else if (APAWlApp.getViewerType() == ViewerType.SMARTPHONE_VIEWER) {
                SmartphoneJPGViewerActivity.startViewer(activity, issue.getFileId(), -1);
            } else {
                TabletJPGViewerActivity.startAtIssue(activity, issue.getFileId(), -1);
            }
            FlurryAnalytics.logEvent(APAWlApp.getPropertyWithDefault("FLURRY_EV_AdvertismentShownOnStart", null));
        }
    }
}
