/*
 * A view click handler that asks the shelf activity to show its help whenever the view it is
 * attached to is clicked.
 */
package at.apa.pdfwlclient.shelf;

import android.view.View;

final class ShelfActionClickListener
implements android.view.View.OnClickListener
{

	/**
	 * ShelfActivity
	 */
	final ShelfActivity activity;

	
	
	ShelfActionClickListener(ShelfActivity activity)
	{
		this.activity = activity;
	}
	



	/**
	 * {@inheritDoc}
	 */
	public void onClick(View view) 
	{
		activity.showHelp();
	}

}
