/*
 * Builds the getDeviceId SOAP envelope from APAWlApp values and, as a SAX handler, writes reply
 * fields back into APAWlApp instead of returning a result. currentElement holds the last opened
 * tag and decides where each text block goes: deviceId text goes to writeDeviceIdFile, isNewDevice
 * sets forceUpdate and isNewId sets debugMode.
 */
package at.apa.pdfwlclient.soap;

import at.apa.pdfwlclient.APAWlApp;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class DeviceIdHandler extends DefaultHandler {
	
	public static final String logTag = APAWlApp.logTag;
	private String currentElement = "";
	
	public static String buildDeviceIdRequest() {
		
		String udid = APAWlApp.getUdid();
		// A missing udid and the literal text "null" both become an empty string, so the udid
		// element is sent empty instead of holding the word null.
		if (udid == null) {
			udid = "";
		}
		
		if (udid.equals("null"))
			udid = "";
		
		String buf = "###################  =" + udid;

		StringBuilder b = new StringBuilder();
		b.append("<?xml version='1.0'?>\n");
		b.append("<soapenv:Envelope xmlns:soapenv='http://schemas.xmlsoap.org/soap/envelope/'  xmlns:pdf='http://pdfwlserver.apa.at' xmlns:iss='http://issue.pdfwlserver.apa.at'>\n");
		b.append("<soapenv:Header/>\n");
		b.append("<soapenv:Body>\n");
		b.append("<pdf:getDeviceId>\n");
		b.append("<iss:appKey>" + APAWlApp.getAppKey() + "</iss:appKey>\n");
		b.append("<iss:udid>" + udid + "</iss:udid>\n");
		b.append("<iss:deviceLocale>" + APAWlApp.getLocale() + "</iss:deviceLocale>\n");
		b.append("<iss:deviceType>" + APAWlApp.getDeviceType() + "</iss:deviceType>\n");
		b.append("<iss:clientVersion>" + APAWlApp.getClientVersion() + "</iss:clientVersion>\n");
		b.append("</pdf:getDeviceId>\n");
		b.append("</soapenv:Body>\n");
		b.append("</soapenv:Envelope>\n");
		
		String soapRequest = "SOAPM GETDEVICEID " + b.toString();
		
		return b.toString();
	}
	
	@Override
	public final void startDocument() {
		String tag = DeviceIdHandler.logTag;
	}
	
	@Override
	public final void endDocument() { }
	
	@Override
	public final void endElement(String namespaceURI, String localName, String qName) {
	}
	
	@Override
	public final void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
		this.currentElement = localName;
	}
	
	@Override
	public final void characters(char[] ch, int start, int length) {
		String charBlock = new String(ch, start, length);
		if (charBlock.length() > 0) {
			// endElement never clears currentElement, so whitespace after a closing tag would
			// still be routed to the last opened element; blocks that are exactly one newline or
			// one space are dropped here.
			if (charBlock.equals("\n")) {
				// skip
			} else if (charBlock.equals(" ")) {
				// skip
			} else if (this.currentElement.equals("deviceId")) {
				APAWlApp.writeDeviceIdFile(charBlock);
			} else if (this.currentElement.equals("isNewDevice")) {
				APAWlApp.forceUpdate = Boolean.parseBoolean(charBlock);
			} else if (this.currentElement.equals("isNewId")) {
				APAWlApp.debugMode = Boolean.parseBoolean(charBlock);
			}
		}
	}

}
