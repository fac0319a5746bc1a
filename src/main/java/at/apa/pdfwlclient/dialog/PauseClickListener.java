/*
 * Pause button handler: pauses the dialog's video view and leaves the control bar as it is.
 */
package at.apa.pdfwlclient.dialog;

import android.view.View;

final class PauseClickListener implements View.OnClickListener {

    final VideoDialog dialog;

    PauseClickListener(VideoDialog baseDialog) {
        dialog = baseDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.videoView.pause();
    }

}
