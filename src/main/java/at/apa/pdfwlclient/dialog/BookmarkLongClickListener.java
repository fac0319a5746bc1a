package at.apa.pdfwlclient.dialog;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import at.apa.pdfwlclient.model.Favorite;

/**
 * Event listener that removes the long-clicked item from the favorites list.
 * 
 */
final class BookmarkLongClickListener implements AdapterView.OnItemLongClickListener {
	/**
	 * Popover dialog that uses this event handler.
	 */
	final PopoverDialog dialog;

	/**
	 * Constructor.
	 * 
	 * @param dialog
	 *            Popover dialog that uses this event handler.
	 */
	BookmarkLongClickListener(final PopoverDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean onItemLongClick(final AdapterView parent, final View view,
			final int position, final long id) {
		// The item is read from the clicked list's own adapter. The change is applied to
		// dialog.favorites, and dialog.adapter is refreshed so the list shows it.
		Adapter adapter = parent.getAdapter();
		Favorite fav = (Favorite) adapter
				.getItem(position);
		Favorite.saveFavorite(dialog.favorites, fav, false);
		this.dialog.adapter.notifyDataSetChanged();
		// Returning true consumes the long click, so no regular item click follows it.
		return true;
	}

}
