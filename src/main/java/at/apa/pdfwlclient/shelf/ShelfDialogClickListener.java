/*
 * Dialog button listener that asks the shelf activity to download the issue request given at
 * construction; the dialog and the button index are not read.
 */
package at.apa.pdfwlclient.shelf;

import android.content.DialogInterface;

final class ShelfDialogClickListener implements DialogInterface.OnClickListener {

    final ShelfActivity activity;
    final IssueRequest target;

    ShelfDialogClickListener(ShelfActivity activity, IssueRequest target) {
        this.activity =activity;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.requestDownload(target);
    }
}
