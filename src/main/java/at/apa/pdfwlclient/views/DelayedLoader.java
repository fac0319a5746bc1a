package at.apa.pdfwlclient.views;

import at.apa.pdfwlclient.BaseJPGViewerActivity;

/**
 * This runnable lets the viewer activity restore the selected page.
 * 
 *
 */
final class DelayedLoader implements Runnable {
	final PageScrollView owner;

	DelayedLoader(PageScrollView owner) {
		this.owner = owner;
	}

	/**
	 * Runs on the UI thread after the posting layout pass. The owner's activity must be a
	 * BaseJPGViewerActivity.
	 */
	@Override
	public final void run() {
		((BaseJPGViewerActivity) this.owner.activity).restoreSelectedPage();
	}

}
