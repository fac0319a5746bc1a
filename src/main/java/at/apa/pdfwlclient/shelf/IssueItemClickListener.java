/*
 * Turns a click on an entry in a dialog's issue list into a download request that the shelf
 * activity handles.
 */
package at.apa.pdfwlclient.shelf;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import at.apa.pdfwlclient.adapter.DownloadEntry;

final class IssueItemClickListener
implements android.widget.AdapterView.OnItemClickListener
{

	/**
	 * ShelfActivity
	 */
	final ShelfActivity activity;
	
	/**
	 * the Adapter
	 */
	final ShelfAdapter adapter;
	
	/**
	 * The parent view
	 */
	final View view;
	
	/**
	 * The dialog
	 */
	final Dialog dialog;
	
	/**
	 * the selected position
	 */
	final int position;
	

	IssueItemClickListener(ShelfActivity activity, ShelfAdapter adapter, View view, Dialog dialog, int position)
	{
		this.activity = activity;
		this.adapter = adapter;
		this.view = view;
		this.dialog = dialog;
		this.position = position;
	}
	

	/**
	 * The clicked position picks the entry from the adapter, while the position stored at
	 * construction travels with the request; the stored view and the clicked view both go into the
	 * request.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		DownloadEntry issue = adapter.getIssue(position);
		activity.requestDownload(new IssueRequest(issue.getFileId(), new View[] { this.view, view }, dialog, issue.getSize(), this.position));
	}
}
