package at.apa.pdfwlclient.views;

/**
 * This enumeration represents the direction of page turning.
 * 
 *
 */
public enum PageTurnDirection {

	/**
	 * The declaration order fixes ordinal() and values(), so reordering changes any code that
	 * relies on them.
	 */
	NONE, NEXT_PAGE, PREVIOUS_PAGE;

}
