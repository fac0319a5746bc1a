package at.apa.pdfwlclient.shelf;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

final class StopProgressRunnable implements Runnable {
    final BaseShelfActivity activity;
    final boolean downloading;
    final long issueId;

     StopProgressRunnable(BaseShelfActivity activity, long issueId, boolean downloading) {
        this.activity = activity;
        this.issueId = issueId;
        this.downloading = downloading;
    }

    @Override
    public final void run() {
        try {
            ArrayList<IssueProgressHolder> ipvz = ((BaseShelfActivity) activity).filterByIssueId(this.issueId);
            if (!(ipvz == null || ipvz.size() <= 0)) {
                Iterator i$ = ipvz.iterator();
                while (i$.hasNext()) {
                    IssueProgressHolder view = (IssueProgressHolder) i$.next();
                    if (this.downloading) {
                        view.hideProgress();
                    } else {
                        view.updateProgressVisibility();
                    }
                }
                ((BaseShelfActivity) activity).handler.postDelayed(((BaseShelfActivity) activity).refreshTask, 250);
                ((BaseShelfActivity) activity).activeIssueViews.removeAll(ipvz);
            }
        } catch (Exception e) {
            Log.e(BaseShelfActivity.logTag, "Stopping Download Progress Indicator failed. ", e);
        }
    }
}
