package at.apa.pdfwlclient;

import android.view.View;
import android.widget.AdapterView;

import at.apa.pdfwlclient.adapter.RessortAdapter;
import at.apa.pdfwlclient.model.Issue;

/**
 *         Description: item click listener of viewer.
 */
final class ViewerItemClickListener implements AdapterView.OnItemClickListener {

	final BaseJPGViewerActivity activity;
	
	ViewerItemClickListener(final BaseJPGViewerActivity activity) {
		this.activity = activity;
	}
	
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The list's adapter must be a RessortAdapter.
		final Issue ressort = ((RessortAdapter) parent.getAdapter())
				.getRessort(position);
		final String title = "### " + ressort.getTitle() + " "
				+ ressort.getFirstPageId();

		// The ressort's first page id is the page's unique id, so it must not be null. The
		// dialog closes after the jump.
		activity.selectPageByUniqueId(ressort.getFirstPageId().longValue());
		activity.chapterDialog.dismiss();

	}
}
