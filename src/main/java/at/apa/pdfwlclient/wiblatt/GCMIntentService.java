/*
 * Receives Google Cloud Messaging events and reacts with toasts, token updates to the web service,
 * and system notifications. onRegistered and onUnregistered report the token state together with
 * the stored push-time preferences. onMessage and onDeletedMessages both funnel into
 * showNotification, which maps the message prefix to an activity and shows a single replaceable
 * notification. R here resolves from this class's own package.
 */
package at.apa.pdfwlclient.wiblatt;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.LiveContentActivity;
import at.apa.pdfwlclient.util.FileUtils;
import at.apa.pdfwlclient.network.Services;
import at.apa.pdfwlclient.shelf.ShelfActivity;
import at.apa.pdfwlclient.soap.SoapFaultException;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService 
{
	public GCMIntentService ()
	{
    	// The base class receives this sender ID and registers the device with it.
    	super("YOUR_GCM_SENDER_ID");
    	Log.i ("GCMIntentService", "##PUSH GCMIntentService");
	}

	@Override
	protected final void onRegistered(Context	context, 
			                        String	regId) 
	{
		Log.i ("GCMIntentService", "##PUSH Device registered: regId = " + regId);
		FileUtils.showToast (context, getString (R.string.gcm_registered));
		
		// Update push Tokens:		
		Services	services = APAWlApp.getWebService ();
		try {
			// Uploads the new regId with three preference values: immediate delivery (default
			// true) and the allowed window's start and end, which default to the app's day-start
			// and day-end values.
			services.updatePushToken (regId, 
							          APAWlApp.getPreferences ().getBoolean ("KEY_SETTINGS_RECEIVEPUSH_IMMEDIATELY", true), 
                                      APAWlApp.getPreferences ().getLong ("KEY_SETTINGS_RECEIVEPUSH_FROM", APAWlApp.dayStartMillis),
							          APAWlApp.getPreferences ().getLong ("KEY_SETTINGS_RECEIVEPUSH_TO",   APAWlApp.dayEndMillis));
		} catch (SoapFaultException e) {
			// Failure is logged and swallowed, so registration finishes locally even when the
			// server was not updated.
			Log.w (APAWlApp.logTag, "Update PushToken failed: ", e);
		}		
	}

	@Override
	protected final void onUnregistered(Context	context) 
	{
		Log.i ("GCMIntentService", "##PUSH Device unregistered");
		FileUtils.showToast (context, getString (R.string.gcm_unregistered));

		// Update push Tokens:		
		Services	services = APAWlApp.getWebService ();
		try {
			// An empty token stands in the regId's place to report unregistration. The settings
			// are read exactly as on registration.
			services.updatePushToken ("", 
					                  APAWlApp.getPreferences ().getBoolean ("KEY_SETTINGS_RECEIVEPUSH_IMMEDIATELY", true), 
	                                  APAWlApp.getPreferences ().getLong ("KEY_SETTINGS_RECEIVEPUSH_FROM", APAWlApp.dayStartMillis),
					                  APAWlApp.getPreferences ().getLong ("KEY_SETTINGS_RECEIVEPUSH_TO",   APAWlApp.dayEndMillis));
		} catch (SoapFaultException e) {
			Log.w (APAWlApp.logTag, "Update PushToken failed: ", e);
		}		
	}

	@Override
	protected final void onMessage(Context	context, 
			                        Intent	intent) 
	{
		Log.i ("GCMIntentService", "##PUSH Received message");
		// The text of the "message" extra drives both what the notification says and which
		// activity it launches.
		showNotification (context,
				          intent.getStringExtra ("message"));
	}

	@Override
	protected final void onDeletedMessages (Context	context,
			                      int	total)
	{
		Log.i("GCMIntentService", "Received deleted messages notification");
		// GCM passes how many messages were dropped. That count is inserted into gcm_deleted and
		// surfaced twice: as a toast and as a notification.
		String message = getString(R.string.gcm_deleted, total);
        FileUtils.showToast (context, message);
        
    	showNotification (context,
    			          message);        
	}

	@Override
	public final void onError (Context	context,
			               String	errorId) 
	{
		Log.i ("GCMIntentService", "##PUSH Received error: " + errorId);
		FileUtils.showToast (context, getString(R.string.gcm_error, errorId));
	}

	@Override
	protected final boolean onRecoverableError (Context	context,
			                      String	errorId) 
	{
		Log.i("GCMIntentService", "Received recoverable error: " + errorId);
		FileUtils.showToast (context, getString (R.string.gcm_recoverable_error, errorId));
		// Whether GCM retries is whatever the base implementation returns.
		return super.onRecoverableError(context, errorId);
	}
	
	
	//*** Notifications ***
	private static void showNotification (Context	context,
			                              String	message)
	{
		Log.i ("GCMIntentService", "##Generate Notification from message: " + message);
		String actionLabel = context.getString (R.string.app_name);
		// Prefix routing: "IssuePush" leads to ShelfActivity. "LiveContentPush" leads to
		// LiveContentActivity only if live content is active, otherwise to ShelfActivity.
		// "NewsPush" and every other text lead to ShelfActivity as well.
		PendingIntent intent = PendingIntent.getActivity (context, 
                		                            0,
                		                            message.startsWith ("IssuePush") ? new Intent (context, ShelfActivity.class) :
                                                    (
                                                       message.startsWith ("LiveContentPush") && APAWlApp.isLiveContentActive () ? new Intent (context, LiveContentActivity.class) :
                                                       (
                                                    		   message.startsWith ("NewsPush") ? new Intent (context, ShelfActivity.class) : new Intent (context, ShelfActivity.class) 
                                                       )
                                                    ), 1);
		Notification notification = new NotificationCompat.Builder(context)
        .setContentTitle (actionLabel)
        .setContentText (message)
        .setSmallIcon (R.drawable.icon)
        .setWhen(System.currentTimeMillis())
        .setContentIntent(intent)
        .getNotification();

		// Assigning the field sets auto-cancel as the sole flag, removing the notification once it
		// is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 0 means a later notification overwrites the earlier one.
		manager.notify(0, notification);
	}	
}
