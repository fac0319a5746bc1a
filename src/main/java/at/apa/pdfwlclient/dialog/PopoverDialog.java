/*
 * Builds its layout in code: a close button on top and a ListView below, whose BookmarkAdapter
 * reads the activity's page list. Item taps and long taps go to PopoverItemClickListener and
 * BookmarkLongClickListener. Both receive this dialog, so they can reach the list, the adapter and
 * the web view dialog through its fields.
 */
package at.apa.pdfwlclient.dialog;

import android.app.Dialog;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import at.apa.pdfwlclient.BaseJPGViewerActivity;
import at.apa.pdfwlclient.adapter.BookmarkAdapter;
import at.apa.pdfwlclient.wiblatt.R;

import java.util.ArrayList;

/**
 * Lists the bookmarks of the open issue. A tap opens the article in the web view dialog, a long
 * tap removes the bookmark.
 */
final class PopoverDialog extends Dialog {

	/**
	 * The activity's bookmark list, the same one the star state is kept in.
	 */
	final ArrayList favorites;

	final BookmarkAdapter adapter;

	/**
	 * The web view dialog that opened this list, kept for the item listeners.
	 */
	final JpgViewerWebViewDialog listener;

	PopoverDialog(final BaseJPGViewerActivity activity, final JpgViewerWebViewDialog listener) {
		super(activity);
		this.listener = listener;
		favorites = activity.getPageList();
		adapter = new BookmarkAdapter(activity, R.layout.list_item_bookmark, favorites);

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);

		Button closeButton = new Button(activity);
		closeButton.setText(R.string.button_close_text);
		closeButton.setOnClickListener(new PopoverCloseListener(this));
		layout.addView(closeButton);

		ListView listView = new ListView(activity);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new PopoverItemClickListener(this));
		listView.setOnItemLongClickListener(new BookmarkLongClickListener(this));
		layout.addView(listView);

		setContentView(layout);
	}
}
