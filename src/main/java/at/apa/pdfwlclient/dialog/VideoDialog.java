/*
 * Plays a media download's video in a dialog with a bottom control bar of play and pause buttons.
 * initViews inflates the layout and points the VideoView at the download's file name before the
 * base initViews runs, then sizes the bar and the buttons. VideoPreparedListener starts playback
 * once the player is ready, and PlayClickListener and PauseClickListener drive it afterwards.
 * Touches on the dialog toggle the control bar.
 */
package at.apa.pdfwlclient.dialog;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import at.apa.pdfwlclient.model.MediaDownload;
import at.apa.pdfwlclient.wiblatt.R;

public class VideoDialog extends BaseJpgViewerDialog {
    static final String LOG_TAG = VideoDialog.class.getName();

    VideoView videoView;
    ProgressBar progressBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    RelativeLayout controlBar;

    protected MediaDownload issue;
    private boolean controlsVisible = false;

    /**
     * Variant with the platform dialog theme and a caller-chosen full-screen flag.
     */
    public VideoDialog(Context context, MediaDownload download, boolean fullScreen) {
        super(context, true, false, android.R.style.Theme_Dialog);
        dialogId = 1;
        issue = download;
        this.fullScreen = fullScreen;
    }

    /**
     * Variant placed at the given position and size, with a transparent theme.
     */
    public VideoDialog(Context context, int x, int y, int width, int height, MediaDownload download) {
        super(context, x, y, width, height, false, true, R.style.Theme_Transparent);
        issue = download;

        dialogId = 7;
    }

    @Override
    public final void initViews() {
        contentView = LayoutInflater.from(context).inflate(R.layout.jpg_viewer_video_dialog, null);

        videoView = (VideoView) contentView.findViewById(R.id.video_view);
        videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT));
        videoView.setVideoURI(Uri.parse(issue.getFileName()));
        // Places the video surface on top of the window, so it is drawn above the dialog's other
        // views.
        videoView.setZOrderOnTop(true);

        super.initViews();

        progressBar = (ProgressBar) findViewById(R.id.dialog_progress);
        progressBar.setVisibility(View.VISIBLE);
        
        // The bar height is 40 percent of the effective height minus 10, capped at 60 below. For
        // example, 200 gives 70 and then 60, while 100 gives 30.
        int barHeight = (int) (getEffectiveHeight() * 0.4f) - 10;

        /*
         * Set maximum height for bottom control bar.
         */
        int maxHeight = 60;
        if (barHeight > maxHeight) {
            barHeight = maxHeight;
        }
        
        controlBar = (RelativeLayout) findViewById(R.id.video_control_bar);
        
        // The bar spans the dialog's width and sits at the bottom centre.
        controlBar.setLayoutParams(new FrameLayout.LayoutParams(width, barHeight, Gravity.BOTTOM | Gravity.CENTER));

        videoView.setOnPreparedListener(new VideoPreparedListener(this));

        playButton = (ImageButton) findViewById(R.id.jpg_viewer_video_dialog_play);
        // The buttons are squares as tall as the bar: play is centred and pause sits to its right.
        RelativeLayout.LayoutParams imageButtonLayoutParams = new RelativeLayout.LayoutParams(barHeight, barHeight);
        imageButtonLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        playButton.setLayoutParams(imageButtonLayoutParams);
        playButton.setOnClickListener(new PlayClickListener(this));

        pauseButton = (ImageButton) findViewById(R.id.jpg_viewer_video_dialog_pause);
        RelativeLayout.LayoutParams pauseButtonLayoutParams = new RelativeLayout.LayoutParams(barHeight, barHeight);
        pauseButtonLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.jpg_viewer_video_dialog_play);
        pauseButton.setLayoutParams(pauseButtonLayoutParams);
        pauseButton.setOnClickListener(new PauseClickListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restores the download saved under key "a" before the base creates the views.
            issue = (MediaDownload) savedInstanceState.getSerializable("a");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();

        // A size-fixed dialog is closed and returns no state. Otherwise the download is saved
        // under "a" for onCreate to read back.
        if (sizeFixed) {
            closeDialog();
            state = null;
        } else {
            state.putSerializable("a", issue);
        }

        return state;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each finger-down flips the control bar. controlsVisible starts false, so the first touch
        // shows the bar. The event is still passed to the base handler.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                RelativeLayout ll = (RelativeLayout) findViewById(R.id.video_control_bar);
                if (controlsVisible) {
                    ll.setVisibility(View.INVISIBLE);
                    controlsVisible = false;
                } else {
                    ll.setVisibility(View.VISIBLE);
                    controlsVisible = true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
