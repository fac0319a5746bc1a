/*
 * Shows the issues stored in the local database as a shelf of owned issues, hiding the promo and
 * offline views and adding edit and OK buttons. refreshIssues reads the database, and
 * buildIssueList turns eligible issues into DownloadEntry objects, naming them from the
 * ShelfActivity download manager's issue tree, then pads the grid. A DeleteIssuesTask survives
 * configuration changes through onRetainCustomNonConfigurationInstance and is reattached in
 * onCreate. Download progress callbacks refresh the list before the viewer opens.
 */
package at.apa.pdfwlclient.shelf;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.LinearLayout;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.adapter.DownloadEntry;
import at.apa.pdfwlclient.db.DatabaseHelper;
import at.apa.pdfwlclient.downloadmanager.DownloadObserver;
import at.apa.pdfwlclient.model.Issue2;
import at.apa.pdfwlclient.model.IssueInfo;
import at.apa.pdfwlclient.util.FlurryAnalytics;
import at.apa.pdfwlclient.wiblatt.R;

import java.util.Iterator;
import java.util.Vector;

public class MyIssuesActivity extends BaseShelfActivity implements DownloadObserver {

    static final String logTag = APAWlApp.logTag;

    /**
     * Set by start from the calling context and later used to look up mutation names; it keeps
     * that activity after start returns.
     */
    private static ShelfActivity shelfActivity;

    /**
     * The cast means start must be called with a ShelfActivity context; the screen opens without a
     * transition animation.
     */
    public static void start(final Context context) {
        shelfActivity = (ShelfActivity) context;

        final Intent myIssuesIntent = new Intent(context, MyIssuesActivity.class);
        myIssuesIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(myIssuesIntent);

    }

    Button editButton;
    Button okButton;
    Boolean editMode = false;

    private Vector issues;

    /**
     * Number of database issues not flagged as already downloaded (1); zero hides the edit button
     * in onResume.
     */
    int issueCount;

    /**
     * onCreate already builds the list, so the first onResume skips rebuilding it.
     */
    private boolean firstResume = true;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        findViewById(R.id.shelf_promo)
                .setVisibility(View.GONE);
        findViewById(R.id.shelf_promo_bottom_image)
                .setVisibility(View.GONE);
        final LinearLayout offlineMessage = (LinearLayout) findViewById(R.id.shelf_offline_message);
        offlineMessage.setVisibility(View.GONE);

        editButton = (Button) this
                .findViewById(R.id.myIssues_edit_button);

        editButton.setVisibility(View.VISIBLE);

        okButton = (Button) this
                .findViewById(R.id.myIssues_ok_button);

        // Created after super.onCreate so that density is already set.
        adapter = new ShelfAdapter(this, -1, density);

        kioskButton.setOnClickListener(
                new SwitchShelfClickListener(this));

        editButton.setOnClickListener(
                new EditModeOnClickListener(this));
        okButton.setOnClickListener(
                new EditModeOffClickListener(this));

        shelfGrid.setAdapter(adapter);
        shelfGrid.setOnItemClickListener(new OpenIssueClickListener(this));

        final Animation animation = AnimationUtils.makeInAnimation(this, true);
        final LayoutAnimationController layoutanimationcontroller = new LayoutAnimationController(
                animation, 0.2F);
        shelfGrid.setLayoutAnimation(layoutanimationcontroller);
        shelfGrid.startLayoutAnimation();

        refreshIssues();

