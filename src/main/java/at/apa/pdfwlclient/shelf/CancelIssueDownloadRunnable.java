/*
 * Runnable that cancels the download of the issue whose id is stored as a Long tag under
 * R.id.issueId on the given view. That tag must be set before run, since it is unboxed directly.
 */
package at.apa.pdfwlclient.shelf;

import android.view.View;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.wiblatt.R;

final class CancelIssueDownloadRunnable implements Runnable {
    final View view;
    final IssueClickListener owner;

     CancelIssueDownloadRunnable(IssueClickListener owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void run() {
        APAWlApp.getDownloadManager().cancelIssueDownload(((Long) this.view.getTag(R.id.issueId)).longValue());
    }
}
