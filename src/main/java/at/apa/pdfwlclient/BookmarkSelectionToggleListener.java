/*
 * Switches the bookmark list between edit mode and normal mode. The delete button shows only in
 * edit mode, and the list is redrawn so its rows follow the mode.
 */
package at.apa.pdfwlclient;

import android.view.View;

/**
 *         Description: toggles the selection mode for deleting bookmarks.
 */
final class BookmarkSelectionToggleListener implements View.OnClickListener {

	final BookmarkActivity activity;

	BookmarkSelectionToggleListener(BookmarkActivity bookmarkActivity) {
		activity = bookmarkActivity;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public final void onClick(View view) {
		// Entering edit mode empties the checked set, so a later delete acts only on items checked
		// in this session.
		if (!activity.adapter.getEditMode()) {
			activity.adapter.setEditMode(true);
			activity.adapter.notifyDataSetChanged();
			activity.deleteButton.setVisibility(View.VISIBLE);

			// clear all selected items
			activity.adapter.getCheckedItems().clear();
		} else {
			activity.adapter.setEditMode(false);
			activity.adapter.notifyDataSetChanged();
			activity.deleteButton.setVisibility(View.GONE);
		}
	}
}
