package at.apa.pdfwlclient.shelf;

final class UiThreadRunnable implements Runnable {

    final ShelfActivity activity;

    UiThreadRunnable(ShelfActivity activity) {
        this.activity =activity;
    }

    @Override
    public final void run() {
        // Hands promoProgressRunnable to the UI thread, so this runnable may run on any thread.
        activity.runOnUiThread(activity.promoProgressRunnable );
    }
}
