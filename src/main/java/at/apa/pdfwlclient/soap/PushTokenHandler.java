/*
 * Builds the updatePushToken SOAP envelope from the token, the immediate-send flag and the from
 * and to range values, plus app key, udid, device type and locale. The SAX callbacks are empty, so
 * parsing a reply with this handler reads nothing from it.
 */
package at.apa.pdfwlclient.soap;

import at.apa.pdfwlclient.APAWlApp;

import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * builds the update PushToken request; the response is ignored
 */
public final class PushTokenHandler extends DefaultHandler {

	// build the raw xml request
	public static String buildUpdatePushTokenRequest(final String pushToken, final boolean sendImmediately, final String fromDate, final String toDate) {
		StringBuilder b = new StringBuilder();
		b.append("<?xml version=\"1.0\"?>\n");
		b.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:pdf=\"http://pdfwlserver.apa.at\" xmlns:iss=\"http://issue.pdfwlserver.apa.at\">\n");
		b.append("<soapenv:Header/>\n");
		b.append("<soapenv:Body>\n");
		b.append("<pdf:updatePushToken>");
		b.append("<iss:appKey>" + APAWlApp.getAppKey() + "</iss:appKey>");
		b.append("<iss:udid>" + APAWlApp.getUdid() + "</iss:udid>");
		b.append("<iss:deviceType>" + APAWlApp.getDeviceType() + "</iss:deviceType>");
		// Uses the JVM default locale, unlike the init and getDeviceId requests, which take
		// APAWlApp.getLocale().
		b.append("<iss:deviceLocale>" + Locale.getDefault().toString() + "</iss:deviceLocale>");
		b.append("<iss:pushToken>" + pushToken + "</iss:pushToken>");
		b.append("<iss:sendPushNotificationsImmediately>" + sendImmediately + "</iss:sendPushNotificationsImmediately>");
		// The from and to elements carry no namespace prefix and hold the strings exactly as
		// passed in.
		b.append("<iss:sendRanges><from>" + fromDate + "</from><to>" + toDate + "</to></iss:sendRanges>");
		b.append("</pdf:updatePushToken>");
		b.append("</soapenv:Body>");
		b.append("</soapenv:Envelope>");

		return b.toString();
	}

	@Override
	public final void startElement(String namespaceURI, String localName, String qName, Attributes atts) {}

	@Override
	public final void endElement(String namespaceURI, String localName, String qName) {}

	@Override
	public final void characters(char[] ch, int start, int length) {}
}
