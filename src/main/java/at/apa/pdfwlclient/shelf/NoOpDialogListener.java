/*
 * Dialog button handler that does nothing on click; the ShelfActivity it holds is never used.
 */
package at.apa.pdfwlclient.shelf;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {
    final ShelfActivity activity;

    NoOpDialogListener(final ShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i) {
    }
}
