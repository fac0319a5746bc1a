package at.apa.pdfwlclient.soap;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.model.IssueInfo;
import at.apa.pdfwlclient.model.IssueList;
import at.apa.pdfwlclient.network.Services;

import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the available mutations response. Each availableMutations element becomes one
 * IssueInfo whose entries are its subMutations. The list is read through getResultHolder.
 */
public final class MutationsXmlHandler extends DefaultHandler {

    private Vector mutations;
    private IssueInfo parentMutation;
    private IssueInfo currentMutation;
    private String currentElement = "";

    private Vector results = new Vector();
    private IssueList resultHolder = new IssueList();
    private StringBuffer dateBuffer = new StringBuffer();

    private String fromDate;
    private String toDate;

    public final static String tag = APAWlApp.logTag;

    public MutationsXmlHandler() {
        super();

        // The window runs from availableIssuesDays back to tomorrow: with 7 days on the 10th it
        // asks for the 3rd to the 11th. It is computed once, so a handler kept past midnight sends
        // the old window.
        final Calendar fromCalendar = Calendar.getInstance();
        fromCalendar.add(Calendar.DAY_OF_YEAR, -APAWlApp.getAvailableIssuesDays().intValue());

        fromDate = Services.ISO_DATE_FORMAT.format(fromCalendar.getTime());

        final Calendar toCalendar = Calendar.getInstance();
        toCalendar.add(Calendar.DAY_OF_YEAR, 1);

        toDate = Services.ISO_DATE_FORMAT.format(toCalendar.getTime());

    }

    /**
     * @see org.xml.sax.ContentHandler#startDocument()
     */
    @Override
    public final void startDocument() {
        // Clearing here keeps an earlier parse with the same handler from adding to this one.
        resultHolder.clear();
    }

