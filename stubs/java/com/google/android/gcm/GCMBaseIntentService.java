// Stand-in for com.google.android.gcm.GCMBaseIntentService (Google Cloud Messaging client library, not served): hands the GCM intents to the service's callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	public static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_UNREGISTERED = "unregistered";

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	/** Registered with GCM. */
	protected abstract void onRegistered(Context context, String registrationId);

	/** Unregistered from GCM. */
	protected abstract void onUnregistered(Context context);

	/** A message arrived. */
	protected abstract void onMessage(Context context, Intent intent);

	/** GCM deleted pending messages. */
	protected void onDeletedMessages(Context context, int total) {
	}

	/** Unrecoverable error. */
	public abstract void onError(Context context, String errorId);

	/** Recoverable error; true lets GCM retry. */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	/**
	 * Any RECEIVE intent goes to onMessage and errors are never dispatched, whereas the GCM
	 * library routes deleted-message notices to onDeletedMessages and error extras to onError or
	 * onRecoverableError.
	 */
	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
		if (INTENT_FROM_GCM_MESSAGE.equals(intent.getAction())) {
			onMessage(context, intent);
		} else if (registrationId != null) {
			onRegistered(context, registrationId);
		} else if (intent.getStringExtra(EXTRA_UNREGISTERED) != null) {
			onUnregistered(context);
		}
	}
}
