package at.apa.pdfwlclient.util;

/**
 * Exception thrown for errors in the utility classes.
 */
public final class UtilException extends Exception {

	/**
	 * Instantiates a new UtilException exception.
	 */
	public UtilException() {
		super();
	}

	/**
	 * Instantiates a new UtilException message exception.
	 * 
	 * @param message
	 *            the exception message argument
	 */
	public UtilException(String message) {
		// The message is passed on to Exception, so getMessage returns it.
		super(message);
	}
}
