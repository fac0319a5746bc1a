/*
 * SAX handler that turns an RSS document into AddOnItems, one per item element. startElement
 * records the current element and either starts a fresh title buffer or takes the enclosure's url
 * attribute. characters collects title text, which SAX may deliver in several chunks. At the end
 * of each item, endElement builds an AddOnItem from the collected title and from the url resolved
 * through the owning MediaDownload, then resets both.
 */
package at.apa.pdfwlclient.model;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class RssHandler
  extends DefaultHandler
{
	private Vector<AddOnItem> items = new Vector();
	private String title;
	private String url;
	private StringBuffer titleBuffer;
	private String currentElement;
	final MediaDownload parent;


	RssHandler(MediaDownload parent)
	{
		this.parent = parent;
	}

	@Override
	public final void startElement(String namespaceURI, String localName, String qName, Attributes atts)
	{
		this.currentElement = localName;
		if ("title".equals(localName))
		{
			this.titleBuffer = new StringBuffer();
		}
		else if ("enclosure".equals(localName))
		{
			this.url = atts.getValue("url");
		}
	}

	@Override
	public final void endElement(String namespaceURI, String localName, String qName)
	{
		if ("item".equals(localName))
		{
			this.items.add(new AddOnItem(this.title, this.parent.resolvePath(this.url)));
			this.title = null;
			this.url = null;
		}
		else if ("title".equals(localName))
		{
			this.title = this.titleBuffer.toString();
			this.titleBuffer = null;
			// Clearing currentElement here stops text after the title from being appended.
			this.currentElement = null;
		}
	}

	@Override
	public final void characters(char[] ch, int start, int length)
	{
		if ("title".equals(this.currentElement))
		{
			this.titleBuffer.append(ch, start, length);
		}
	}

	public final Vector<AddOnItem> getItems()
	{
		return this.items;
	}
}
