/*
 * Handles a choice in the region dialog. It resolves the chosen label to a region code and stores
 * the code and full name through APAWlApp. It then relabels the region button, flags the adapter
 * to reload cover bitmaps and reloads the issues. Finally it closes the dialog and sets the
 * orientation back to SCREEN_ORIENTATION_USER.
 */
package at.apa.pdfwlclient.shelf;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.model.KeyValueMap;

final class RegionSelectListener implements DialogInterface.OnClickListener {
    final CharSequence[] labels;
    final ShelfActivity activity;
    final KeyValueMap regions;

     RegionSelectListener(ShelfActivity activity, KeyValueMap regions, CharSequence[] labels) {
        this.activity = activity;
        this.regions = regions;
        this.labels = labels;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // labels and regions must line up. which indexes labels, and that label is looked up as a
        // key in regions.
        String regionCode = this.regions.getValue(this.labels[which].toString());
        APAWlApp.setRegion(regionCode);
        APAWlApp.setRegionFullName(this.regions.getKeyForValue(regionCode));
        activity.regionButton.setText(this.labels[which].toString());
        activity.adapter.markBitmapReloadNeeded(true);
        activity.refreshIssues();
        dialog.dismiss();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }
}
