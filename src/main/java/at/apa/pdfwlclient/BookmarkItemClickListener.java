package at.apa.pdfwlclient;

import android.view.View;
import android.widget.AdapterView;

import at.apa.pdfwlclient.model.Favorite;

/**
 *         Description: open bookmark item which is clicked.
 */
final class BookmarkItemClickListener implements AdapterView.OnItemClickListener {

	final BookmarkActivity activity;

	BookmarkItemClickListener(BookmarkActivity bookmarkActivity) {
		activity = bookmarkActivity;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
	 * .AdapterView, android.view.View, int, long)
	 */
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Every item in this adapter is expected to be a Favorite.
		Favorite bookmark = (Favorite) activity.adapter.getItem(position);
		// The viewer type decides which viewer activity opens. Both receive the boxed issue id,
		// the page id, true and the news item id.
		if (APAWlApp.getViewerType() == ViewerType.SMARTPHONE_VIEWER) {
			SmartphoneJPGViewerActivity.startViewerFromBookmark(activity,
					Long.valueOf(bookmark.getIssueId()), Long.valueOf(bookmark.getFirstPageId()),
					Boolean.valueOf(true),bookmark.getUrl());
		} else {
			TabletJPGViewerActivity.startFromBookmark(activity,
					Long.valueOf(bookmark.getIssueId()), Long.valueOf(bookmark.getFirstPageId()),
					Boolean.valueOf(true),bookmark.getUrl());
		}
	}
}
