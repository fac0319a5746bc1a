package at.apa.pdfwlclient.views.listener;

/**
 * Callbacks a page view uses to report page changes and refresh requests.
 */
public interface PageListener {
	
	/**
	 * Notify listener when page has been changed.
	 */
	public void onPageChanged(int pageNo);
	
	/**
	 * Called to refresh UI elements.
	 */
	public void onRefresh();
}
