/*
 * Click handler for one issue's delete button. It logs the analytics event named by the
 * FLURRY_EV_MyIssueDeleted property. It then has the shelf adapter start its delete task for the
 * issue captured when the listener was built.
 */
package at.apa.pdfwlclient.shelf;

import android.view.View;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.adapter.DownloadEntry;
import at.apa.pdfwlclient.util.FlurryAnalytics;

final class IssueDeleteClickListener implements View.OnClickListener {
    final DownloadEntry issue;
    final ShelfAdapter adapter;

     IssueDeleteClickListener(ShelfAdapter adapter, DownloadEntry issue) {
        this.adapter = adapter;
        this.issue = issue;
    }

    @Override
    public final void onClick(View v) {
    	FlurryAnalytics.logEvent(APAWlApp.getPropertyWithDefault("FLURRY_EV_MyIssueDeleted", null));
        adapter.startDeleteTask(this.issue);
    }
}
