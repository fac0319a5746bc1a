/*
 * Parses a SOAP error reply into an exception that throwIfError raises once parsing is done. A
 * clientUpdateUrl start tag creates a Region, and a ReloginException start tag creates a
 * ReloginFault carrying the issue id given to the constructor. Later text blocks fill the current
 * error by element name. If neither tag appears, error stays null and throwIfError returns
 * normally.
 */
package at.apa.pdfwlclient.soap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * handles error responses and parses error data
 */
public final class ErrorResponseHandler extends DefaultHandler {

	private String currentElement;
	private SoapFaultException error = null;
	private Long issueId = null;

	public ErrorResponseHandler(Long id) {
		issueId = id;
	}

	@Override
	public final void startDocument() {
		// Clearing here lets one instance parse another document without rethrowing the previous
		// fault.
		error = null;
	}

	@Override
	public final void endDocument() { }

	@Override
	public final void endElement(final String nsURI, final String localName, final String qName) {
	}

	@Override
	public final void startElement(final String nsURI, final String localName, final String qName, final Attributes atts) {
		this.currentElement = localName;

		if (this.currentElement.equals("clientUpdateUrl")) {
			// The error object exists only from this start tag on, so text of
			// clientVersionExpiredMessage or message that comes earlier is passed over by the
			// instanceof checks below.
			this.error = new Region("ClientVersionExpiredException");
		} else if (this.currentElement.equals("ReloginException")) {
			this.error = new ReloginFault("ReloginException");
			((ReloginFault)error).setIssueId(issueId);
		}
	}

	@Override
	public final void characters(final char[] ch, final int start, final int length) {
		String charBlock = new String(ch, start, length);

		if (charBlock.length() > 0) {
			if (charBlock.equals("\n")) {
				// skip
			} else if (charBlock.equals(" ")) {
				// skip
			} else if (this.currentElement.equals("clientUpdateUrl")) {
				if (this.error instanceof Region) {
					((Region)this.error).setCoverImage(charBlock);
				}
			} else if (this.currentElement.equals("clientVersionExpiredMessage")) {
				if (this.error instanceof Region) {
					((Region)this.error).setPdfUrl(charBlock);
				}
			} else if (this.currentElement.equals("message")) {
				if (this.error instanceof Region) {
					((Region)this.error).setDirectory(charBlock);
				} else if (this.error instanceof ReloginFault) {
					((ReloginFault)this.error).setFaultMessage(charBlock);
				}
			}
		}
	}


	public final void throwIfError() throws SoapFaultException  {
		if (this.error != null) {
			throw this.error;
		}
	}

}
