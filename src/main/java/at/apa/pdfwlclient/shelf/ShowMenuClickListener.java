/*
 * Opens the sub-issue menu for the issue shown in the shelf's main image, anchored at the clicked
 * view's parent. Nothing happens while the image carries no issueId tag.
 */
package at.apa.pdfwlclient.shelf;

import android.view.View;

import at.apa.pdfwlclient.wiblatt.R;

final class ShowMenuClickListener implements View.OnClickListener {
    final ShelfActivity activity;

     ShowMenuClickListener(ShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View anchor) {
        Long issueId = (Long) activity.issueImage.getTag(R.id.issueId);
        if (issueId != null) {
            activity.showSubissues((View) anchor.getParent(), 0, activity.shelfData.findIssueById(issueId.longValue()));
        }
    }
}