        final Object retained = getLastCustomNonConfigurationInstance();
        // A task retained across a configuration change is handed to the new adapter and attached
        // to this activity.
        if (retained instanceof DeleteIssuesTask) {
            Log.i(logTag, "Reclaiming previous background task.");
            adapter.setDeleteTask((DeleteIssuesTask) retained);
            adapter.getDeleteTask().attach(this);
        }
    }

    /**
     * Also replaces the issues field with the list it builds.
     */
    private Vector buildIssueList(final Vector issueslist) {
        issues = new Vector();

        if (issueslist != null && issueslist.size() > 0) {
            for (Iterator iterator = issueslist.iterator(); iterator.hasNext();) {

                final Issue2 issue = (Issue2) iterator.next();

                // empty placeholder for the shelf, ignore:
                if (issue.getId() == 0 ||
                        issue.getThumbnailUrl() == null) {
                    continue;
                }

                if (issue.getAlreadyDownloaded() == 0) {
                    try {

                        String mutationName = "";
                        // Searches the top-level IssueInfos and their entries; the last match
                        // wins, and without a match the name stays empty. Without the
                        // ShelfActivity or its list, the issue's own name is used.
                        if (shelfActivity != null && shelfActivity.getDownloadManager() != null) {
                            final long issueId = issue.getId();
                            for (Iterator subiss = shelfActivity.getDownloadManager()
                                    .getIssues().iterator(); subiss.hasNext();) {

                                final IssueInfo subIssue = (IssueInfo) subiss.next();

                                if (subIssue.getIssueId() == issueId) {
                                    mutationName = subIssue.getName();
                                }
                                if (subIssue.getEntries() != null) {
                                    for (Iterator subsubiss = subIssue.getEntries().iterator(); subsubiss.hasNext();) {

                                        final IssueInfo subSubIssue = (IssueInfo) subsubiss.next();

                                        if (subSubIssue.getIssueId() == issueId) {
                                            mutationName = subSubIssue.getName();
                                        }
                                    }
                                }
                            }
                        } else {
                            mutationName = issue.getIssueName();
                        }

                        final DownloadEntry downloadEntry = new DownloadEntry(issue.getThumbnailUrl(), mutationName,
                                (int) issue.getId(),
                                issue.getReleaseDate(), issue.getZipBytesTotal(),
                                issue.getBytesLoaded(), issue.getDirectoryPath(),
                                issue.getBanderoleUrl(), issue.getFlags());

                        downloadEntry.setBookmarked(issue.isDownloaded());

                        // Split issues get the thumbnail flag only when the app setting for
                        // sub-issues is on.
                        if (issue.getSplitMode() > 0 && APAWlApp.showSubissuesInMyIssues()) {
                            downloadEntry.setHasThumbnail(true);
                        }

                        issues.add(downloadEntry);

                    } catch (final Exception exception) {

                    }
                }

            }

        }

        // pad
        issues = padToColumns(issues);
        // If padding leaves nothing, or the last element is null, a full grid of placeholders is
        // used instead.
        if (issues.isEmpty() || issues.lastElement() == null) {
            issues = createPlaceholders(adapter);
        }
        return issues;
    }

    public final void refreshIssues() {

        final Vector issuesList = DatabaseHelper.getIssues(database);
        final Vector issues = buildIssueList(issuesList);

        adapter.setIssues(issues);
        adapter.updateGridViewHeight(this, shelfGrid);

        // Counts every database row first, then subtracts those flagged as already downloaded.
        issueCount = issuesList.size(); // for displaying or hiding the edit
                                        // button

        for (Iterator iterator = issuesList.iterator(); iterator.hasNext();) {
            final Issue2 issue = (Issue2) iterator.next();
            if (issue.getAlreadyDownloaded() == 1) {
                issueCount--;
            }
        }
    }

    @Override
    public final int getItemCountRemainder(final Vector issues, final int columns) {
        return issues.size() % columns;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        DeleteIssuesTask result = null;

        if (adapter.getDeleteTask() != null) {
            adapter.getDeleteTask().attach(null);
            result = adapter.getDeleteTask();
        }

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!firstResume) {
            // Later resumes build a fresh adapter and list, so changes made while away are shown.
            adapter = new ShelfAdapter(this, -1, density);
            shelfGrid.setAdapter(adapter);

            refreshIssues();
        } else {
            firstResume = false;
        }

        if (issueCount == 0) {
            editButton.setVisibility(View.GONE);
        } else {
            editButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onIssueProgress(final long issueId) {

        // The list refresh is posted before the viewer runnable that super posts, so both run on
        // the UI thread in that order.
        runOnUiThread(new IssueListRefreshRunnable(this));
        super.onIssueProgress(issueId);
    }

    @Override
    public void onAttachedToWindow() {

        super.onAttachedToWindow();
        final Window window = getWindow();
        window.setFormat(PixelFormat.RGBA_8888);
    }

    /**
     * Login errors from openIssue show nothing on this screen.
     */
    @Override
    protected final void showDownloadError(final String errorCode,
            final IssueRequest request, final String issueMutation, final String issueDate, final String extraQuery) {
    }

    public final Boolean isEditMode() {
        return editMode;
    }

    /**
     * The onStart() method called when the Activity becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The analytics session runs from onStart to the matching endSession in onStop.
        FlurryAnalytics.startSession(this);
    }

    /**
     * The onStop called when the Activity is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        FlurryAnalytics.endSession(this);
    }
}
