/*
 * Dialog button handler that only cancels its dialog; the ShelfActivity it holds is never used.
 */
package at.apa.pdfwlclient.shelf;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
    final ShelfActivity activity;

    CancelDialogListener(final ShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i) {
        dialogInterface.cancel();
    }
}
