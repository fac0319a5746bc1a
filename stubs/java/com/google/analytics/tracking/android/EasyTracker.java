// Stand-in for Google Analytics v2 EasyTracker: sends nothing.
package com.google.analytics.tracking.android;

import android.content.Context;

public class EasyTracker {

	private static final EasyTracker INSTANCE = new EasyTracker();
	private static final Tracker TRACKER = new Tracker();

	public static EasyTracker getInstance() {
		return INSTANCE;
	}

	/**
	 * Ignored; real EasyTracker reads analytics.xml here.
	 */
	public void setContext(Context context) {
	}

	public static Tracker getTracker() {
		return TRACKER;
	}
}
