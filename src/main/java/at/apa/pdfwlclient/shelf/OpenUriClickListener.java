/*
 * A dialog button handler that opens its stored Uri with an ACTION_VIEW intent started from the
 * shelf activity, so the system chooses an app that can show it.
 */
package at.apa.pdfwlclient.shelf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenUriClickListener
implements android.content.DialogInterface.OnClickListener
{

	/**
	 * ShelfActivity
	 */
	final ShelfActivity activity;
	
	/**
	 * the Uri to open
	 */
	final Uri uri;

	
	OpenUriClickListener(ShelfActivity activity, Uri uri)
	{
		this.activity = activity;
		this.uri = uri;
	}


	/**
	 * {@inheritDoc}
	 */
	public void onClick(DialogInterface dialog, int which) 
	{
		Intent marketIntent = new Intent(android.content.Intent.ACTION_VIEW, uri);
		activity.startActivity(marketIntent);
	}
}
