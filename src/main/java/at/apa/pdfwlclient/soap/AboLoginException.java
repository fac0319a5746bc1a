package at.apa.pdfwlclient.soap;

/**
 * special SoapFaultException, used to indicate that the wrong (abo) credentials are being used
 *
 * wird geworfen, wenn abo login fehlgeschlagen ist
 */
public final class AboLoginException extends SoapFaultException {
	/**
	 * From issue details, the message carries server text, title and date separated by "###".
	 */
	public AboLoginException(String msg) {
		super(msg);
	}
}
