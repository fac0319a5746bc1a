/*
 * Search dialog variant that hands a tapped result to the web view dialog as onPageSelected(0,
 * owner name) rather than selecting a page in the activity.
 */
package at.apa.pdfwlclient.dialog;

import at.apa.pdfwlclient.BaseJPGViewerActivity;
import at.apa.pdfwlclient.model.Download;

public final class WebViewSearchDialog extends SearchDialog {

    JpgViewerWebViewDialog webViewDialog;

    public WebViewSearchDialog(BaseJPGViewerActivity activity,
            JpgViewerWebViewDialog webViewDialog) {
        super(activity);
        this.webViewDialog = webViewDialog;
    }

    @Override
    protected final void openPage(String url, Download download) {
        webViewDialog.onPageSelected(0, url);
    }

}
