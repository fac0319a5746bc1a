package at.apa.pdfwlclient.dialog;

import android.view.View;
import android.widget.AdapterView;

import at.apa.pdfwlclient.model.Favorite;

/**
 * Event listener that opens the embedded web view with the URL provided by the
 * clicked item.
 * 
 */
final class PopoverItemClickListener implements AdapterView.OnItemClickListener {
	/**
	 * Dialog that uses this listener.
	 */
	final PopoverDialog dialog;

	/**
	 * Constructor.
	 * 
	 * @param dialog
	 *            Dialog that uses this listener.
	 */
	PopoverItemClickListener(final PopoverDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(final AdapterView parent, final View view,
			final int position, final long id) {
		Favorite fav = (Favorite) this.dialog.adapter
				.getItem(position);
		// The favorite's news item id goes in as the page argument with index 0. The dialog is dismissed
		// only after the listener has run.
		this.dialog.listener.onPageSelected(0, fav.getUrl());
		this.dialog.dismiss();
	}
}
