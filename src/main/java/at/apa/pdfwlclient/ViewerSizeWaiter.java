package at.apa.pdfwlclient;

import at.apa.pdfwlclient.animation.SlideAnimator;

/**
 *         Description: The size of the viewer is dynamically retrieved.
 */
final class ViewerSizeWaiter implements Runnable {
	
	final BaseJPGViewerActivity activity;
	
	ViewerSizeWaiter(final BaseJPGViewerActivity activity) {
		this.activity = activity;
	}

	/**
	 * Bar heights read 0 until layout is done. This reposts itself every 100 ms until the top bar
	 * has a height, then creates the animator.
	 */
	public final void run() {
		/* get size of the navigation bars */
		final int topBarHeight = activity.pageGalleryContainer.getHeight();
		final int bottomBarHeight = activity.navigationBarToggle.getHeight();

		// A positive top bar height alone counts as laid out. The bottom bar height may still be
		// 0.
		if (topBarHeight > 0 && activity.navigationBarController == null) {
			/* the size is retrieved and the slideanimator created */
			activity.navigationBarController = new SlideAnimator(
					activity.pageGalleryContainer, topBarHeight, bottomBarHeight);
		} else {
			/* try again in 100ms */
			activity.handler.postDelayed(this, 100L);
		}
	}
}
