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
        activity.editButton.setVisibility(8);
        activity.kioskButton.setVisibility(8);
        activity.myIssuesButton.setVisibility(8);
        activity.okButton.setVisibility(0);
    }
}
