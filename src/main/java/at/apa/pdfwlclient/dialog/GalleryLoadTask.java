/*
 * Downloads the gallery's add-on off the UI thread. Then, on the UI thread, it swaps the progress
 * bar for the gallery and binds the pictures.
 */
package at.apa.pdfwlclient.dialog;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.adapter.ImageGalleryAdapter;
import at.apa.pdfwlclient.wiblatt.R;

import java.util.Vector;

final class GalleryLoadTask extends AsyncTask<Void, Void, Void> {
    /**
     * Set by the background download and read in onPostExecute.
     */
    private Exception error;

    final GalleryDialog dialog;

    GalleryLoadTask(GalleryDialog baseDialog) {
        dialog = baseDialog;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return downloadIssue();
    }

    @Override
    protected void onPostExecute(Void result) {
        try  {
            dialog.progressBar.setVisibility(View.GONE);
            dialog.gallery.setVisibility(View.VISIBLE);
            // A download error only shows a toast. The gallery is still shown and bound with
            // whatever pictures the download holds.
            if (error != null) {
                Toast.makeText(dialog.context, R.string.media_error_download, Toast.LENGTH_LONG).show();
            }

            Vector images = dialog.issue.getPictures();
            // With no pictures, the adapter stays unset and the gallery stays empty.
            if (images != null && images.size() > 0) {
                dialog.adapter = new ImageGalleryAdapter(dialog.context, images);
                // The caption is 30 percent of the effective height, rounded up: 401 gives 120.3
                // and so 121. It spans the full effective width.
                dialog.adapter.setCaptionHeight((int) Math.ceil(dialog.getEffectiveHeight() * 0.3f));
                dialog.adapter.setCaptionWidth(dialog.getEffectiveWidth());
                dialog.adapter.setCaptionVisible(dialog.scrollEnabled);
                dialog.gallery.setAdapter(dialog.adapter);
            }

            super.onPostExecute(result);
        } catch (Exception e)  {
            e.printStackTrace();
        }
    }

    private Void downloadIssue() {
        try {
            APAWlApp.getDownloadManager().downloadAddOn(dialog.issue);
        } catch (Exception e) {
            error = e;
        }

        return null;
    }

}
