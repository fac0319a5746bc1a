/*
 * Builds the issueDetails SOAP envelope and parses the reply into an Issue2. Parsing collects each
 * element's text in a buffer that is cleared at every start tag and read at the matching end tag,
 * so each leaf value is complete when it is stored. The authorized and aboLoginErrorMessage values
 * stay on the handler, and getResult either returns the Issue2 or, when authorized was false,
 * throws AboLoginException built from them.
 */
package at.apa.pdfwlclient.soap;

import android.text.TextUtils;
import android.util.Log;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.model.Issue2;
import at.apa.pdfwlclient.network.Services;

import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * handles issue details request and parse response
 */
public final class IssueDetailsHandler extends DefaultHandler {

	private Issue2 result = null;
	private String currentElement = null;
	private boolean authorized = true;
	private String aboLoginErrorMessage = "";

	StringBuffer text = new StringBuffer();

	// escapes a value for use as xml element content
	private static String escapeXml(String value) {
		// A null argument is written as the four letters null, not as an empty element.
		if (value == null) {
			return "null";
		}
		// htmlEncode replaces characters such as <, > and &, so a password like a&b is sent as
		// a&amp;b and cannot break the envelope.
		return TextUtils.htmlEncode(value);
	}

	// build the raw xml request
	public static String buildIssueDetailsRequest(long issueId, String aboPwd, String aboNo, String receipt) {
		StringBuilder b = new StringBuilder();
		b.append("<?xml version=\"1.0\"?>\n");
		b.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:pdf=\"http://pdfwlserver.apa.at\" xmlns:iss=\"http://issue.pdfwlserver.apa.at\">\n");
		b.append("<soapenv:Header/>\n");
		b.append("<soapenv:Body>\n");
		b.append("<pdf:issueDetails>");
		b.append("<iss:appKey>" + APAWlApp.getAppKey() + "</iss:appKey>");
		b.append("<iss:udid>" + APAWlApp.getUdid() + "</iss:udid>");
		b.append("<iss:deviceType>" + APAWlApp.getDeviceType() + "</iss:deviceType>");
		b.append("<iss:deviceLocale>" + Locale.getDefault().toString() + "</iss:deviceLocale>");
		b.append("<iss:aboNo>" + escapeXml(aboNo) + "</iss:aboNo>");
		b.append("<iss:aboPwd>" + escapeXml(aboPwd) + "</iss:aboPwd>");
		b.append("<iss:aboConfirmed>" + APAWlApp.isAboConfirmed() + "</iss:aboConfirmed>");
		b.append("<iss:paymentReceipt>" + escapeXml(receipt) + "</iss:paymentReceipt>");
		b.append("<iss:paymentAmount></iss:paymentAmount>");
		b.append("<iss:issueId>" + issueId + "</iss:issueId>");
		b.append("<iss:clientVersion>" + APAWlApp.getClientVersion() + "</iss:clientVersion>");
		b.append("</pdf:issueDetails>");
		b.append("</soapenv:Body>");
		b.append("</soapenv:Envelope>");

		// reset abo confirmed
		if (APAWlApp.isAboConfirmed()) {
			// Runs only after the flag has been written into the envelope, so this request sends
			// true once and later requests send false until setAboConfirmed(true) is called again.
			APAWlApp.setAboConfirmed(false);
		}

		String soapRequest = "SOAPM ISSUEDETAILS " + b.toString();
		return b.toString();
	}


	/**
	 * @return the result object
	 * @throws AboLoginException if the wrong abo credentials are being used
	 */
	public final Issue2 getResult() throws AboLoginException {
		if (!this.authorized) {
			// Needs a result with a title. The message is extended in the field itself, so each
			// further call appends title and date again. With message bad login and title Daily,
			// the thrown text starts bad login###daily### followed by the release date.
			aboLoginErrorMessage = aboLoginErrorMessage + "###" + this.result.getTitle().toLowerCase() + "###" + this.result.getReleaseDate();
			throw new AboLoginException(aboLoginErrorMessage);
		}

		return result;
	}

	@Override
	public final void startElement(String namespaceURI, String localName, String qName, Attributes atts) {

		// Text read at an end tag is only what followed the most recent start tag, which for a
		// leaf element is its content.
		this.text.setLength(0);
		this.currentElement = localName;

		// Either element opens a fresh Issue2 and drops any earlier one.
		if (localName.equals("issue")) {
			result = new Issue2();
		} else if (localName.equals("return")) {
			result = new Issue2();
		}
	}


	@Override
	public final void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		String buf = "SOAPM: " + localName + " ///// " + this.text.toString();


		if (localName.equals("bytesOfIssueZip")) {
			result.setZipBytes(Long.parseLong(text.toString().trim()));
		} else if (localName.equals("bytesOfAllZips")) {
			result.setZipBytesTotal(Long.parseLong(text.toString().trim()));
		} else if (localName.equals("directory")) {
			result.setDirectory(text.toString().trim());
		} else if (localName.equals("id")) {
			result.setId(Long.parseLong(text.toString().trim()));
		} else if (localName.equals("date")) {
			try {
				// The trimmed text must be at least 16 characters; characters 5 to 15 are kept,
				// skipping a five-character weekday prefix such as Tue plus comma and space.
				// Shorter text or a failed parse is wrapped in SAXException, which ends parsing.
				result.setReleaseDate(Services.DATE_FORMAT.parse(text.toString().trim().substring(5, 16)));
			} catch (Exception e) {
				throw new SAXException(e);
			}
		} else if (localName.equals("issueDate")) {
			try {
				result.setReleaseDate(Services.DATE_FORMAT.parse(text.toString().trim().substring(5, 16)));
			} catch (Exception e) {
				Log.e("issueDate", "ERROR: " + text.toString().trim());
				throw new SAXException(e);
			}
		} else if (localName.equals("issueZipUrl")) {
			result.setIssueZipUrl(text.toString().trim());
		} else if (localName.equals("maximumZoomFactor")) {
			result.setMaximumZoomFactor(Float.parseFloat(text.toString().trim()));
		} else if (localName.equals("mutation")) {
			result.setTitle(text.toString().trim());
		} else if (localName.equals("mutationName")) {
			result.setIssueName(text.toString().trim());
		} else if (localName.equals("mutationShortcut")) {
			// skip
		} else if (localName.equals("mutationType")) {
			// skip
		} else if (localName.equals("numberOfPages")) {
			result.setPageCount(Integer.parseInt(text.toString().trim()));
		} else if (localName.equals("urlOfFirstPageThumbnail")) {
			result.setThumbnailUrl(text.toString().trim());
		} else if (localName.equals("urlOfBanderole")) {
			result.setBanderoleUrl(text.toString().trim());
		} else if (localName.equals("flags")) {
			result.setFlags(text.toString().trim());
		} else if (localName.equals("authorized")) {
			// Anything other than true, ignoring case, makes getResult throw.
			this.authorized = Boolean.parseBoolean(text.toString().trim());
		} else if (localName.equals("aboLoginErrorMessage")) {
			this.aboLoginErrorMessage = text.toString().trim();
		}
	}


	@Override
	public final void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}
}
