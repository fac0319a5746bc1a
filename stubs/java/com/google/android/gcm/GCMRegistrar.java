// Stand-in for com.google.android.gcm.GCMRegistrar (Google Cloud Messaging client library, not served): answers as the GCM service would, without Google servers.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {

	private GCMRegistrar() {
	}

	/** Starts the app's GCMIntentService with a registration id made here. */
	public static void register(Context context, String... senderIds) {
		// senderIds are ignored; the real registrar sends them to GCM with the request.
		Intent intent = serviceIntent(context);
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, "stand-in-" + UUID.randomUUID());
		context.startService(intent);
	}

	/** Starts the app's GCMIntentService with the unregistered answer. */
	public static void unregister(Context context) {
		Intent intent = serviceIntent(context);
		intent.putExtra(GCMBaseIntentService.EXTRA_UNREGISTERED, context.getPackageName());
		context.startService(intent);
	}

	private static Intent serviceIntent(Context context) {
		Intent intent = new Intent(GCMBaseIntentService.INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		return intent;
	}
}
