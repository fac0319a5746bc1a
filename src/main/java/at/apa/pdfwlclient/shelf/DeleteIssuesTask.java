/*
 * Deletes one downloaded issue in the background while a spinner dialog that cannot be cancelled
 * covers the issue list. onPreExecute shows the dialog. doInBackground purges the entry's file id
 * from the activity's database. onPostExecute marks the task finished, asks the activity to
 * refresh its issues and dismisses the dialog. The activity can be swapped through attach or
 * setActivity: a new activity gets a fresh dialog and, if the work is already done, an immediate
 * refresh. An activity must be set before execute, because showProgressDialog uses it as the
 * dialog's context and text source.
 */
package at.apa.pdfwlclient.shelf;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import at.apa.pdfwlclient.adapter.DownloadEntry;
import at.apa.pdfwlclient.util.FileUtils;
import at.apa.pdfwlclient.wiblatt.R;

import java.util.ArrayList;
import java.util.List;

public final class DeleteIssuesTask extends AsyncTask<DownloadEntry, Object, DownloadEntry> {
    private Exception exception;
    private MyIssuesActivity mainActivity;
    private ProgressDialog progressDialog;
    /**
     * Set only in onPostExecute. attach reads it to replay the refresh for an activity attached
     * after the work completed.
     */
    private Boolean taskFinished;

    public DeleteIssuesTask() {
        this.exception = null;
        this.mainActivity = null;
        this.taskFinished = Boolean.valueOf(false);
    }

    @Override
    protected final void onPreExecute() {
        showProgressDialog();
    }

    private void showProgressDialog() {
        this.progressDialog = new ProgressDialog(this.mainActivity);
        this.progressDialog.setTitle(R.string.my_issues_delete);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setMessage(this.mainActivity.getText(R.string.my_issues_delete_dialog));
        this.progressDialog.show();
    }

    @Override
    protected final void onPostExecute(DownloadEntry downloadEntry) {
        this.taskFinished = Boolean.valueOf(true);
        updateActivity();
        this.progressDialog.dismiss();
    }

    @Override
    protected final DownloadEntry doInBackground(DownloadEntry... params) {
        return deleteIssue(params);
    }

    private DownloadEntry deleteIssue(DownloadEntry... downloadEntries) {
        // Only the first entry is processed and any further varargs are ignored. A null entry
        // skips the purge and is returned unchanged.
        DownloadEntry firstEntry = downloadEntries[0];
        if (firstEntry != null) {
            try {
                List<Long> ids = new ArrayList<>();
                // purgeDocuments takes a list of ids, so the single file id is wrapped in a
                // one-element list.
                ids.add(Long.valueOf(firstEntry.getFileId()));
                FileUtils.purgeDocuments(this.mainActivity.getDatabase(), ids);
            } catch (Exception e) {
                // A failed purge is kept in exception. onPostExecute then refreshes and dismisses
                // exactly as on success.
                this.exception = e;
            }
        }
        return firstEntry;
    }

    private void updateActivity() {
        if (this.mainActivity != null) {
            this.mainActivity.refreshIssues();
        }
    }

    public final void attach(MyIssuesActivity myIssuesActivity) {
        this.mainActivity = myIssuesActivity;
        // A non-null activity always gets a new dialog. A finished task dismisses it again right
        // after refreshing.
        if (this.mainActivity != null) {
            showProgressDialog();
        }
        if (this.taskFinished.booleanValue()) {
            updateActivity();
            this.progressDialog.dismiss();
        }
    }

    public final void setActivity(MyIssuesActivity myIssuesActivity) {
        this.mainActivity = myIssuesActivity;
    }
}
