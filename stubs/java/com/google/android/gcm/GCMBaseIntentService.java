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
	public static final String EXTRA_ERROR = "error";
	public static final String EXTRA_SPECIAL_MESSAGE = "message_type";
	public static final String VALUE_DELETED_MESSAGES = "deleted_messages";
	public static final String EXTRA_TOTAL_DELETED = "total_deleted";
	public static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	/** Registered with GCM. */
	protected abstract void a(Context context, String registrationId);

	/** Unregistered from GCM. */
	protected abstract void a(Context context);

	/** A message arrived. */
	protected abstract void a(Context context, Intent intent);

	/** GCM deleted pending messages. */
	protected void a(Context context, int total) {
	}

	/** Unrecoverable error. */
	public abstract void b(Context context, String errorId);

	/** Recoverable error; true lets GCM retry. */
	protected boolean c(Context context, String errorId) {
		return true;
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
			String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
			String error = intent.getStringExtra(EXTRA_ERROR);
			if (registrationId != null) {
				a(context, registrationId);
			} else if (intent.getStringExtra(EXTRA_UNREGISTERED) != null) {
				a(context);
			} else if (ERROR_SERVICE_NOT_AVAILABLE.equals(error)) {
				c(context, error);
			} else {
				b(context, error);
			}
		} else if (INTENT_FROM_GCM_MESSAGE.equals(action)) {
			if (VALUE_DELETED_MESSAGES.equals(intent.getStringExtra(EXTRA_SPECIAL_MESSAGE))) {
				a(context, intent.getIntExtra(EXTRA_TOTAL_DELETED, 0));
			} else {
				a(context, intent);
			}
		}
	}
}
