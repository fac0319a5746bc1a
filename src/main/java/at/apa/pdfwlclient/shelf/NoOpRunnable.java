/*
 * Runnable that holds a shelf activity reference and performs no action when run.
 */
package at.apa.pdfwlclient.shelf;

final class NoOpRunnable implements Runnable {
    final BaseShelfActivity activity;

     NoOpRunnable(BaseShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
    }
}
