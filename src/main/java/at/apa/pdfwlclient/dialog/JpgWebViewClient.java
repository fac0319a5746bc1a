/*
 * Web view client for JpgViewerWebViewDialog. After each page load it records an analytics view
 * and, for local files, applies the app's font size through a setFontSize script. Every link is
 * intercepted and routed by its scheme.
 */
package at.apa.pdfwlclient.dialog;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.wiblatt.R;

final class JpgWebViewClient extends WebViewClient {

    final JpgViewerWebViewDialog dialog;

    JpgWebViewClient(JpgViewerWebViewDialog baseDialog) {
        dialog = baseDialog;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        String finishedMessage = "###### PAGE FINISHED LOADING: " + url;
        // The view is hidden while the font-size script is queued and shown again afterwards.
        view.setVisibility(View.INVISIBLE);
        com.google.analytics.tracking.android.EasyTracker.getInstance().setContext(dialog.context);
        com.google.analytics.tracking.android.EasyTracker.getTracker().sendView("/Artikel laden");
        if (APAWlApp.getLayoutMode() != 0) {
            if (url.startsWith("file:///")) {
                dialog.webView.loadUrl("javascript:setFontSize(" + APAWlApp.getLayoutMode() + ")");
                String fontSizeMessage = "##### Fontsize set: " + APAWlApp.getLayoutMode();
            }
        }
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String prefix = APAWlApp.getAppPrefix();
        // The prefix with every "Test" removed, so a test build also answers to the production
        // prefix.
        String prefixNotTest = prefix.replaceAll("Test", "");
        
        // The font-size button request is accepted under the fixed scheme, or under the app prefix
        // in its given, lower-case, upper-case or Test-stripped form. It reveals the text-smaller
        // and text-bigger buttons.
        if (url.startsWith("pdffaksimileapp://displayFontSizeButtons") || url.startsWith(prefix + "displayFontSizeButtons") ||
            url.startsWith(prefix.toLowerCase() + "displayFontSizeButtons") || url.startsWith(prefix.toUpperCase() + "displayFontSizeButtons") ||
            url.startsWith(prefixNotTest + "displayFontSizeButtons")) {
            dialog.contentView.findViewById(R.id.jpg_viewer_dialog_text_smaller).setVisibility(View.VISIBLE);
            dialog.contentView.findViewById(R.id.jpg_viewer_dialog_text_bigger).setVisibility(View.VISIBLE);
        } else if (url.startsWith("pdffaksimileapp://")) {
            String message4 = "##### PDFFAKSIMILEAPP 4: Url = " + url;

            // Internal links lose their scheme and are normalized before the dialog handles them.
            url = url.replace("pdffaksimileapp://", "");
            String message5 = "##### PDFFAKSIMILEAPP 5: Url = " + url;

            url = APAWlApp.normalizeUrlScheme(url);
            String message6 = "##### PDFFAKSIMILEAPP 6: Url = " + url;

            JpgViewerWebViewDialog.handleInternalUrl(dialog, url, false);
        } else if (url.startsWith("external://")) {
            url = APAWlApp.normalizeUrlScheme(url);
            url = url.replace("external://", "");
            url = APAWlApp.withHttpScheme(url);
            Uri urlUri = Uri.parse(url);

            Intent nextScreen = new Intent(Intent.ACTION_VIEW, urlUri);
            dialog.context.startActivity(nextScreen);
        } else if (url.startsWith("mailto:")) {
            // The recipient is the text between the first and second colon; anything after a
            // second colon is dropped.
            String[] urlSplit = url.split(":");

            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {
                urlSplit[1]
            });
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
            dialog.context.startActivity(emailIntent);
        } else {
            // All other URLs load in this same view.
            view.loadUrl(url);
        }

        // Always true, so the WebView never navigates on its own; every case above is handled
        // here.
        return true;
    }

}
