/*
 * Searches the activity's current issue for a typed term and lists the hits. The go button or the
 * Enter key calls startSearch. It clears the list, shows a spinner and runs
 * SearchUtil.searchDocument on a new thread, which writes into pendingResults. resultHandler then
 * copies those hits into results, the adapter's list, and dismisses the spinner. Tapping a hit
 * calls openPage, stores the term and row in the activity's saved state, and closes the dialog.
 * The next SearchDialog built for that activity reads that state once in onCreate and reruns the
 * search. startSearch depends on onCreate having built the adapter and views.
 */
package at.apa.pdfwlclient.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.BaseJPGViewerActivity;
import at.apa.pdfwlclient.adapter.SearchResultAdapter;
import at.apa.pdfwlclient.model.Download;
import at.apa.pdfwlclient.model.Issue2;
import at.apa.pdfwlclient.util.FileUtils;
import at.apa.pdfwlclient.util.SearchUtil;
import at.apa.pdfwlclient.wiblatt.R;

import java.util.ArrayList;

public class SearchDialog extends Dialog {
    
    static final String TAG = SearchDialog.class.getName();

    protected BaseJPGViewerActivity activity;

    EditText searchField;
    
    TextView noResultsView;

    /**
     * List the adapter displays; only startSearch and resultHandler change it, while the worker
     * thread writes to pendingResults instead.
     */
    ArrayList results = new ArrayList();

    /**
     * Filled by the search thread, then copied into results when message 0 is handled.
     */
    ArrayList pendingResults = new ArrayList();

    SearchResultAdapter adapter;

    ListView resultList;

    /**
     * Stays false until onCreate has set the content view, so window attribute changes before that
     * skip resizeLayout, whose view lookup needs the inflated layout.
     */
    private boolean layoutReady = false;

    private Button searchButton;

    ProgressDialog progressDialog;

    String searchTerm = "";

    /**
     * Row to scroll to once results arrive; taken from saved state, otherwise 0, the top of the
     * list.
     */
    int listPosition = 0;

    @Override
    public void onWindowAttributesChanged(
            WindowManager.LayoutParams params) {
        if (layoutReady) {
            resizeLayout();
        }
    }

    /**
     * Sizes dialog_window to a resource percentage of the display in each dimension; multiplying
     * before dividing keeps integer precision, e.g. an 800 px width at 90 percent gives 800*90/100
     * = 720.
     */
    private void resizeLayout() {
        LinearLayout windowView = (LinearLayout) this
                .findViewById(R.id.dialog_window);
        WindowManager wm = (WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE);
        int newWidth = wm.getDefaultDisplay().getWidth()
                * activity.getResources().getInteger(
                        R.integer.extra_dialog_relative_size_percent) / 100;
        int newHeight = wm.getDefaultDisplay().getHeight()
                * activity.getResources().getInteger(
                        R.integer.extra_dialog_relative_size_percent) / 100;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(newWidth,
                newHeight);
        windowView.setLayoutParams(params);
    }

    public SearchDialog(BaseJPGViewerActivity activity) {
        super(activity, R.style.ExtraDialogTheme);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.jpg_viewer_search_dialog);

        // Set before resizeLayout so that later window attribute changes also resize the now
        // inflated layout.
        layoutReady = true;

        TextView dialogTitle = (TextView) this
                .findViewById(R.id.dialog_title);
        APAWlApp.applyTypeface("TYPEFACE_CONDENSEDBOLD",
                dialogTitle);
        dialogTitle.setText(activity
                .getString(R.string.search_title));

        resizeLayout();

