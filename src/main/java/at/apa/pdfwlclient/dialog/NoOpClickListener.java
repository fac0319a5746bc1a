/*
 * Dialog button click handler that takes no action; the dialog it holds is not used by the click.
 */
package at.apa.pdfwlclient.dialog;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {

    final JpgViewerWebViewDialog dialog;

    NoOpClickListener(JpgViewerWebViewDialog baseDialog) {
        dialog = baseDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
