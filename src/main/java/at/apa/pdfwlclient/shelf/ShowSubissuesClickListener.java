/*
 * Handles taps on the shelf grid by reading the tapped DownloadEntry from the activity's
 * shelfGrid. For an entry whose isAvailable() is false, it looks up the IssueInfo with that
 * entry's file id in shelfData and hands it, with the tapped view, to showSubissues.
 */
package at.apa.pdfwlclient.shelf;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import at.apa.pdfwlclient.model.IssueInfo;
import at.apa.pdfwlclient.adapter.DownloadEntry;

final class ShowSubissuesClickListener
implements android.widget.AdapterView.OnItemClickListener
{

	/**
	 * ShelfActivity
	 */
	final ShelfActivity activity;

	
	ShowSubissuesClickListener(ShelfActivity activity)
	{
		this.activity = activity;
	}
	

	/**
	 * {@inheritDoc}
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		try 
		{
			// The item is read by position from the activity's shelfGrid rather than from the
			// parent argument. An item that is not a DownloadEntry fails the cast and ends in the
			// catch below.
			DownloadEntry clickedIssue = (DownloadEntry)activity.shelfGrid.getItemAtPosition(position);
			// Only entries whose isAvailable() is false open the subissues view; clicks on other
			// entries do nothing.
			if (!clickedIssue.isAvailable())
			{
				IssueInfo subissue = activity.shelfData.findIssueById(clickedIssue.getFileId());
				// The position is shifted by one, e.g. a click on grid position 0 passes 1.
				activity.showSubissues(view, position + 1, subissue);
			}
		}
		catch (Exception E) 
		{
			// Any failure, such as a failed cast or a lookup error, is logged and the click is
			// dropped.
			Log.e(ShelfActivity.LOG_TAG, "Error on Issue item click. ", E);
		}
	}

}
