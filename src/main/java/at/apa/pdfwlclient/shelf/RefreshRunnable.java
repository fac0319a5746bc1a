/*
 * Refreshes the shelf's issues, then posts the activity's background runnable on its refresh
 * handler 1.2 seconds later.
 */
package at.apa.pdfwlclient.shelf;

final class RefreshRunnable implements Runnable {

    final ShelfActivity activity;

    RefreshRunnable(ShelfActivity activity) {
        this.activity =activity;
    }

    @Override
    public final void run() {
        activity.refreshIssues();
        activity.refreshHandler.postDelayed(activity.backgroundRunnable, 1200L);
    }
}
