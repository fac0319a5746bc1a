/*
 * Waits off the UI thread until a page's file has arrived. Then it opens the page popover in the
 * tablet or phone viewer activity that was given as context.
 */
package at.apa.pdfwlclient.dialog;

import android.content.Context;
import android.os.AsyncTask;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.SmartphoneJPGViewerActivity;
import at.apa.pdfwlclient.TabletJPGViewerActivity;
import at.apa.pdfwlclient.model.Page;

public final class PageLoadTask extends AsyncTask<Page, Void, Object> {

    Context context;

    @Override
    protected Object doInBackground(Page... params) {
        // wait until the page file is available, or until the download manager has given the page
        // up and holds no download of its issue any more
        while (params[0].hasDoneFile() == false
                && APAWlApp.getDownloadManager().getQueue().hasTaskForIssue(params[0].getSubIssue().getIssue().getId())) {
            try {
                // Polls every 100 ms. An interrupt ends the wait early, and the page is returned
                // anyway.
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                break;
            }
        }
        
        return params[0];
    }

    @Override
    protected void onPostExecute(Object result) {
        Page page = (Page) result;
        
        // A context of any other type does nothing with the page.
        if (context instanceof TabletJPGViewerActivity) {
            ((TabletJPGViewerActivity) context).openPagePopover(page);
            cancel(true);
        }
        
        if (context instanceof SmartphoneJPGViewerActivity) {
            ((SmartphoneJPGViewerActivity) context).openPagePopover(page);
            cancel(true);
        }

    }

    public PageLoadTask(Context context) {
        super();
        this.context = context;
    }

}
