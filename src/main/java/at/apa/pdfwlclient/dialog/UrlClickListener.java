/*
 * Dialog button handler that opens a stored URL in an external viewer. The internal scheme prefix
 * is stripped, the rest is normalized by APAWlApp, and the result is sent as an ACTION_VIEW intent
 * through the dialog's context.
 */
package at.apa.pdfwlclient.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import at.apa.pdfwlclient.APAWlApp;

final class UrlClickListener implements DialogInterface.OnClickListener {

    final JpgViewerWebViewDialog dialog;

    /**
     * Kept with its prefix; the prefix is stripped only on click.
     */
    final String url;

    UrlClickListener(JpgViewerWebViewDialog baseDialog, String baseUrl) {
        dialog = baseDialog;
        url = baseUrl;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String message1 = "##### PDFFAKSIMILEAPP 1: Url = " + url;

        Uri urlUri = Uri.parse(url.replace("pdffaksimileapp://", ""));
        String message2 = "##### PDFFAKSIMILEAPP 2: Uri = " + urlUri;

        urlUri = Uri.parse(APAWlApp.normalizeUrlScheme(urlUri.toString()));
        String message3 = "##### PDFFAKSIMILEAPP 3: Uri = " + urlUri;

        Intent nextScreen = new Intent(Intent.ACTION_VIEW, urlUri);
        this.dialog.context.startActivity(nextScreen);
    }

}
