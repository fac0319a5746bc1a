/*
 * Dialog button handler that opens the my-issues screen through MyIssuesActivity.start, which
 * records this ShelfActivity, and then dismisses the dialog.
 */
package at.apa.pdfwlclient.shelf;

import android.content.DialogInterface;

final class OpenMyIssuesAndDismissListener implements
        DialogInterface.OnClickListener {

    final ShelfActivity activity;

    OpenMyIssuesAndDismissListener(final ShelfActivity activity) {

        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        MyIssuesActivity.start(activity);
        dialog.dismiss();
    }

}
