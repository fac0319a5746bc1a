// Stand-in for the Flurry Analytics agent (com.flurry.android, obfuscated): sends nothing.
package com.flurry.android;

import android.app.Activity;

import java.util.Map;

public final class e {

	/** Report error data. */
	public static void b(boolean reportErrorData) {
	}

	/** Use HTTPS. */
	public static void a(boolean useHttps) {
	}

	/** Start a session. */
	public static void a(Activity activity, String appKey) {
	}

	/** End a session. */
	public static void a(Activity activity) {
	}

	/** Log an event. */
	public static void a(String event) {
	}

	/** Log an event with parameters. */
	public static void a(String event, Map params) {
	}

	/** Log a timed event. */
	public static void a(String event, Map params, boolean timed) {
	}

	/** End a timed event. */
	public static void b(String event) {
	}
}
