package at.apa.pdfwlclient.dialog;

import android.content.Context;
import android.os.AsyncTask;

import at.apa.pdfwlclient.SmartphoneJPGViewerActivity;
import at.apa.pdfwlclient.TabletJPGViewerActivity;
import at.apa.pdfwlclient.model.Page;

public final class PageLoadTask extends AsyncTask<Page, Void, Object> {

    Context context;

    @Override
    protected Object doInBackground(Page... params) {
        // wait until the page file is available
        while (params[0].hasDoneFile() == false) {

        }
        
        return params[0];
    }

    @Override
    protected void onPostExecute(Object result) {
        Page page = (Page) result;
        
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
