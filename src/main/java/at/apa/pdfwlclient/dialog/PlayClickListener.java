/*
 * Play button handler: shows the video dialog's control bar, then starts or resumes playback.
 */
package at.apa.pdfwlclient.dialog;

import android.view.View;

final class PlayClickListener implements View.OnClickListener {

    final VideoDialog dialog;

    PlayClickListener(VideoDialog baseDialog) {
        dialog = baseDialog;
    }

    @Override
    public void onClick(View v) {
        // showing progress controls
        dialog.controlBar.setVisibility(View.VISIBLE);

        // starting or resuming video playback
        dialog.videoView.start();
    }

}
