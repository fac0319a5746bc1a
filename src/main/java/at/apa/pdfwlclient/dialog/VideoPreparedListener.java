/*
 * Starts playback as soon as the video is prepared, replacing the progress bar with the video
 * view.
 */
package at.apa.pdfwlclient.dialog;

import android.media.MediaPlayer;
import android.view.View;

final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

    final VideoDialog dialog;

    VideoPreparedListener(VideoDialog baseDialog) {
        dialog = baseDialog;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        dialog.progressBar.setVisibility(View.GONE);
        dialog.videoView.setVisibility(View.VISIBLE);
        dialog.videoView.start();
    }

}
