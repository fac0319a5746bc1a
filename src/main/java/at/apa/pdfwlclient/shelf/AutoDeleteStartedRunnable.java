/*
 * A Runnable that tells the user that automatic deletion of issues has started, by showing a short
 * toast with the shelf activity as its context.
 */
package at.apa.pdfwlclient.shelf;

import android.widget.Toast;

import at.apa.pdfwlclient.wiblatt.R;

final class AutoDeleteStartedRunnable implements Runnable
{

	final ShelfActivity activity;
	
	AutoDeleteStartedRunnable(ShelfActivity activity)
	{
		this.activity = activity;
	}
	
	
	public void run() 
	{
		// Inform User:
		Toast toast = Toast.makeText(activity, R.string.auto_delete_issues_started, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	
}
