/*
 * Enters edit mode on the issue list. It sets editMode and redraws the adapter so items pick up
 * the flag. It hides the edit and navigation buttons so only the OK button remains for leaving the
 * mode.
 */
package at.apa.pdfwlclient.shelf;

import android.view.View;

final class EditModeOnClickListener implements View.OnClickListener {
    final MyIssuesActivity activity;

     EditModeOnClickListener(MyIssuesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.editMode = true;
        activity.adapter.notifyDataSetChanged();
        activity.editButton.setVisibility(View.GONE);
        activity.kioskButton.setVisibility(View.GONE);
        activity.myIssuesButton.setVisibility(View.GONE);
        activity.okButton.setVisibility(View.VISIBLE);
    }
}
