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
        activity.okButton.setVisibility(8);
        activity.editButton.setVisibility(0);
        activity.kioskButton.setVisibility(0);
        activity.myIssuesButton.setVisibility(0);
        if (activity.issueCount == 0) {
            activity.editButton.setVisibility(8);
        } else {
            activity.editButton.setVisibility(0);
        }
    }
}
