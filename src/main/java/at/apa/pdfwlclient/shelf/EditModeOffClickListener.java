/*
 * Leaves edit mode on the issue list. It clears editMode, redraws the adapter so the items follow
 * the flag, and swaps the OK button back for the edit, kiosk and my-issues buttons.
 */
package at.apa.pdfwlclient.shelf;

import android.view.View;

final class EditModeOffClickListener implements View.OnClickListener {
    final MyIssuesActivity activity;

     EditModeOffClickListener(MyIssuesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.editMode = false;
        activity.adapter.notifyDataSetChanged();
        activity.okButton.setVisibility(View.GONE);
        activity.editButton.setVisibility(View.VISIBLE);
        activity.kioskButton.setVisibility(View.VISIBLE);
        activity.myIssuesButton.setVisibility(View.VISIBLE);
        // With no issues (issueCount 0), the edit button shown just above is hidden again.
        if (activity.issueCount == 0) {
            activity.editButton.setVisibility(View.GONE);
        } else {
            activity.editButton.setVisibility(View.VISIBLE);
        }
    }
}
