/*
 * Loads the list of available issues from the web service on a background thread and, back on the
 * UI thread, fills the shelf from it. loadIssues stores the result in the activity's shelfData and
 * keeps any exception in loadError, which onPostExecute checks first to report the failure. On
 * success the list is reversed and its first issue is saved and shown large through a
 * ThumbnailLoadTask. The remaining thumbnails go to the grid adapter and to a prefetcher on a
 * low-priority thread.
 */
package at.apa.pdfwlclient.shelf;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.adapter.DownloadEntry;
import at.apa.pdfwlclient.model.IssueInfo;
import at.apa.pdfwlclient.model.IssueList;
import at.apa.pdfwlclient.db.DatabaseHelper;
import at.apa.pdfwlclient.util.ImageDownloadTask;
import at.apa.pdfwlclient.wiblatt.R;

import java.util.Collections;
import java.util.Vector;

/**
 * this task is used to load the list of available issues and the thumbnail
 * of the latest/first issue
 *
 */
final class IssueListLoadTask extends AsyncTask {

    final ShelfActivity activity;
    /**
     * Written on the background thread by loadIssues and read in onPostExecute; AsyncTask makes
     * that write visible on the UI thread.
     */
    private Exception loadError = null;

    IssueListLoadTask(ShelfActivity activity) {
       this.activity =activity;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return loadIssues();
    }

    @Override
    protected final void onPostExecute(Object result) {
        IssueList availableIssuesData = (IssueList) result;
        activity.shelfData = availableIssuesData;

        // the list is missing when loading failed
        Vector issues = null;
        if (activity.shelfData != null) {
            issues = activity.shelfData.getIssues();
            if (issues != null) {
                // Reverses the vector in place, so the element that was last in the service's
                // order becomes the first one picked below.
                Collections.reverse(issues);
            }
        }

        try {
            if (loadError != null) {
                activity.onError(loadError);
            }
            // prepare everything
            else {
                ProgressBar issueProgressSpinnerBar = (ProgressBar) ((View) activity.issueImage
                        .getParent()).findViewById(R.id.issue_progress_spinning);

                if (issues != null && !issues.isEmpty()) {
                    // persist the newest issue
                    IssueInfo selectedIssue = (IssueInfo) issues.firstElement();
                    DatabaseHelper.updateMutation(activity.database, selectedIssue);

                    // show the progress of a partially loaded issue
                    if (selectedIssue.getLoadedBytes() > 0 && selectedIssue.getLoadedBytes() < selectedIssue.getDownloadBytes()) {
                        ProgressBar issueProgressBar = (ProgressBar) ((View) activity.issueImage
                                .getParent()).findViewById(R.id.issue_progress_bar);
                        issueProgressBar.setVisibility(View.VISIBLE);
                        // Both byte counts are cast to int for the bar; for example, 3,000,000 of
                        // 12,000,000 loaded bytes shows the bar a quarter filled.
                        issueProgressBar.setMax((int) selectedIssue.getDownloadBytes());
                        issueProgressBar.setProgress((int) selectedIssue.getLoadedBytes());
                    }

                    Vector newThumbsDownloads = activity.buildIssueItems(
                            availableIssuesData);
                    // If buildIssueItems returns an empty vector, firstElement throws and the
                    // catch below leaves the shelf unchanged.
                    DownloadEntry selected = (DownloadEntry) newThumbsDownloads.firstElement();
                    // remove the first element
                    newThumbsDownloads.remove(newThumbsDownloads.firstElement());

                    // setup prefetching
                    ImageDownloadTask prefetcher = new ImageDownloadTask(activity,
                            activity.adapter, newThumbsDownloads);

                    ThumbnailLoadTask thumbnailTask = new ThumbnailLoadTask(this,
                            issueProgressSpinnerBar, prefetcher, selected);
                    thumbnailTask.execute(new String[] {
                        selected.getTitle()
                    });

                    activity.adapter.setIssues(newThumbsDownloads);
                    activity.adapter.updateGridViewHeight(activity, activity.shelfGrid);
                    // The same vector goes to the prefetcher and to the adapter, and the prefetch
                    // thread runs at minimum priority so it competes less with the UI thread.
                    Thread bgThread = new Thread(prefetcher);
                    bgThread.setPriority(Thread.MIN_PRIORITY);
                    bgThread.start();

                    activity.shelfGrid.startLayoutAnimation();
                }
            }
        } catch (Exception mex) {
            // refresh failed, the shelf keeps its current state
        }
    }

    private IssueList loadIssues() {
        // Clearing shelfData first means a failed call leaves it null, which onPostExecute reads
        // as a missing list.
        activity.shelfData = null;

        try {
            activity.shelfData = APAWlApp.getWebService().getAvailableMutations();
        } catch (Exception xpt) {
            loadError = xpt;
        }

        return activity.shelfData;
    }

}
