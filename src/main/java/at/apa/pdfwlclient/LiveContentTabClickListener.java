/*
 * Handles a click on one channel tab. Every tab gets the activity's shared color, the clicked tab
 * gets the channel's highlight color, and the web view is cleared before the channel's URL loads.
 */
package at.apa.pdfwlclient;

import android.view.View;
import android.widget.TextView;

import at.apa.pdfwlclient.model.Channel;

final class LiveContentTabClickListener implements View.OnClickListener {

	/**
	 * reference to current activity.
	 */
	final LiveContentActivity activity;
	final Channel item;

	LiveContentTabClickListener(final LiveContentActivity liveContentActivity,
			Channel item) {
		activity = liveContentActivity;
		this.item = item;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public final void onClick(View v) {
		// Resetting all tabs first leaves only the clicked tab highlighted.
		for (TextView view : activity.topicViews) {
			view.setBackgroundColor(activity.selectedColor);
		}

		v.setBackgroundColor(item.getBackgroundColorHigh());
		activity.webView.clearView();
		LiveContentActivity.loadChannel(activity, item.getUrl());
	}

}
