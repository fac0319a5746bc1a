/*
 * Serializable download request whose views and dialog are transient. After serialization only the
 * issue id, byte count and position remain, and views and dialog come back null.
 */
package at.apa.pdfwlclient.shelf;

import android.app.Dialog;
import android.view.View;

import java.io.Serializable;

/**
 * A request to download an issue: its id, the views showing its progress,
 * the dialog it was chosen in and its size.
 */
public class IssueRequest implements Serializable {

    final long issueId;
    final transient View[] views;
    final transient Dialog dialog;
    final long downloadBytes;
    final int position;

    public IssueRequest(long issueId, View[] views, Dialog dialog,
            long downloadBytes, int position) {
        this.issueId = issueId;
        this.views = views;
        this.dialog = dialog;
        this.downloadBytes = downloadBytes;
        this.position = position;
    }
}
