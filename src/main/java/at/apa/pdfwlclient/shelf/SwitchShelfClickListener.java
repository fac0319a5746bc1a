/*
 * Switches from the my-issues list to the main shelf. It finishes the current activity, logs the
 * content-switch analytics event, and starts ShelfActivity with the finishing activity as context.
 */
package at.apa.pdfwlclient.shelf;

import android.view.View;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.util.FlurryAnalytics;

final class SwitchShelfClickListener implements View.OnClickListener {
    final MyIssuesActivity activity;

     SwitchShelfClickListener(MyIssuesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
        FlurryAnalytics.logEvent(APAWlApp.getPropertyWithDefault("FLURRY_EV_SwitchedContentInShelf", null));
        ShelfActivity.start(activity);
    }
}
