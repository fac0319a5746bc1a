/*
 * Image gallery dialog for a media download. initViews inflates the gallery layout, wires up tap
 * handling, shows a progress bar and starts GalleryLoadTask. That task downloads the add-on in the
 * background and then fills the gallery adapter. scrollEnabled is shared with
 * GalleryItemClickListener and with the load task, and decides whether captions are shown.
 */
package at.apa.pdfwlclient.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.adapter.ImageGalleryAdapter;
import at.apa.pdfwlclient.model.MediaDownload;
import at.apa.pdfwlclient.views.TailoredAppsSwipeGallery;
import at.apa.pdfwlclient.wiblatt.R;

public class GalleryDialog extends BaseJpgViewerDialog {
    private static final String LOG_TAG = GalleryDialog.class.getName();

    TailoredAppsSwipeGallery gallery;
    ImageGalleryAdapter adapter;
    ProgressBar progressBar;

    protected MediaDownload issue;
    APAWlApp app;

    boolean scrollEnabled = true;

    /**
     * Variant with the platform dialog theme and a caller-chosen full-screen flag.
     */
    public GalleryDialog(Context context, MediaDownload download, Boolean fullScreen) {
        super(context, true, false, android.R.style.Theme_Dialog);
        dialogId = 2;
        issue = download;
        this.fullScreen = fullScreen;
    }

    /**
     * Variant placed at the given position and size, with a transparent theme.
     */
    public GalleryDialog(Activity context, int x, int y, int width, int height, MediaDownload download) {
        super(context, x, y, width, height, false, true, R.style.Theme_Transparent);

        dialogId = 6;
        issue = download;
    }

    @Override
    public final void initViews() {
        app = (APAWlApp) ((Activity)context).getApplication();

        // Inflated before the base initViews runs, so the base works on this layout.
        contentView = LayoutInflater.from(context).inflate(R.layout.jpg_viewer_gallery_dialog, null);

        super.initViews();

        gallery = (TailoredAppsSwipeGallery) findViewById(R.id.gallery_dialog);

        gallery.setOnItemClickListener(new GalleryItemClickListener(this));

        progressBar = (ProgressBar) findViewById(R.id.dialog_progress);
        progressBar.setVisibility(View.VISIBLE);

        GalleryLoadTask loadTask = new GalleryLoadTask(this);
        loadTask.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            issue = (MediaDownload) savedInstanceState.getSerializable("a");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public Bundle onSaveInstanceState() {
        // A size-fixed gallery is closed rather than kept. No state is returned in either case.
        if (sizeFixed) {
            closeDialog();
        }

        return null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The dialog is dismissed whenever it stops.
        dismiss();
    }
}
