/*
 * Click handler for an issue's lock button. It logs an analytics event, then toggles the issue's
 * lock state through the shelf adapter. After that it updates the lock icon and the delete
 * button's visibility. The toggle must come first, because both view updates read the issue's new
 * state.
 */
package at.apa.pdfwlclient.shelf;

import android.view.View;
import android.widget.ImageButton;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.adapter.DownloadEntry;
import at.apa.pdfwlclient.util.FlurryAnalytics;

final class IssueProtectClickListener implements View.OnClickListener {
    final DownloadEntry issue;
    final ImageButton button;
    final ShelfAdapter owner;
    final ImageButton actionButton;

     IssueProtectClickListener(ShelfAdapter owner, DownloadEntry issue, ImageButton button, ImageButton actionButton) {
        this.owner = owner;
        this.issue = issue;
        this.button = button;
        this.actionButton = actionButton;
    }

    @Override
    public final void onClick(View v) {
    	FlurryAnalytics.logEvent(APAWlApp.getPropertyWithDefault("FLURRY_EV_MyIssueProtected", null));
        owner.toggleIssueLock(this.issue);
        owner.setLockButtonIcon(this.issue, this.button);
        owner.setDeleteButtonVisibility(this.issue, this.actionButton);
    }
}
