// Stand-in for Google Analytics v2 Tracker: records the views, sends nothing.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class Tracker {

	/** The views sent, in order. */
	public final List<String> views = new ArrayList<String>();

	public void sendView(String view) {
		views.add(view);
	}
}
