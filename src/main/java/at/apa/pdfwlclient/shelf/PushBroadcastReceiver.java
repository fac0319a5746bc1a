/*
 * A broadcast receiver created with a reference to the shelf activity; for each intent it
 * receives, it takes the extras bundle and reads the "message" string from it.
 */
package at.apa.pdfwlclient.shelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

final class PushBroadcastReceiver
extends BroadcastReceiver
{

	/**
	 * the Shelf
	 */
	final ShelfActivity activity;
	
	
	
	/**
	 * The constructor
	 * @param activity the Activity
	 */
	PushBroadcastReceiver(ShelfActivity activity)
	{
		super();
		this.activity = activity;
	}
	


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Bundle extras = intent.getExtras();
		
		String message = extras.getString("message");
	}
}
