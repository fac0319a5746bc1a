/*
 * A tap on any gallery item flips the dialog's scrollEnabled flag and the caption visibility
 * together, then redraws the items. So one tap hides the captions while they show, and the next
 * tap brings them back.
 */
package at.apa.pdfwlclient.dialog;

import android.view.View;
import android.widget.AdapterView;

final class GalleryItemClickListener implements AdapterView.OnItemClickListener {

    final GalleryDialog dialog;

    GalleryItemClickListener(GalleryDialog baseDialog) {
        dialog = baseDialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (dialog.scrollEnabled) {
            dialog.scrollEnabled = false;
            dialog.adapter.setCaptionVisible(false);
        } else {
            dialog.scrollEnabled = true;
            dialog.adapter.setCaptionVisible(true);
        }

        dialog.adapter.notifyDataSetChanged();
    }
}
