/*
 * Carries a shelf activity and a throwable into a Runnable, so both can be handed to a handler as
 * one posted task.
 */
package at.apa.pdfwlclient.shelf;

final class ErrorLogRunnable implements Runnable {
    final BaseShelfActivity activity;
    final Throwable throwable;

     ErrorLogRunnable(BaseShelfActivity activity, Throwable throwable) {
        this.activity = activity;
        this.throwable = throwable;
    }

    @Override
    public final void run() {
    }
}
