/*
 * Shared base for the shelf screens. It sets up the shelf grid and pads the issue list with blank
 * entries so whole rows are filled. While resumed, it registers itself as the only observer of the
 * app download manager. openIssue loads an issue, fetches details again from the web service when
 * needed, queues the download and then draws progress indicators through updateProgressIndicator,
 * which records the tracked views in activeIssueViews. Every download callback is handed to
 * runOnUiThread as a helper Runnable. onResume registers the observer and onPause clears it along
 * with the tracked views, so tracking only lasts between those two calls.
 */
package at.apa.pdfwlclient.shelf;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.BaseActivityPlusPanel;
import at.apa.pdfwlclient.adapter.DownloadEntry;
import at.apa.pdfwlclient.db.DatabaseHelper;
import at.apa.pdfwlclient.downloadmanager.DownloadObserver;
import at.apa.pdfwlclient.model.Issue2;
import at.apa.pdfwlclient.model.IssueInfo;
import at.apa.pdfwlclient.model.IssueList;
import at.apa.pdfwlclient.model.Page;
import at.apa.pdfwlclient.soap.AboLoginException;
import at.apa.pdfwlclient.soap.SoapFaultException;
import at.apa.pdfwlclient.wiblatt.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public abstract class BaseShelfActivity extends BaseActivityPlusPanel implements
        DownloadObserver {

    /**
     * Log tag
     */
    static final String logTag = APAWlApp.logTag;

    /**
     * Assigned by subclasses after super.onCreate; padToColumns dereferences it, so it must be set
     * before the list is built, while onResume tolerates null.
     */
    protected ShelfAdapter adapter;
    protected SQLiteDatabase database;
    protected GridView shelfGrid;
    /**
     * Holders whose views currently show download indicators; filled by updateProgressIndicator,
     * searched by filterByIssueId and emptied in onPause.
     */
    ArrayList activeIssueViews;
    Handler handler;
    Runnable refreshTask;
    protected Button kioskButton;
    protected Button myIssuesButton;
    /**
     * The dialog carried by the last IssueRequest passed to openIssue.
     */
    protected Dialog dialog;
    /**
     * Read from the display metrics in onCreate and passed to ShelfAdapter by subclasses.
     */
    protected float density; // display density

    /**
     * Collects every tracked holder with the given issue id, in tracking order. One issue can
     * match several holders when it is shown in several views; with no match the list is empty.
     */
    final ArrayList filterByIssueId(final long id) {

        final ArrayList holder = new ArrayList();

        final Iterator iterator = activeIssueViews.iterator();
        while (iterator.hasNext()) {
            final IssueProgressHolder hold = (IssueProgressHolder) iterator
                    .next();
            if (hold.getIssueId() == id) {
                holder.add(hold);
            }
        }

        return holder;
    }

    /**
     * The collections, handler and runnable are created here rather than in onCreate, so they
     * exist before any lifecycle callback runs.
     */
    public BaseShelfActivity() {

        activeIssueViews = new ArrayList();
        handler = new Handler();
        refreshTask = new NoOpRunnable(this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.shelf);

        updatePanelButtons(1);
        // Also runs again on every window focus change.
        initNavButtons();

        shelfGrid = (GridView) findViewById(R.id.shelf_gridview);
        shelfGrid.setSelector(R.drawable.grid_selector);
        database = APAWlApp.getDatabase();

        // calculate density:
        final DisplayMetrics metrics = new DisplayMetrics();
        final WindowManager w = (WindowManager) getSystemService(WINDOW_SERVICE);
        w.getDefaultDisplay().getMetrics(metrics);

        density = metrics.density;
    }

    @Override
    protected void onResume() {

        super.onResume();
        // notify adapter, so that
        // e.g. bookmark status changes are shown
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Clearing before registering leaves this activity as the manager's only observer, so
        // callbacks meant for another shelf screen stop.
        if (APAWlApp.getDownloadManager() != null) {
            APAWlApp.getDownloadManager().clearObservers();
            APAWlApp.getDownloadManager().registerObserver(this);
        }
    }

    /**
     * 
     * Pads the issues with empty entries, so that the last row is filled and
     * the minimum number of rows is shown.
     * 
     * @param issues
     *            the issues.
     */
    public final Vector padToColumns(Vector issues) {

        // remove issues that are already available
        Vector delete = new Vector();
        // Available entries are first collected and then removed in one step, so the Vector is not
        // changed while it is being iterated.
        for (Iterator iter = issues.iterator(); iter.hasNext();) {
            DownloadEntry issue = (DownloadEntry) iter.next();
            if (issue.isAvailable()) {
                delete.add(issue);
            }
        }
        issues.removeAll(delete);

        // The input Vector itself is changed and returned, so callers keep the same instance.
        final int columns = adapter.getNumColumns(this);

        // The subclass decides how many entries fill the last row. For example, with 7 entries and
        // 3 columns the remainder is 1, countDiff is 2, and the list grows to 9 entries, or 3 full
        // rows.
        final int issuesPerColumns = getItemCountRemainder(issues, columns);

        if (issuesPerColumns != 0) {

            final int countDiff = columns - issuesPerColumns;

            if (countDiff > 0) {
                for (int j = 0; j < countDiff; j++) {
                    final DownloadEntry downloadEntry = new DownloadEntry();
                    issues.add(downloadEntry);
                }
            }
        }

        final int numRows = issues.size() / columns;
        // Continuing the example, if the adapter wants 4 rows, rowsDiff is 1 and 3 more blanks
        // bring the list to 12 entries. If there are already more rows than that, rowsDiff is
        // negative and the loop adds nothing.
        final int rowsDiff = adapter.getNumRows(this) - numRows;
        for (int i = 0; i < rowsDiff * columns; i++) {
            final DownloadEntry emptyIssue = new DownloadEntry();
            issues.add(emptyIssue);
        }

        return issues;
    }

    /**
     * Builds a grid that is entirely blank, sized from the adapter passed in rather than the
     * field; for example, 4 rows by 3 columns gives 12 empty entries.
     */
    public final Vector createPlaceholders(ShelfAdapter adapter) {

        DownloadEntry emptyIssue;
        Vector issues = new Vector();

        final int columns = adapter.getNumColumns(this);
        final int count = adapter.getNumRows(this) * columns;

        for (int i = 0; i < count; i++) {
            emptyIssue = new DownloadEntry();
            issues.add(emptyIssue);
        }

        return issues;

    }

    public final void updateProgressIndicator(final IssueProgressHolder progresshold) {

        try {

            // Tags the view with a key of 1000 times the issue id plus the view id; for example,
            // issue 5 in a view with id 3 gets 5003.
            progresshold.getView().setTag(
                    R.id.issueViewId,
                    new Long((1000 * progresshold.getIssueId())
                            + progresshold.getView().getId()));
            final Iterator iterator = activeIssueViews.iterator();
            boolean alreadyTracked = false;

            while (iterator.hasNext()) {

                final IssueProgressHolder currentIssueProgress = (IssueProgressHolder) iterator
                        .next();

                // A holder counts as tracked when its view's tag is the same object as this view's
                // tag, because == compares the Long references.
                if (currentIssueProgress.getView().getTag(R.id.issueViewId) == progresshold
                        .getView().getTag(R.id.issueViewId)) {
                    alreadyTracked = true;
                    break;
                }
            }

            boolean isDownloading = false;
            boolean isDownloadCurrent = false;

            // These checks only run for untracked views. For a tracked view both flags stay false,
            // and the else branch skips it as well, so its indicators are left as they are.
            if (alreadyTracked == false) {
                isDownloading = progresshold.getProgress() < progresshold
                        .getMax() && progresshold.getProgress() > 0;

                // Current means the manager reports active downloads and its queue holds a task
                // for this issue.
                isDownloadCurrent = APAWlApp.getDownloadManager().hasActiveDownloads()
                        && APAWlApp.getDownloadManager().getQueue()
                                .hasTaskForIssue(progresshold.getIssueId());
            }

            View issueView = progresshold.getView();
            final ImageView downLoadStopView = (ImageView) issueView
                    .findViewById(R.id.shelf_grid_issue_pause);

            final ProgressBar spinningProgress = (ProgressBar) issueView
                    .findViewById(R.id.issue_progress_spinning);
            final ProgressBar progBar = (ProgressBar) issueView
                    .findViewById(R.id.issue_progress_bar);

            if (isDownloading || isDownloadCurrent) {

                // The issue id tags let click listeners and runnables find which issue a control
                // belongs to.
                activeIssueViews.add(progresshold);

                // assign the view to the current downloading entry:
                downLoadStopView.setTag(R.id.issueId,
                        Long.valueOf(progresshold.getIssueId()));

                spinningProgress.setTag(R.id.issueId,
                        Long.valueOf(progresshold.getIssueId()));

                // An issue that is queued now shows the pause icon, whose listener cancels the
                // download, and the spinner. A partly loaded issue that is not queued hides both,
                // but may still show its progress bar.
                if (isDownloadCurrent == true) {

                    issueView.setTag(R.id.issueId,
                            Long.valueOf(progresshold.getIssueId()));
                    downLoadStopView.setTag(R.id.issueId,
                            Long.valueOf(progresshold.getIssueId()));

                    if (downLoadStopView != null) {

                        downLoadStopView.setVisibility(View.VISIBLE);
                        downLoadStopView
                                .setOnClickListener(new IssueClickListener(this));
                    }

                    spinningProgress.setVisibility(View.VISIBLE);

                } else {

                    downLoadStopView.setVisibility(View.INVISIBLE);
                    spinningProgress.setVisibility(View.INVISIBLE);
                }

                // AND THE PROGRESS BAR:

                // and set values:
                if (progresshold.getProgress() < progresshold.getMax() &&
                        (progresshold.getProgress() > 0 || isDownloadCurrent == true)) {

                    progBar.setMax((int) progresshold.getMax());
                    progBar.setProgress((int) progresshold.getProgress());

                    progBar.setTag(R.id.issueId,
                            Long.valueOf(progresshold.getIssueId()));

                    progBar.setVisibility(View.VISIBLE);

                } else // hide the progress bar when complete:
                {
                    progBar.setVisibility(View.INVISIBLE);
                }
            }

            else {

                // no download running for this issue: hide the indicators
                if (alreadyTracked == false) {
                    downLoadStopView.setVisibility(View.INVISIBLE);
                    spinningProgress.setVisibility(View.INVISIBLE);
                    progBar.setVisibility(View.INVISIBLE);
                }
            }

        } catch (final Exception exception) {
            Log.e(logTag,
                    "Error adding download progress indicators in shelf!");
        }
    }

    /**
     * Opens an issue or starts its download, depending on how much of it is already stored
     * locally.
     */
    protected final void openIssue(final IssueRequest request) {

        final Long id = request.issueId;
        dialog = request.dialog;
        Issue2 issue = DatabaseHelper.loadIssue(database, id.longValue());

        // Details are fetched again when there is no local record, when the record is flagged as
        // already downloaded (1), or when its directory is missing on disk.
        if (issue == null || issue.getAlreadyDownloaded() == 1 ||
                !new File(issue.getDirectoryPath()).exists()) {
            try {
                issue = APAWlApp.getWebService().getIssueDetails(id.longValue());
                // This cast means the branch expects the activity to be a ShelfActivity; the
                // matching IssueInfo in its list is marked free.
                final IssueInfo issueInfo = ((ShelfActivity) this).getDownloadManager().findIssueById(
                        id.longValue());
                if (issueInfo != null) {
                    issueInfo.setFree(true);
                }
            } catch (final SoapFaultException fault) {
                final String msg = fault.getMessage();
                // The fault message is split on "###" into fields. The login case reads three of
                // them as code, mutation and date; for example, "A###B###C" gives "A", "B" and
                // "C".
                final String[] error = msg.split("###");

                // The issue is non-null here only when a local record existed, because
                // getIssueDetails threw before it could assign; the view's progress is then
                // stopped as not completed.
                if (issue != null) {
                    onIssueReady(issue.getId(), false);
                }

                // populate error dialog:
                if (fault instanceof AboLoginException) {

                    showDownloadError(error[0], request, error[1], error[2], "");

                } else {
                    showErrorDialog(fault);
                }

                return;
            }
        }

        // When loaded bytes are below zipBytes, the download is queued and every view in the
        // request gets an indicator, which uses getZipBytesTotal as its maximum.
        if (issue != null &&
                issue.getBytesLoaded() < issue.getZipBytes()) {
            if (APAWlApp.getDownloadManager() != null) {
                APAWlApp.getDownloadManager().clearObservers();
                APAWlApp.getDownloadManager().registerObserver(this);
                APAWlApp.getDownloadManager().queueIssueDownload(issue);

                for (int n = 0; n < request.views.length; n++) {
                    updateProgressIndicator(new IssueProgressHolder(
                            request.views[n],
                            issue.getId(),
                            issue.getZipBytesTotal(),
                            issue.getBytesLoaded()));
                }
            }
        } else {
            // A fully loaded issue goes on to onIssueProgress, which opens the viewer; a null
            // issue does nothing.
            if (issue != null &&
                    issue.getBytesLoaded() >= issue.getZipBytes()) {
                onIssueProgress(issue.getId());
            }
        }
    }

    /**
     * Called with the fields parsed from a login fault; MyIssuesActivity implements it as a no-op.
     */
    protected abstract void showDownloadError(String errorCode,
            IssueRequest request, String issueMutation, String issueDate, String extraQuery);

    /**
     * Builds a GET URL on the subscription base URL with the client version, the device id and the
     * stored subscriber number and password. Those two preference values are URL-encoded in the
     * customer encoding and default to an empty string. If that encoding is unsupported, both are
     * left out and the error is logged.
     */
    protected static String buildErrorReportUrl(String errorCode,
            String issueId, String issueMutation, String issueDate,
            String extraQuery) {

        final StringBuilder boParamsUrl = new StringBuilder(
                APAWlApp.getAboUrl());
        boParamsUrl.append("?");

        boParamsUrl.append("clientVersion=" + APAWlApp.getClientVersion());

        boParamsUrl.append("&udid=" + APAWlApp.getUdid());

        String encoding;
        try {
            encoding = APAWlApp.getCustomerUrlParameterEncoding();
            boParamsUrl.append("&aboNo=" +
                    URLEncoder.encode(APAWlApp.getPreferences().getString(
                            "settings_abonumber", ""), encoding));
            boParamsUrl.append("&aboPwd=" +
                    URLEncoder.encode(APAWlApp.getPreferences().getString(
                            "settings_abopassword", ""), encoding));

        } catch (final UnsupportedEncodingException ex) {
            Log.e(logTag, "encode url exception: unsupported encoding!", ex);
        }

        // The issue fields and error code are appended without encoding.
        boParamsUrl.append("&issueId=" + issueId);
        boParamsUrl.append("&issueMutation=" + issueMutation);
        boParamsUrl.append("&issueDate=" + issueDate);
        boParamsUrl.append("&errorCode=" + errorCode);
        boParamsUrl.append("&deviceType=" + APAWlApp.getDeviceType());

        // extraQuery is appended verbatim, so it must already start with "&", and it must not be
        // null because length() is called on it.
        if (extraQuery.length() > 0) {
            boParamsUrl.append(extraQuery);
        }

        return boParamsUrl.toString();
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);
        initNavButtons();
    }

    /**
     * Every part callback, whether completed, failed or in progress, posts a status refresh for
     * the parent issue onto the UI thread.
     */
    private void showIssue(final Issue2 issue) {

        runOnUiThread(new DownloadStatusRunnable(this, issue));
    }

    @Override
    public final void onPartCompleted(final Page part) {
        showIssue(part.getSubIssue().getIssue());
    }

    @Override
    public final void onPartFailed(final Page part) {
        showIssue(part.getSubIssue().getIssue());
    }

    @Override
    public final void onPartProgress(final Page part) {
        showIssue(part.getSubIssue().getIssue());
    }

    @Override
    public final void onError(final Throwable throwable) {
        runOnUiThread(new ErrorLogRunnable(this, throwable));
    }

    public final SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Posts the viewer opening to the UI thread; MyIssuesActivity overrides this and calls it
     * after queuing a list refresh.
     */
    @Override
    public void onIssueProgress(final long issueId) {
        runOnUiThread(new OpenViewerRunnable(this, issueId));
    }

    /**
     * Stops the progress display for an issue; used by the pause click and by the fault path in
     * openIssue.
     */
    protected final void onIssueReady(final long issueId, final boolean completed) {

        runOnUiThread(new StopProgressRunnable(this, issueId, completed));
    }

    public abstract int getItemCountRemainder(
            final Vector issues, final int columns);

    /**
     * Returns null by default; ShelfActivity supplies the issue list that openIssue and
     * MyIssuesActivity read.
     */
    public IssueList getDownloadManager() {
        // default implementation
        return null;
    }

    /**
     * Smartphones get short labels and the smaller minimum width. The button for the current
     * screen gets the hover background, which marks the active side of the toggle.
     */
    private void initNavButtons() {

        kioskButton = (Button) this
                .findViewById(R.id.shelf_kiosk_button);
        myIssuesButton = (Button) this
                .findViewById(R.id.shelf_myIssues_button);

        final int button_minWidth = (int) getResources().getDimension(
                R.dimen.navBar_button_minWidth);

        final int button_minWidth_smartphone = (int) getResources()
                .getDimension(R.dimen.navBar_button_minWidth_smartphone);

        if (APAWlApp.isSmartphone()) {
            kioskButton.setText(getResources().getString(R.string.kiosk_smartphone));
            kioskButton.setMinimumWidth(button_minWidth_smartphone);

            myIssuesButton.setText(getResources().getString(
                    R.string.my_issues_smartphone));
            myIssuesButton.setMinimumWidth(button_minWidth_smartphone);

        } else {
            kioskButton.setText(getResources().getString(R.string.kiosk));
            kioskButton.setMinimumWidth(button_minWidth);

            myIssuesButton.setText(getResources().getString(R.string.my_issues));
            myIssuesButton.setMinimumWidth(button_minWidth);

        }

        if (this instanceof ShelfActivity) {
            kioskButton
                    .setBackgroundResource(R.drawable.btn_bg_toggle_left_hover);
            myIssuesButton.setBackgroundResource(R.drawable.button_toggle_right);
        } else if (this instanceof MyIssuesActivity) {
            kioskButton.setBackgroundResource(R.drawable.button_toggle_left);
            myIssuesButton
                    .setBackgroundResource(R.drawable.btn_bg_toggle_right_hover);
        }

        return;
    }

    /**
     * Observers and tracked views are cleared before super.onPause, so no callbacks reach a paused
     * screen and indicators are built again on the next binding.
     */
    @Override
    protected void onPause() {

        if (APAWlApp.getDownloadManager() != null) {
            APAWlApp.getDownloadManager().clearObservers();
        }

        activeIssueViews.clear();

        super.onPause();

    }

}
