// Stand-in for the Flurry Analytics agent (com.flurry.android): sends nothing.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {

	/** Report error data. */
	public static void setCaptureUncaughtExceptions(boolean reportErrorData) {
	}

	/** Use HTTPS. */
	public static void setUseHttps(boolean useHttps) {
	}

	/** Start a session. */
	public static void onStartSession(Context context, String appKey) {
	}

	/** End a session. */
	public static void onEndSession(Context context) {
	}

	/** Log an event. */
	public static void logEvent(String event) {
	}

	/** Log an event with parameters. */
	public static void logEvent(String event, Map<String, String> params) {
	}

	/** Log a timed event. */
	public static void logEvent(String event, Map<String, String> params, boolean timed) {
	}

	/** End a timed event. */
	public static void endTimedEvent(String event) {
	}
}
