package at.apa.pdfwlclient.shelf;

import at.apa.pdfwlclient.APAWlApp;

final class ErrorLogRunnable implements Runnable {
    final BaseShelfActivity activity;
    final Throwable throwable;

     ErrorLogRunnable(BaseShelfActivity activity, Throwable throwable) {
        this.activity = activity;
        this.throwable = throwable;
    }

    @Override
    public final void run() {
        String str = APAWlApp.logTag;
        Throwable th = this.throwable;
    }
}
