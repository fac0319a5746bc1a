/*
 * Extracts one fullscreen page image from an XML response into a Subsection, as a SAX handler. A
 * fullscreenPage element counts only when its deviceType matches the filter, ignoring case. Inside
 * it, only the element named by the requested orientation is read, or a portrait element marked
 * useForLandscape="YES". There, url text becomes the page URL, and a closeImage element becomes
 * the close image, built from its integer x, y, width and height attributes with its text as URL.
 * The two match flags gate which text is collected.
 */
package at.apa.pdfwlclient.soap;

import at.apa.pdfwlclient.model.CloseImage;
import at.apa.pdfwlclient.model.Subsection;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class PageImageXmlHandler extends DefaultHandler {

    /**
     * Collects the text of the current url or closeImage element, which SAX may deliver over
     * several characters calls.
     */
    StringBuffer textBuffer = null;
    boolean readingUrl = false;

    /**
     * Set while inside a fullscreenPage whose deviceType matches. portraitMatch is set while
     * inside the matching orientation element, whichever orientation that is.
     */
    boolean fullscreenMatch = false;
    boolean portraitMatch = false;

    private Subsection fullscreenPage = null;
    private CloseImage closeImage = null;

    private String deviceTypeFilter;
    private String orientation;

    /**
     * @param deviceTypeFilter
     *        String
     * @param orientation
     *        String
     */
    public PageImageXmlHandler(final String deviceTypeFilter, final String orientation) {
        super();
        this.deviceTypeFilter = deviceTypeFilter;
        this.orientation = orientation;
    }

    /**
     * @see org.xml.sax.ContentHandler#startDocument()
     */
    @Override
    public void startDocument() {
        fullscreenPage = new Subsection();
    }

    /**
     * @see org.xml.sax.ContentHandler#endDocument()
     */
    @Override
    public void endDocument() {
    }

    /**
     * @param uri
     *        String
     * @param localName
     *        String
     * @param name
     *        String
     * @param attributes
     *        Attributes
     * @see org.xml.sax.ContentHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */
    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {

        if (localName.equals("url") && portraitMatch) {
            textBuffer = new StringBuffer("");
            readingUrl = true;
        } else if (localName.equals("closeImage") && portraitMatch) {

            // All four attributes must be present and integer; otherwise Integer.valueOf throws
            // NumberFormatException.
            int x = Integer.valueOf(attributes.getValue("x"));
            int y = Integer.valueOf(attributes.getValue("y"));
            int width = Integer.valueOf(attributes.getValue("width"));
            int height = Integer.valueOf(attributes.getValue("height"));

            closeImage = new CloseImage(x, y, width, height);

            textBuffer = new StringBuffer("");
            readingUrl = true;
        } else if (localName.equals("fullscreenPage")) {

            // Requires a deviceType attribute, because getValue returns null when it is missing.
            if (attributes.getValue("deviceType").equalsIgnoreCase(deviceTypeFilter)) {
                fullscreenMatch = true;
            }
        } else if (localName.equals("portrait") && fullscreenMatch) {

            if (localName.equals(orientation)) {
                portraitMatch = true;
            } else if ("YES".equalsIgnoreCase(attributes.getValue("useForLandscape"))) {
                // Changes the requested orientation for the rest of this handler's life. After
                // that, a later landscape element no longer matches, even in a later parse.
                orientation = "portrait";
                portraitMatch = true;
            }
        } else if (localName.equals(orientation) && fullscreenMatch) {
            portraitMatch = true;
        }
    }

    /**
     * @param ch
     *        char[]
     * @param start
     *        int
     * @param length
     *        int
     * @see org.xml.sax.ContentHandler#characters(char[], int, int)
     */
    @Override
    public void characters(char[] ch, int start, int length) {

        if (readingUrl) {
            textBuffer.append(ch, start, length);
        }

    }

    /**
     * @param uri
     *        String
     * @param localName
     *        String
     * @param name
     *        String
     * @see org.xml.sax.ContentHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void endElement(String uri, String localName, String name) {

        if (localName.equals("url") && portraitMatch) {
            readingUrl = false;

            String url = textBuffer.toString();
            // Each matching url sets the URL again.
            fullscreenPage.setUrl(url);
        } else if (localName.equals("closeImage") && portraitMatch) {

            // The closeImage's collected text becomes its URL before the image is attached to the
            // page.
            readingUrl = false;
            String url = textBuffer.toString();
            closeImage.setUrl(url);
            fullscreenPage.setCloseImage(closeImage);

        } else if (localName.equals("fullscreenPage") && fullscreenMatch) {

            // Ends the matching fullscreenPage; a later one with a matching deviceType sets the
            // flag again.
            fullscreenMatch = false;
        } else if (localName.equals("portrait") && fullscreenMatch && portraitMatch) {
            // The end of either orientation element clears portraitMatch, but only while
            // fullscreenMatch still holds.
            portraitMatch = false;
        } else if (localName.equals("landscape") && fullscreenMatch && portraitMatch) {
            portraitMatch = false;
        }
    }

    /**
     * Returns null before startDocument. Afterwards it returns the Subsection created there and
     * filled during the parse.
     */
    public Subsection getFullscreenPage() {
        return fullscreenPage;
    }
}
