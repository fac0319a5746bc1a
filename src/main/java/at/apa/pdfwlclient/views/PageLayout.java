package at.apa.pdfwlclient.views;

/**
 * This class provides constants for supported page layouts.
 * 
 *
 */
public enum PageLayout {

	/**
	 * getDisplayPage returns the right page only for RIGHT_PAGE. Every other layout falls back to
	 * the left page when it exists.
	 */
	LEFT_PAGE, RIGHT_PAGE, DOUBLE_PAGE, SINGLE_PAGE;

}
