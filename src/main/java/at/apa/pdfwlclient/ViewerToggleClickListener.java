/*
 * Click listener that shows the viewer's navigation bar by calling showNavigationBar with a null
 * argument.
 */
package at.apa.pdfwlclient;

import android.view.View;

/**
 *         Description: toggle viewer click event listener.
 */
final class ViewerToggleClickListener implements View.OnClickListener {

	final BaseJPGViewerActivity activity;
	
	ViewerToggleClickListener(final BaseJPGViewerActivity activity) {
		this.activity = activity;
	}
	public final void onClick(View view) {
		activity.showNavigationBar(null);
	}
}
