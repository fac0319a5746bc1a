/*
 * Dialog button handler that starts MyIssuesActivity with a plain Intent from the base context.
 * Unlike MyIssuesActivity.start, it sets no animation flag and does not record the ShelfActivity.
 */
package at.apa.pdfwlclient.shelf;

import android.content.DialogInterface;
import android.content.Intent;

final class OpenMyIssuesDialogListener implements
        DialogInterface.OnClickListener {
    final ShelfActivity activity;

    OpenMyIssuesDialogListener(final ShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i) {

        final Intent myissuesintent = new Intent(activity.getBaseContext(), MyIssuesActivity.class);

        activity.startActivity(myissuesintent);

    }
}
