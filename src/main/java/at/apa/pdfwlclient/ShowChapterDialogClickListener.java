/*
 * Click listener that shows the viewer activity's chapterDialog, reading the field at click time,
 * so a dialog assigned after construction is the one shown.
 */
package at.apa.pdfwlclient;

import android.view.View;

/**
 *         Description: show chapter dialog click listener.
 */
final class ShowChapterDialogClickListener implements View.OnClickListener {

	final BaseJPGViewerActivity activity;
	
	ShowChapterDialogClickListener(final BaseJPGViewerActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * chapterDialog must already exist when the view is clicked.
	 */
	public final void onClick(View v) {
		activity.chapterDialog.show();
	}
}