        ImageButton closeButton = (ImageButton) this
                .findViewById(R.id.jpg_viewer_dialog_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SearchDialog.this.dismiss();
            }
        });

        searchButton = (Button) this.findViewById(R.id.btn_search_go);
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Copies the field's text into searchTerm before startSearch, because the worker
                // thread reads searchTerm, not the field.
                try {
                    searchTerm = searchField.getText().toString();
                } catch (Exception e) {
                    // NOP;
                }

                startSearch();

                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
            }
        });

        searchField = (EditText) this.findViewById(R.id.et_search_term);
        APAWlApp.applyTypeface("TYPEFACE_CONDENSED", searchField);
        searchField.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode,
                    KeyEvent event) {
                boolean result = false;
                
                // Only the key-down of Enter starts a search; returning true then consumes it, and
                // any other key passes through to the field.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    try {
                        searchTerm = searchField.getText().toString();
                    } catch (Exception e) {
                        // NOP;
                    }

                    startSearch();
                    
                    InputMethodManager imm = (InputMethodManager) activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);

                    result = true;
                }
                return result;
            }
        });

        TextView tv_dialog_title = (TextView) this
                .findViewById(R.id.dialog_title);
        tv_dialog_title.setText(activity
                .getString(R.string.search_title));
        APAWlApp.applyTypeface("TYPEFACE_CONDENSEDBOLD",
                tv_dialog_title);

        adapter = new SearchResultAdapter(activity, R.layout.list_item_search,
                results);
        resultList = (ListView) findViewById(R.id.listview_search);
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int position,
                    long id) {
                // The tapped item is a Download; openPage receives its owner's name as url, which
                // the base class ignores and WebViewSearchDialog uses.
                Download result = (Download) adapter
                        .getItem(position);
                openPage(result.getOwner().getName(), result);

                // Stored in the activity so that a new SearchDialog reruns this search and scrolls
                // back to the tapped row.
                Bundle savedState = new Bundle();
                savedState.putString("searchTerm", searchTerm);
                savedState.putInt("currentListPosition", position);

                activity.setSavedState(savedState);

                SearchDialog.this.dismiss();
            }
        });

        // The saved state is cleared once it has been read, so it restores only the first dialog
        // opened after a result tap.
        Bundle savedState = activity.getSavedState();
        if (savedState != null) {
            searchTerm = savedState.getString("searchTerm");
            listPosition = savedState.getInt("currentListPosition");
            searchField.setText(savedState.getString("searchTerm"));
            activity.setSavedState(null);

            // Runs before noResultsView is looked up; resultHandler messages are handled on the
            // thread that built the dialog, so when that thread is the one running onCreate, they
            // wait until onCreate returns.
            startSearch();
        }

        noResultsView = (TextView) findViewById(R.id.tv_search_nothingfound);
        noResultsView.setVisibility(View.GONE);

    }

    /**
     * Needs onCreate to have run first. Clearing results first empties the earlier hit list while
     * the new search runs. A term shorter than two characters skips the search, so the list stays
     * empty and only the spinner is dismissed.
     */
    final void startSearch() {

        results.clear();
        adapter.notifyDataSetChanged();

        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(R.string.search_title);
        progressDialog.setIcon(R.drawable.icon);
        progressDialog.setCancelable(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(activity.getString(R.string.search_in_issue_running));

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        progressDialog.show();

        Runnable searchRunnable = new Runnable() {

            @Override
            public void run() {
                // Terms of zero or one character, e.g. "a", are not searched.
                if (searchTerm.length() > 1) {
                    Issue2 issue = null;
                    if (activity instanceof BaseJPGViewerActivity) {
                        issue = ((BaseJPGViewerActivity) activity).getIssue();
                    }

                    if (issue != null) {
                        try {
                            pendingResults.clear();

                            SearchUtil.searchDocument(issue, searchTerm,
                                    pendingResults);

                            // Message 0 is sent only after a search that finished without an
                            // exception; message 1 always follows, so the spinner also closes on
                            // failure or when there is no issue.
                            resultHandler.sendEmptyMessage(0);
                        } catch (Exception e) {
                            Log.e(TAG,
                                    "Exception occurred while searching");
                        }
                    }
                }

                // signal the end of the search
                resultHandler.sendEmptyMessage(1);
            }

        };

        // The search runs off the dialog's thread; its results reach the UI only through
        // resultHandler.
        Thread workThread = new Thread(null, searchRunnable, "Background");
        workThread.start();

    }

    /**
     * Jumps the activity to the page that owns the download and ignores url; WebViewSearchDialog
     * overrides this.
     */
    protected void openPage(String url, Download download) {
        activity.selectPage(download.getOwner().getPage());
    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the dialog.
     */
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            /*
             * if the msg.what is 0, then update the UI thread at the end of the search
             */
            if (msg.what == 0) {
                results.addAll(pendingResults);
                adapter.notifyDataSetChanged();

                // Scrolls to the restored row; for a fresh search listPosition is 0.
                resultList.setSelection(listPosition);

                // Going over the max_search_results resource only shows a toast; every result
                // stays in the list.
                if (results.size() > activity.getResources().getInteger(
                        R.integer.max_search_results)) {
                    FileUtils.showToast(activity,
                            activity.getString(R.string.search_msg_too_many_results));
                }

                if (results.size() == 0) {
                    noResultsView.setText(R.string.search_nothingfound);
                    noResultsView.setVisibility(View.VISIBLE);
                } else {
                    noResultsView.setVisibility(View.GONE);
                }
            }

            // dismiss the progress dialog
            if (progressDialog != null && progressDialog.isShowing()) {
                // Runs for both messages; whichever arrives first closes the spinner, and the
                // later one finds it no longer showing.
                progressDialog.dismiss();
            }
        }
    };

}
