/*
 * Fetches the region map from the web service in the background and configures the shelf's region
 * button from the result. On failure, the button is hidden and the exception goes to onError. An
 * empty map also hides the button. A non-empty map shows and enables it, labels it with the
 * display key of the stored region, and opens dialog 12 when no region is stored yet.
 */
package at.apa.pdfwlclient.shelf;

import android.os.AsyncTask;
import android.view.View;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.model.KeyValueMap;

final class LoadRegionsTask extends AsyncTask<Object, Object, KeyValueMap> {
    private Exception exception = null;
    final ShelfActivity activity;

     LoadRegionsTask(ShelfActivity activity) {
        this.activity = activity;
    }

    private KeyValueMap loadRegions() {
        KeyValueMap map = null;
        try {
            map = APAWlApp.getWebService().getRegions();
        } catch (Exception e) {
            // The exception is kept so onPostExecute, which runs on the UI thread, can choose the
            // error branch.
            this.exception = e;
        }
        return map;
    }

    @Override
    protected final KeyValueMap doInBackground(Object... params) {
        return loadRegions();
    }

    @Override
    protected final void onPostExecute(KeyValueMap regions) {
        if (this.exception != null) {
            activity.regionButton.setVisibility(View.GONE);
            activity.onError(this.exception);
        } else {
            activity.regionList = regions;
            if (activity.regionList.getEntries().size() > 0) {
                String aux = APAWlApp.getRegion();
                if (aux == null || aux.equals("")) {
                    activity.showDialog(12);
                }
                activity.regionButton.setVisibility(View.VISIBLE);
                activity.regionButton.setEnabled(true);
                // getKeyForValue maps the stored region code back to its label. With no match, the
                // button keeps its current text.
                String key = activity.regionList.getKeyForValue(APAWlApp.getRegion());
                if (key != null && key.length() > 0) {
                    activity.regionButton.setText(key);
                }
            } else {
                activity.regionButton.setVisibility(View.GONE);
            }
        }
    }
}
