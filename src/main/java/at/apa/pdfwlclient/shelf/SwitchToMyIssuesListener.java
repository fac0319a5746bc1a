/*
 * Click handler for the my-issues toggle. It logs an analytics event whose name comes from an app
 * property defaulting to null, then opens the screen through MyIssuesActivity.start.
 */
package at.apa.pdfwlclient.shelf;

import android.view.View;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.util.FlurryAnalytics;

final class SwitchToMyIssuesListener implements View.OnClickListener {
    final ShelfActivity activity;

    SwitchToMyIssuesListener(final ShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {

        FlurryAnalytics.logEvent(APAWlApp.getPropertyWithDefault("FLURRY_EV_SwitchedContentInShelf", null));

        MyIssuesActivity.start(activity);
    }
}
