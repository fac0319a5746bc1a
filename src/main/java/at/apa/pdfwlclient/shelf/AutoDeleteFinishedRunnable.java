/*
 * Shows the auto_delete_issues_finished string as a short toast on the shelf activity. As a
 * Runnable, it can be posted to the UI thread by whoever schedules it.
 */
package at.apa.pdfwlclient.shelf;

import android.widget.Toast;

import at.apa.pdfwlclient.wiblatt.R;

final class AutoDeleteFinishedRunnable implements Runnable {
    final ShelfActivity activity;

     AutoDeleteFinishedRunnable(ShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Toast.makeText(activity, R.string.auto_delete_issues_finished, Toast.LENGTH_SHORT).show();
    }
}
