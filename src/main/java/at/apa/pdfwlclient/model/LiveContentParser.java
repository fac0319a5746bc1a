package at.apa.pdfwlclient.model;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.util.FileUtils;

import java.io.File;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser to parse a XML file containing the information about the current live content.
 * For each channel a separate entry in a list is created.
 */
public final class LiveContentParser extends DefaultHandler implements Serializable
{
	/* holds the channels parsed by this instance of the parser */
	private ArrayList channels;
	/* channel to be parsed */
	private Channel currentChannel;
	/* text parsed since the last element start */
	private String currentText;
	/* the last occured parse error */
	private SAXParseException lastError;
	
	
	/**
	 * Creates a new instance of the LiveContentParser class.
	 */
	public LiveContentParser() 
	{
		// One instance collects channels across calls. A live_content element resets the list.
		super();
		channels = new ArrayList();
		currentChannel = null;
		lastError = null;
	}
	
	
	/**
	 * Downloads the live content XML file, stores it locally and parses the channels from it.
	 */
	public final void loadChannels(Context c)
	{
		XMLReader xmlReader = null;
		String urlString = "";

		try
		{
			/* Get a XMLReader. */
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			xmlReader = sp.getXMLReader();
			
			/* URL of the XML file for Live Content */
			urlString = APAWlApp.getPropertyWithDefault("LIVE_CONTENT_URL", null);
			
			// The local file name is the last path segment of the URL, so ".../feeds/live.xml" is
			// stored as live.xml in the app's files directory. A null property value throws here
			// and, through the outer catch, disables live content.
			String urlExtension = urlString.substring(urlString.lastIndexOf('/')+1,urlString.length());
			File liveContent = new File(c.getFilesDir() +File.separator +urlExtension);
			ByteBuffer buf = null;
			
			try	
			{
				// A failed download is only noted. The copy stored by an earlier run, if present,
				// is parsed instead.
				buf = FileUtils.downloadToBuffer(urlString);
			}
			catch (Exception e)
			{
				buf = null;
			}
			
			if (buf != null)
			{
				FileUtils.writeToFile(buf, liveContent, false);
			}
			
			/* Parse the xml-data from the local file. */
			if(liveContent.exists())
			{
				/* Do not resolve external entities. */
				try
				{
					// External entities are switched off before parsing. Parsers lacking these
					// features keep their defaults.
					xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				}
				catch (SAXException ignored)
				{
					// the parser does not support these features
				}
				xmlReader.setContentHandler(this);
				xmlReader.parse(liveContent.toURI().toString());
			}
			else
			{
				Log.e(APAWlApp.logTag, "No Metadata about the Live Content available!");
			}
			
		}
		catch (Exception e)
		{
			// Any failure disables live content for the app, including an invalid color, number or
			// date in the file.
			final String urlExt = urlString == null ? "--> no url available" : urlString;
			Log.i(APAWlApp.logTag, "Error parsing XML file " +urlExt +". " +e.getMessage());
			lastError = null;
			e.printStackTrace();
			APAWlApp.setLiveContentEnabled(false);
		}
	}
	
	
	/**
	 * Called when an error occurs during parsing. Log and store the error.
	 * @param exception The occurred exception
	 */
	public final void error(SAXParseException exception)
	{
		Log.w(APAWlApp.logTag, "Error parsing page.xml in line " +exception.getLineNumber() +
				" column " +exception.getColumnNumber() +": " +exception.getMessage());
		// Recoverable errors disable live content as well, though parsing continues.
		lastError = exception;
		APAWlApp.setLiveContentEnabled(false);
	}


	/**
	 * Called when the parsers starts parsing a new document.
	 */
	public final void startDocument()
	{
		currentChannel = null;
	}


	/**
	 * Called when the parser reaches the end of the document. If no channels could be parsed
	 * Live Content is disabled.
	 */
	public final void endDocument()
	{
		// Live content stays enabled only if at least one channel was parsed and the first channel
		// has a loc URL. Later channels are not checked.
		if(channels.isEmpty())
		{
			APAWlApp.setLiveContentEnabled(false);
		}
		else if(!channels.isEmpty() && ((Channel)channels.get(0)).getUrl() == null)
		{
			APAWlApp.setLiveContentEnabled(false);
		}
	}
	
	
	/**
	 * Called when the parser reaches a new element.
	 * @param namespaceURI The namespace URI.
	 * @param localName The localName.
	 * @param qName The qualified name.
	 * @param attrs The attributes associated with the element.
	 */
	public final void startElement(String namespaceURI, String localName, String qName, Attributes attrs) 
	{
		// the text of this element is collected from here on
		currentText = "";
		// check if element is "live_content"
		if (localName.equals("live_content"))
		{
			// Each live_content element starts a new list, so only the channels of the last one
			// remain.
			channels = new ArrayList();
		}
		// check if element is "channel"
		else if (localName.equals("channel"))
		{
			currentChannel = new Channel();
		} 
	}
	
	
	/**
	 * Called when the parser reaches the end of an element.
	 * @param namespaceURI The namespace URI.
	 * @param localName The localName.
	 * @param qName The qualified name.
	 */
	public final void endElement(String namespaceURI, String localName, String qName)
	{
		// check if element is "channel"
		if (localName.equals("channel")) 
		{
			// add parsed channel to list
			if(currentChannel != null)
			{
				channels.add(currentChannel);
			}
			
			// set channel to null
			currentChannel = null;
		}
		else if (localName.equals("description")) 
		{
			// set description
			currentChannel.setDescription(currentText);	
		}
		else if (localName.equals("font_color")) 
		{
			// set fontColor
			currentChannel.setFontColor(Color.parseColor("#" +currentText));	
		}
		else if (localName.equals("font_type")) 
		{
			// set fontType
			currentChannel.setFontType(currentText);	
		}
		else if (localName.equals("font_size")) 
		{
			// set fontSize
			currentChannel.setFontSize(Integer.parseInt(currentText));	
		}
		else if (localName.equals("background_color_low")) 
		{
			// set backgroundColorLow
			currentChannel.setBackgroundColorLow(Color.parseColor("#" +currentText));	
		}
		else if (localName.equals("background_color_high")) 
		{
			// set backgroundColorHigh
			currentChannel.setBackgroundColorHigh(Color.parseColor("#" +currentText));	
		}
		else if (localName.equals("loc")) 
		{
			// set url
			currentChannel.setUrl(currentText);
		}
		else if (localName.equals("lastmod")) 
		{
			// set last modified date
			currentChannel.setLastModified(java.sql.Date.valueOf(currentText));
		}
	}
	
	
	/**
	 * Called on each element which contains characters to be parsed.
	 * @param buf The buffer to read the characters from.
	 * @param offset The start position of the readable characters inside the buffer.
	 * @param len The number of characters which a readable inside the buffer.
	 */
	public final void characters(char buf[], int offset, int len)
	{
		// The parser may deliver an element's text in several chunks, e.g. around an entity.
		currentText += new String(buf, offset, len);
	}
	
	
	/**
	 * Returns a list of the parsed channels.
	 * 
	 * @return Returns the channels.
	 */
	public final ArrayList getChannels()
	{
		return channels;
	}
	
	
}
