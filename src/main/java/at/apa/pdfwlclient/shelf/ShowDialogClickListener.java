/*
 * A view click handler that calls the shelf activity's showDialog with the id 12 on every click.
 */
package at.apa.pdfwlclient.shelf;

import android.view.View;

final class ShowDialogClickListener
implements android.view.View.OnClickListener
{
	final ShelfActivity activity;

	
	ShowDialogClickListener(ShelfActivity activity)
	{
		this.activity = activity;
	}
	

	/**
	 * {@inheritDoc}
	 */
	public void onClick(View v) 
	{
		activity.showDialog(12);
	}

}
