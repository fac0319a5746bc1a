package at.apa.pdfwlclient.soap;

/**
 * exception containing details of an soap fault/error
 */
public class SoapFaultException extends Exception {
	/**
	 * Checked base of AboLoginException and ReloginFault, so one catch clause covers all SOAP
	 * faults.
	 */
	public SoapFaultException(final String msg) {
		super(msg);
	}
}
