/*
 * Lets web content in a JpgViewerWebViewDialog go full screen. The view that the WebView supplies
 * is moved into the dialog's fullscreen container, and the normal content layout is hidden.
 * customView and customViewCallback on the dialog hold the state; a non-null customView means full
 * screen is active. onHideCustomView reverses every step.
 */
package at.apa.pdfwlclient.dialog;

import android.view.View;
import android.webkit.WebChromeClient;

final class CustomViewChromeClient extends WebChromeClient {

    final JpgViewerWebViewDialog dialog;

    CustomViewChromeClient(JpgViewerWebViewDialog baseDialog) {
        dialog = baseDialog;
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        // The requested orientation is ignored.
        onShowCustomView(view, callback);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only one custom view is allowed at a time; a second request is refused at once through
        // its own callback.
        if (this.dialog.customView != null) {
            callback.onCustomViewHidden();
        } else {
            this.dialog.customView = view;
            this.dialog.contentLayout.setVisibility(View.GONE);
            this.dialog.fullscreenContainer.setVisibility(View.VISIBLE);
            this.dialog.fullscreenContainer.addView(view);

            this.dialog.customViewCallback = callback;
        }
    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();

        if (this.dialog.customView == null) {
            return;
        }

        this.dialog.contentLayout.setVisibility(View.VISIBLE);
        this.dialog.fullscreenContainer.setVisibility(View.GONE);
        this.dialog.customView.setVisibility(View.GONE);
        this.dialog.fullscreenContainer.removeView(this.dialog.customView);
        // The stored callback tells the WebView that the view is gone. customView is cleared last,
        // so the next show request is accepted.
        this.dialog.customViewCallback.onCustomViewHidden();
        this.dialog.customView = null;
    }

}