    /**
     * @see org.xml.sax.ContentHandler#endDocument()
     */
    @Override
    public final void endDocument() {
        // Reverses document order, after all results have been added.
        Collections.reverse(resultHolder.getIssues());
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
    public final void endElement(String uri, String localName, String qName) {

        if (localName.equals("availableMutations")) {
            // All sub mutations collected since this element started become its entries.
            currentMutation.setEntries(mutations);
            results.add(currentMutation);
        } else if (localName.equals("subMutations")) {
            // Only one nesting level is tracked: parentMutation holds a single IssueInfo, so
            // subMutations inside subMutations would not restore the outer one.
            mutations.add(currentMutation);
            currentMutation = parentMutation;
        } else if (localName.equals("results")) {
            resultHolder.addAll(results);
            // A new vector, so the next results element does not add these again.
            results = new Vector();
        } else if (localName.equals("currentDate")) {

            // The date reaches only mutations not yet moved out by a closing results element, and
            // their entries.
            Iterator iterator = results.iterator();
            while (iterator.hasNext()) {
                IssueInfo issueInfo = (IssueInfo) iterator.next();
                issueInfo.setDateFromText(dateBuffer.toString());

                Iterator entryIterator = issueInfo.getEntries().iterator();
                while (entryIterator.hasNext()) {
                    IssueInfo entry = (IssueInfo) entryIterator.next();
                    entry.setDateFromText(dateBuffer.toString());
                }

            }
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
    public final void startElement(String uri, String localName, String qName, Attributes attributes) {

        // Not reset at end tags, so text after a closing tag still goes to the last opened
        // element.
        currentElement = localName;

        if (currentElement.equals("availableMutations")) {
            currentMutation = new IssueInfo();
            mutations = new Vector();
        } else if (currentElement.equals("subMutations")) {
            parentMutation = currentMutation;
            currentMutation = new IssueInfo();
        } else if (currentElement.equals("currentDate")) {
            dateBuffer = new StringBuffer();
        }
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
    public final void characters(char[] ch, int start, int length) {

        String value = (new String(ch, start, length));

        // Empty chunks and lone newlines are dropped.
        if (value.length() > 0 && !value.equals("\n") && !value.equals(' ')) {

            // The app key from the response is stored for the whole app.
            if (currentElement.equals("currentAppKey")) {
                APAWlApp.setAppKey(value);
            } else if (currentElement.equals("alreadyPurchased")) {
                currentMutation.setPurchased(Boolean.parseBoolean(value));
            } else if (currentElement.equals("banderoleUrl")) {
                currentMutation.setBanderoleUrl(value);
            } else if (currentElement.equals("bytesOfAllZips")) {
                // Non-numeric text in a numeric field throws NumberFormatException and ends the
                // parse.
                currentMutation.setDownloadBytes(Long.parseLong(value));
            } else if (currentElement.equals("bytesOfAllZipsForIssueWithoutSubissues")) {
                currentMutation.setPagesBytes(Long.parseLong(value));
            } else if (currentElement.equals("firstPageThumbnailUrl")) {
                // SAX may split text into several calls. Only this field, name and currentDate
                // join the pieces; the others are set again from each piece.
                currentMutation.setThumbnailUrl(currentMutation.getThumbnailUrl() + value);
            } else if (currentElement.equals("issueId")) {
                currentMutation.setIssueId(Integer.parseInt(value));
            } else if (currentElement.equals("mutationAvailable")) {
                currentMutation.setReady(Boolean.parseBoolean(value));
            } else if (currentElement.equals("name")) {
                currentMutation.setName(currentMutation.getName() + value);
            } else if (currentElement.equals("shortcut")) {
                currentMutation.setEdition(value);
            } else if (currentElement.equals("type")) {
                currentMutation.setTag(value);
            } else if (currentElement.equals("currentDate")) {
                dateBuffer.append(value);
            } else if (currentElement.equals("issueWithoutSubissuesId")) {
                currentMutation.setIndex(Integer.parseInt(value));
            } else if (currentElement.equals("flags")) {
                currentMutation.setFlags(value);
            }
        }
    }

    /**
     * Build available Mutations request.
     * 
     * @return String
     */

    public final String buildAvailableMutationsRequest() {

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("<?xml version=\"1.0\"?>\n");
        stringBuilder
                .append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:pdf=\"http://pdfwlserver.apa.at\" xmlns:iss=\"http://issue.pdfwlserver.apa.at\">\n");
        stringBuilder.append("<soapenv:Header/>\n");

        stringBuilder.append("<soapenv:Body>\n");

        stringBuilder.append("<pdf:availableMutationsInPeriod>\n");
        // The dates come from the constructor. The other values are read from the app at call
        // time.
        stringBuilder.append("<iss:appKey>" + APAWlApp.getAppKey() + "</iss:appKey>\n");
        stringBuilder.append("<iss:networkType>" + APAWlApp.getNetworkType() + "</iss:networkType>\n");
        stringBuilder.append("<iss:localFromDate>" + fromDate + "</iss:localFromDate>\n");
        stringBuilder.append("<iss:localToDate>" + toDate + "</iss:localToDate>\n");

        stringBuilder.append("<iss:region>" + APAWlApp.getRegion() + "</iss:region>\n");
        stringBuilder.append("<iss:udid>" + APAWlApp.getUdid() + "</iss:udid>\n");
        stringBuilder.append("<iss:deviceType>" + APAWlApp.getDeviceType() + "</iss:deviceType>\n");
        stringBuilder.append("<iss:deviceLocale>" + APAWlApp.getLocale() + "</iss:deviceLocale>\n");
        stringBuilder.append("<iss:clientVersion>" + APAWlApp.getClientVersion() + "</iss:clientVersion>\n");

        stringBuilder.append("</pdf:availableMutationsInPeriod>\n");
        stringBuilder.append("</soapenv:Body>\n");
        stringBuilder.append("</soapenv:Envelope>\n");

        return stringBuilder.toString();
    }

    /**
     * Get Result Holder.
     * 
     * @return IssueList
     */
    public final IssueList getResultHolder() {
        return resultHolder;
    }
}
