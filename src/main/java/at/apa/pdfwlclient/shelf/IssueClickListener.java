/*
 * Click handler for the pause icon. It cancels the download on a new thread and stops the progress
 * display right away for the id in the view's issueId tag.
 */
package at.apa.pdfwlclient.shelf;

import android.view.View;

import at.apa.pdfwlclient.wiblatt.R;

final class IssueClickListener implements View.OnClickListener {
    final BaseShelfActivity activity;

    IssueClickListener(final BaseShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {

        new Thread(new CancelIssueDownloadRunnable(this, v)).start();

        activity.onIssueReady(
                ((Long) v.getTag(R.id.issueId)).longValue(), false);

    }
}
