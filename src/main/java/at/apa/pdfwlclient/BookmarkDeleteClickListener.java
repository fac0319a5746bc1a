/*
 * Deletes the checked bookmarks from the database and from the adapter's list, then leaves edit
 * mode. It reloads the bookmarks to refresh the count and the edit button, and it reads and writes
 * the activity's fields directly.
 */
package at.apa.pdfwlclient;

import android.view.View;

import at.apa.pdfwlclient.db.DatabaseHelper;
import at.apa.pdfwlclient.model.Favorite;
import at.apa.pdfwlclient.wiblatt.R;

/**
 *         Description: delete all bookmarks which are currently selected.
 */
final class BookmarkDeleteClickListener implements View.OnClickListener {

	final BookmarkActivity activity;

	BookmarkDeleteClickListener(BookmarkActivity bookmarkActivity) {
		activity = bookmarkActivity;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public final void onClick(View view) {
		// With nothing checked, only the edit button visibility below is updated.
		if (!activity.adapter.getCheckedItems().isEmpty()) {
			DatabaseHelper.deleteBookmarks(APAWlApp.getDatabase(),
					activity.adapter.getCheckedItems());
			activity.listView.invalidateViews();

			// The checked items are removed from the adapter's own list after the database delete,
			// and notifyDataSetChanged then redraws the rows.
			for (Favorite selectedItem : activity.adapter.getCheckedItems()) {
				activity.adapter.getItems().remove(selectedItem);
			}
			activity.adapter.notifyDataSetChanged();
			activity.adapter.setEditMode(false);
			activity.deleteButton.setVisibility(View.GONE);
			// Reloading from the database keeps the count in step with what is stored; e.g. 5
			// stored bookmarks with 2 checked shows 3.
			activity.bookmarks = DatabaseHelper
					.getAllBookmarks(APAWlApp.getDatabase());
			activity.countView.setText(activity.bookmarks.size()+" "
					+ activity.getString(R.string.bookmark_viewer_text_count));
		}

		// This runs even when nothing was checked; the edit button is hidden once no bookmarks
		// remain.
		if (activity.bookmarks.isEmpty())
			activity.editButton.setVisibility(View.GONE);
		else
			activity.editButton.setVisibility(View.VISIBLE);
	}
}
