/*
 * Waits on a background thread until DualPageLayout.ready is true, then calls
 * loadPagesForDirection on the layout with the direction given at creation.
 */
package at.apa.pdfwlclient.views;

import android.os.AsyncTask;

public final class FocusTask extends AsyncTask<Object, Object, Object> {
	final DualPageLayout pageView;
	PageTurnDirection direction;

	@Override
	protected final Object doInBackground(Object... params) {
		// Spins without sleeping until onScrollSettled sets ready again.
		while (!DualPageLayout.ready) {			
		}
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {

		this.pageView.loadPagesForDirection(direction);

	}

	public FocusTask(DualPageLayout pageView, PageTurnDirection direction) {
		this.pageView = pageView;
		this.direction = direction;
	}
}
