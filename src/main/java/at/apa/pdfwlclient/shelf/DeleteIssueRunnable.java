/*
 * Runs the shelf activity's issue deletion as a Runnable, logging any exception under the
 * activity's log tag instead of letting it propagate.
 */
package at.apa.pdfwlclient.shelf;

import android.util.Log;

final class DeleteIssueRunnable implements Runnable
{

	/**
	 * ShelfActivity
	 */
	final ShelfActivity activity;
	

	DeleteIssueRunnable(ShelfActivity activity)
	{
		this.activity = activity;
	}
	
	
	public void run() 
	{
		try
		{
			activity.deleteIssues();
		}
		catch (Exception ex)
		{
			Log.e(ShelfActivity.LOG_TAG, "Deleting issue failed. ", ex);
		}
	}
	

	
}
