/*
 * Full-text search over the stored issues. startSearch, given a term, shows a spinner and runs
 * runSearch on a new thread, and runSearch posts the outcome to resultsHandler. The visible result
 * list is the static searchResults, which the adapter shows and which the handler updates.
 */
package at.apa.pdfwlclient;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import at.apa.pdfwlclient.adapter.SearchResultAdapter;
import at.apa.pdfwlclient.db.DatabaseHelper;
import at.apa.pdfwlclient.util.SearchUtil;
import at.apa.pdfwlclient.wiblatt.R;

import java.util.ArrayList;
import java.util.Vector;

public class SearchActivity extends BaseActivityPlusPanel {

    static final String logTag = SearchActivity.class.getName();
    /**
     * Static, so the results outlive any single activity instance; the adapter in onCreate is
     * built over this same list.
     */
    public static ArrayList searchResults = new ArrayList();
    EditText searchInput;
    TextView emptyView;
    SearchResultAdapter resultAdapter;
    ProgressDialog progressDialog;

    private Button searchButton;
    private ListView resultList;

    Handler resultsHandler = new SearchResultsHandler(this);

    // shows a progress dialog and searches the stored issues on a background thread
    static void startSearch(SearchActivity activity, String searchTerm) {
        Vector issues = DatabaseHelper.getIssues(APAWlApp.getDatabase());
        // With no stored issues no thread is started, and the empty view shows the "no issues"
        // text instead.
        if (issues != null && issues.size() > 0) {
            activity.progressDialog = new ProgressDialog(activity);
            activity.progressDialog.setTitle(R.string.search_title);
            activity.progressDialog.setIcon(R.drawable.icon);
            // Cancelable, but no cancel listener is set here, so cancelling only closes the
            // spinner and the search thread keeps running.
            activity.progressDialog.setCancelable(true);
            activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            activity.progressDialog.setMessage(activity.getString(R.string.search_in_issues_running));
            activity.progressDialog.show();
            SearchResultsRunnable searchRunnable = new SearchResultsRunnable(activity, searchTerm, issues);
            // The search runs off the UI thread, in a thread named "Search In Issues", so the
            // spinner stays responsive.
            new Thread(null, searchRunnable, "Search In Issues").start();
        } else {
            activity.emptyView.setText(R.string.search_nothingfound_noissues);
            activity.emptyView.setVisibility(View.VISIBLE);
        }
    }

    // searches into a list of its own and reports success (0, with that list) or failure (1) to the
    // handler, which alone changes the search results on the UI thread
    static void runSearch(SearchActivity activity, String searchTerm, Vector issues) {
        if (issues != null && issues.size() > 0) {
            try {
                ArrayList found = new ArrayList();
                SearchUtil.searchDocuments(activity, issues, searchTerm, found);
                activity.resultsHandler.obtainMessage(0, found).sendToTarget();
            } catch (Exception e) {
                Log.e(logTag, "Exception");
                activity.resultsHandler.sendEmptyMessage(1);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, because window features cannot be requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search_activity);

        updatePanelButtons(3);

        searchButton = (Button) findViewById(R.id.btn_search_go);
        searchButton.setOnClickListener(new SearchButtonClickListener(this));

        searchInput = (EditText) findViewById(R.id.et_search_term);
        searchInput.setOnKeyListener(new SearchKeyListener(this));

        TextView titleView = (TextView) findViewById(R.id.tv_search_title);
        titleView.setText(this.getString(R.string.search_title));
        APAWlApp.applyTypeface("TYPEFACE_CONDENSEDBOLD", titleView);

        // The adapter wraps the shared static list, so results from an earlier instance appear
        // again when the screen is reopened.
        resultAdapter = new SearchResultAdapter(this,
                R.layout.list_item_search, searchResults);

        resultList = (ListView) findViewById(R.id.listview_search);

        resultList.setAdapter(resultAdapter);

        resultList.setOnItemClickListener(new SearchItemClickListener(this));

        emptyView = (TextView) findViewById(R.id.tv_search_nothingfound);

        // Starts hidden; startSearch shows it when there are no stored issues.
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
