/*
 * A view click handler that reads the website URL from the application class on each click, parses
 * it into a Uri and opens it with an ACTION_VIEW intent.
 */
package at.apa.pdfwlclient.shelf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import at.apa.pdfwlclient.APAWlApp;

final class OpenWebsiteClickListener
implements android.view.View.OnClickListener
{

	/**
	 * ShelfActivity
	 */
	final ShelfActivity activity;

	
	OpenWebsiteClickListener(ShelfActivity activity)
	{
		this.activity = activity;
	}
	

	/**
	 * {@inheritDoc}
	 */
	public void onClick(View v) 
	{
		String siteUrl = APAWlApp.getWebsiteButtonUrl();
		Intent browserIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(siteUrl));
		activity.startActivity(browserIntent);	
	}
}
