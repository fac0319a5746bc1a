package at.apa.pdfwlclient.shelf;

/**
 * When run, it only calls updatePromoProgress on the shelf activity.
 */
final class ShelfUpdateRunnable implements Runnable {

    final ShelfActivity activity;

    ShelfUpdateRunnable(ShelfActivity activity) {
        this.activity =activity;
    }

    @Override
    public final void run() {
        activity.updatePromoProgress();
    }
}
