package at.apa.pdfwlclient.soap;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.model.KeyValueMap;
import at.apa.pdfwlclient.model.StringPair;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the available regions response. Each return element yields one StringPair with
 * name as first and shortcut as second, read through getResult.
 */
public final class RegionsXmlHandler extends DefaultHandler {

    private String currentElement;
    private KeyValueMap result;
    private StringPair currentRegion;

    /**
     * Constructor for RegionsXmlHandler.
     */
    public RegionsXmlHandler() {
        super();
        result = new KeyValueMap();
    }

    /**
     * @param uri
     *        The Namespace URI, or the empty string if the element has no Namespace URI or if Namespace processing is not being performed.
     * @param localName
     *        The local name (without prefix), or the empty string if Namespace processing is not being performed.
     * @param qName
     *        The qualified name (with prefix), or the empty string if qualified names are not available.
     * @see org.xml.sax.ContentHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void endElement(String uri, String localName, String qName) {

        // text after a closing element, such as indentation, belongs to no field
        currentElement = "";

        // A pair is only added when its return element closes.
        if (localName.equals("return")) {
            result.add(currentRegion);
        }
    }

    /**
     * @param uri
     *        The Namespace URI, or the empty string if the element has no Namespace URI or if Namespace processing is not being performed.
     * @param localName
     *        The local name (without prefix), or the empty string if Namespace processing is not being performed.
     * @param qName
     *        The qualified name (with prefix), or the empty string if qualified names are not available.
     * @param attributes
     *        The attributes attached to the element. If there are no attributes, it shall be an empty Attributes object.
     * @see org.xml.sax.ContentHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {

        currentElement = localName;

        if (localName.equals("return")) {
            currentRegion = new StringPair();
        }
    }

    /**
     * @see org.xml.sax.ContentHandler#startDocument()
     */
    @Override
    public void startDocument() {
        // Clearing here keeps an earlier parse with the same handler from adding to this one.
        result.clear();
    }

    /**
     * @param ch
     *        The characters from the XML document.
     * @param start
     *        The start position in the array.
     * @param length
     *        The number of characters to read from the array.
     * @see org.xml.sax.ContentHandler#characters(char[], int, int)
     */
    @Override
    public void characters(char[] ch, int start, int length) {

        String value = (new String(ch, start, length));

        // Empty chunks and lone newlines are dropped.
        if (value.length() > 0 && !value.equals("\n") && !value.equals(' ')) {

            // Text is appended because SAX may deliver an element's content in several pieces.
            // Before the first return element there is no pair to write to.
            if (currentElement.equals("name")) {
                currentRegion.setFirst(currentRegion.getFirst() + value);
            } else if (currentElement.equals("shortcut")) {
                currentRegion.setSecond(currentRegion.getSecond() + value);
            }
        }

    }

    public KeyValueMap getResult() {
        return result;
    }

    /**
     * Build available Regions request.
     * 
     * @return String
     */
    public static String buildAvailableRegionsRequest() {

        // Static: every value is read from the app at call time, so no handler instance is needed.
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("<?xml version=\"1.0\"?>\n");
        stringBuilder
                .append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:pdf=\"http://pdfwlserver.apa.at\" xmlns:iss=\"http://issue.pdfwlserver.apa.at\">\n");
        stringBuilder.append("<soapenv:Header/>\n");

        stringBuilder.append("<soapenv:Body>\n");

        stringBuilder.append("<pdf:availableRegions>\n");
        stringBuilder.append("<iss:appKey>" + APAWlApp.getAppKey() + "</iss:appKey>\n");
        stringBuilder.append("<iss:networkType>" + APAWlApp.getNetworkType() + "</iss:networkType>\n");
        stringBuilder.append("<iss:udid>" + APAWlApp.getUdid() + "</iss:udid>\n");
        stringBuilder.append("<iss:deviceType>" + APAWlApp.getDeviceType() + "</iss:deviceType>\n");
        stringBuilder.append("<iss:deviceLocale>" + APAWlApp.getLocale() + "</iss:deviceLocale>\n");
        stringBuilder.append("<iss:clientVersion>" + APAWlApp.getClientVersion() + "</iss:clientVersion>\n");

        stringBuilder.append("</pdf:availableRegions>\n");
        stringBuilder.append("</soapenv:Body>\n");
        stringBuilder.append("</soapenv:Envelope>\n");

        return stringBuilder.toString();
    }
}
