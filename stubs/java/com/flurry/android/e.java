// Stand-in for the Flurry Analytics agent (com.flurry.android, obfuscated): records the calls, sends nothing.
package com.flurry.android;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class e {

	/** The calls made, one text per call. */
	public static final List<String> calls = new ArrayList<String>();

	/** Report error data. */
	public static void b(boolean reportErrorData) {
		calls.add("reportErrors:" + reportErrorData);
	}

	/** Use HTTPS. */
	public static void a(boolean useHttps) {
		calls.add("useHttps:" + useHttps);
	}

	/** Start a session. */
	public static void a(Activity activity, String appKey) {
		calls.add("startSession:" + appKey);
	}

	/** End a session. */
	public static void a(Activity activity) {
		calls.add("endSession");
	}

	/** Log an event. */
	public static void a(String event) {
		calls.add("event:" + event);
	}

	/** Log an event with parameters. */
	public static void a(String event, Map params) {
		calls.add("event:" + event + ":" + params);
	}

	/** Log a timed event. */
	public static void a(String event, Map params, boolean timed) {
		calls.add("timedEvent:" + event + ":" + params);
	}

	/** End a timed event. */
	public static void b(String event) {
		calls.add("endTimedEvent:" + event);
	}
}
