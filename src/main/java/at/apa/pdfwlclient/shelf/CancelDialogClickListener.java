package at.apa.pdfwlclient.shelf;

import android.content.DialogInterface;

/**
 * The instances of this class cancel the dialog.
 */

final class CancelDialogClickListener
implements DialogInterface.OnClickListener
{
	/**
	 * The ShelfActivity
	 */
	final ShelfActivity activity;


	/**
	 * The constructor
	 * @param activity the ShelfActivity
	 */
	CancelDialogClickListener(ShelfActivity activity)
	{
		this.activity = activity;
	}


	/**
	 * {@inheritDoc}
	 */
	public void onClick(DialogInterface dialog, int id) 
	{
		// cancel() rather than dismiss(), so any cancel listener set on the dialog also runs
		// before it closes.
		dialog.cancel();
	}
}
