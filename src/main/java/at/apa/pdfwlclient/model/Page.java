/*
 * Models one page of a sub-issue and also acts as the SAX handler that reads the page's own XML
 * description into block regions and news items. getBlocks and getNewsItems parse lazily through
 * parseXml, which routes the SAX callbacks (startDocument, startElement, characters, endElement)
 * back into this object. During a parse, results collect in parsedBlocks and parsedNewsItems, and
 * per-element state lives in fields shared across callbacks. All file lookups go through
 * getDirectory, which uses subdir under the download directory, or the sub-issue's directory when
 * subdir is empty. The scaled width and height shrink the page to fit APAWlApp's page height
 * limit.
 */
package at.apa.pdfwlclient.model;

import android.util.Log;

import at.apa.pdfwlclient.APAWlApp;

import java.io.File;
import java.io.Serializable;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Because the class is its own ContentHandler, parse progress (currentBlock, currentNewsItem,
 * addons, inLead, leadText) is held in instance fields between callbacks.
 */
public final class Page extends DefaultHandler implements Serializable {

	/**
	 * Only set by the one-argument constructor; getDirectory falls back to it when subdir is
	 * empty, so a Page made with the no-argument constructor needs setSubdir before any file
	 * lookup.
	 */
	private SubIssue subIssue;

	private Long uniqueID;
	private String chapter;
	private float width;
	private float height;
	private int bytesLoaded;
	private int bytesOfPageZip;
	private String urlOfPageZip;
	private String nameOfPageXml;
	
	private String pdf;
	private String thumbnail;
	
	public final SubIssue getSubIssue() {
		return this.subIssue;
	}
	
	public final Long getUniqueID() {
		return uniqueID;
	}

	public final void setUniqueID(Long uniqueID) {
		this.uniqueID = uniqueID;
	}

	public final File getThumbnailFile() {
		return new File(getDirectory(), this.thumbnail);
	}

	public final void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;	
	}

	public final File getPdfFile() {
		return new File(getDirectory(), this.pdf);
	}

	public final void setPdf(String pdf) {
		this.pdf = pdf;
	}

	public final String getChapter() {
		return chapter;
	}

	public final void setChapter(String chapter) {
		this.chapter = chapter;
	}

	/**
	 * The factor fits the longer side to the limit: a portrait page is scaled by height, otherwise
	 * by width. Example with limit 1000: width 800 and height 1200 gives factor 1000/1200 and
	 * width about 666.7; width 1500 and height 1000 gives factor 1000/1500 and width 1000.
	 */
	public final float getScaledWidth() {
		float factor = 1;
		if(this.height > APAWlApp.getPageHeightLimit() && this.height >= this.width){ // portrait --> limit page by height
			factor = APAWlApp.getPageHeightLimit() / this.height;
		}else if(this.width > APAWlApp.getPageHeightLimit()){
			factor = APAWlApp.getPageHeightLimit() / this.width;
		}
		
		return this.width * factor;
	}
	
	public final float getWidth() {
		return width;
	}

	public final float getHeight() {
		return height;
	}

	public final void setWidth(float width) {
		this.width = width;
	}

	/**
	 * Uses exactly the same factor as getScaledWidth, so the aspect ratio is kept; in the 800 by
	 * 1200 example with limit 1000 the height becomes 1000.
	 */
	public final float getScaledHeight() {
		float factor = 1;
		if(this.height > APAWlApp.getPageHeightLimit() && this.height >= this.width){
			factor = APAWlApp.getPageHeightLimit() / this.height;
		}else if(this.width > APAWlApp.getPageHeightLimit()){
			factor = APAWlApp.getPageHeightLimit() / this.width;
		}
		return this.height * factor;
	}
	
	public final void setHeight(float height) {
		this.height = height;
	}

	public final int getBytesLoaded() {
		return bytesLoaded;
	}

	public final void setBytesLoaded(int bytesLoaded) {
		this.bytesLoaded = bytesLoaded;
	}

	public final int getBytesOfPageZip() {
		return bytesOfPageZip;
	}

	public final void setBytesOfPageZip(int bytesOfPageZip) {
		this.bytesOfPageZip = bytesOfPageZip;
	}

	public final String getUrlOfPageZip() {
		return this.urlOfPageZip;
	}

	public final void setUrlOfPageZip(String url) {
		// Every occurrence of the {UDID} placeholder is replaced by APAWlApp.getUdid(); a null URL
		// clears the field.
		if (url != null) this.urlOfPageZip = url.replace("{UDID}", APAWlApp.getUdid()); else this.urlOfPageZip = null;
	}

	public final File getPageXmlFile() {
		return new File(getDirectory(), this.nameOfPageXml);
	}

	public final void setNameOfPageXml(String nameOfPageXml) {
		this.nameOfPageXml = nameOfPageXml;
	}
	
	/**
	 * The done marker sits next to the page XML, and its name is derived by getDoneFile.
	 */
	public final boolean hasDoneFile() {
		File file = getDoneFile();
		return file.exists();
	}
	
	public final String getNumber() {
		return this.number;
	}
	
	public final void setNumber(String number) {
		this.number = number;
	}
	
	public final File getDirectory() {
		if (this.subdir == null || this.subdir.length() == 0) {
			return subIssue.getDirectory();
		}
		return new File(APAWlApp.getDownloadDirectory(), this.subdir);
		
	}
	
	
	public final String toString() {
		String s = 
			this.getClass().getName()+"[" +
			"uniqueID="+this.uniqueID+", "+
			"thumbnail="+this.thumbnail+", "+ 
			"pdf="+this.pdf+", "+
			"chapter="+this.chapter+", "+
			"width="+this.width+", "+
			"height="+this.height+", "+
			"bytesLoaded="+this.bytesLoaded+", "+
			"bytesOfPageZip="+this.bytesOfPageZip+", "+
			"urlOfPageZip="+this.urlOfPageZip+", "+
			"nameOfPageXml="+this.nameOfPageXml+", "+
			"complete="+this.complete+", "+
			"number="+this.number+", "+
			"owner="+this.subIssue+"]";
		return s;
	}
	
	public Page() { }
	
	public Page(SubIssue subIssue) {
		this.subIssue = subIssue;
		if (this.subIssue == null) throw new IllegalStateException("SubIssue is null");
	}
	
	/**
	 * True only between a LEAD start tag and its end tag, so that characters appends text only
	 * inside LEAD.
	 */
	private Boolean inLead = false;
	
	PageRegion currentBlock;
	PageGroup currentNewsItem;
	
	/**
	 * Filled during a parse and copied into blocks and newsItems only after the parse returns, so
	 * a failed parse leaves the earlier lists untouched.
	 */
	Vector parsedBlocks;
	Vector parsedNewsItems;
	Vector addons;
	private SAXParseException parseError;
	
	/**
	 * Text accumulates because SAX may deliver one element's text in several characters calls;
	 * endElement resets it after LEAD.
	 */
	private String leadText = "";
	private String number;
	
	private boolean complete;
	private boolean cached;
	private String popover = "";

	private String subdir = null;
	private int pageIndex = 0;
	/**
	 * Starts empty, which makes the first getBlocks call parse. If a parse yields no blocks, later
	 * calls parse the file again.
	 */
	Vector blocks = new Vector();
	Vector newsItems = new Vector();
	
	/**
	 * Lazily parses the page XML the first time it is asked for, or whenever the list is still
	 * empty; getNewsItems works the same way and shares the same parse.
	 */
	public final Vector getBlocks() {
		if (blocks.isEmpty()) {
			parseXml();
		}
		return blocks;
	}
	
	public final Vector getNewsItems() {
		if (newsItems.isEmpty()) {
			parseXml();
		}
		
		return newsItems;
	}
		
	/**
	 * Parses only when the page XML exists and is a regular file; otherwise blocks and newsItems
	 * keep their current contents.
	 */
	private void parseXml() {
		File file = getPageXmlFile();
		boolean isDirectory = file.isDirectory();
		boolean exists = file.exists();
		if (!isDirectory && exists) {
			this.parsedBlocks = null;
			this.parsedNewsItems = null;
			this.parseError = null;
			XMLReader xr;
			try {
				SAXParserFactory spf = javax.xml.parsers.SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);
				SAXParser sp = spf.newSAXParser();
				xr = sp.getXMLReader();
				try {
					// Turns off external general and parameter entities. A parser that rejects
					// these features is still used, with its defaults.
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception ignored) {
					// parser does not support switching off external entities
				}
				xr.setContentHandler(this);
				// The absolute path is turned into a file URI, because XMLReader.parse(String)
				// expects a system identifier rather than a path.
				String uri = "file://" + file.getAbsolutePath();
				// Parse the XML file
				xr.parse(uri);
				
				// Runs only when parse returned without throwing; both lists are then replaced
				// together.
				this.blocks = this.parsedBlocks;
				this.newsItems = this.parsedNewsItems;
				this.parsedBlocks = null;
				this.parsedNewsItems = null;
				
			} catch (Exception e) {
				// On any exception the partial parsedBlocks and parsedNewsItems are not copied
				// over, so callers still see the previous lists.
				Log.i(APAWlApp.logTag, "Error parsing XML file " + getDirectory() + "/" + file.getAbsolutePath()	+ ". " + e.getMessage());
				this.parseError = null;
				e.printStackTrace();
			}
		} else {
			if (isDirectory)
				Log.i(APAWlApp.logTag, "expected a file, but there is a directory: " + file.getAbsolutePath());
		}
	}
	
	/**
	 * Records a recoverable parse error and logs its position; the parse itself carries on.
	 */
	public final void error(SAXParseException e) {
		Log.w(APAWlApp.logTag, "Error parsing page.xml in line " + e.getLineNumber() + " column " + e.getColumnNumber() + ": " + e.getMessage());
		this.parseError = e;
	}

	/**
	 * Called at the start of each parse, so results and leftovers from an earlier parse never leak
	 * into this one.
	 */
	public final void startDocument() {
		this.parsedBlocks = new Vector();
		this.parsedNewsItems = new Vector();
		this.addons = null;
		this.currentBlock = null;
		this.currentNewsItem = null;
	}
	
	/**
	 * The factory is namespace-aware, so matching uses localName.
	 */
	public final void startElement(String name, String localName, String qName, Attributes atts) {
		if (localName.equals("PAGE")){
			this.popover = atts.getValue("popover");
		}else if (localName.equals("BLOCK")) {
			// A block is linked to a news item whose id equals assignedNewsItem. News items are
			// added only when they close, so only NEWSITEM elements ending before this BLOCK can
			// match; if several match, the last one wins.
			String blockNews = atts.getValue("assignedNewsItem");
			this.currentBlock = new PageRegion(this);
			this.parsedBlocks.add(this.currentBlock);
			this.currentBlock.setId(atts.getValue("type"));
			
			this.currentBlock.setCoords(atts.getValue("coords"));
			
			this.currentBlock.setHighlighted(Boolean.parseBoolean(atts.getValue("firstBlock")));
			
			if(blockNews != null){
				for(Object pg : this.parsedNewsItems){	//find News-Item with the same name
					if(pg != null && ((PageGroup)pg).getName() != null && ((PageGroup)pg).getName().equals(blockNews))
						this.currentBlock.setNewsItem((PageGroup)pg);
				}
			}
		} else if (localName.equals("NEWSITEM")) {
			this.currentNewsItem = new PageGroup(this);
			this.currentNewsItem.setName(atts.getValue("id"));
			this.currentNewsItem.setHtmlFile(atts.getValue("html"));
			this.currentNewsItem.setTextFile(atts.getValue("text"));
			this.currentNewsItem.setThumbnailUrl(atts.getValue("sidebar"));
			this.currentNewsItem.setChapter(atts.getValue("title"));
		} else if (localName.equals("ADDON")) {
			// An ADDON attaches to the block it sits in, or else to the current news item; it is
			// collected in addons until the enclosing element closes.
			MediaDownload md;
			if (this.currentBlock != null)
				md = new MediaDownload(this.currentBlock);
			else
			    md = new MediaDownload(this.currentNewsItem);
			md.setType(atts.getValue("type"));
			md.setFileName(atts.getValue("filename"));
			md.setOffline(Boolean.parseBoolean(atts.getValue("offline")));
			md.setUrl(atts.getValue("url"));
			try {
				// A missing or non-numeric bytesOfAddon makes parseInt throw, and the size then
				// defaults to 0.
				md.setBytesOfAddon(Integer.parseInt(atts.getValue("bytesOfAddon")));
			} catch (Exception e) {
				md.setBytesOfAddon(0);
			}
			md.setDoneFile(atts.getValue("doneFile"));
			if (this.addons == null)
			    this.addons = new Vector();
			this.addons.add(md);
		} else if (localName.equals("LEAD")) {
			this.inLead = true;
		}
	}
	
	/**
	 * Text outside LEAD is ignored.
	 */
	public final void characters(char buf[], int offset, int len) {
		if (this.inLead) {
			String s = new String(buf, offset, len);
			this.leadText += s;
		}
	}
	
	/**
	 * Closing a BLOCK or NEWSITEM hands over any collected addons and clears the current element,
	 * so the next ADDON starts a fresh list.
	 */
	public final void endElement(String name, String localName, String qName) {
		if (localName.equals("BLOCK")) {
			if (this.addons != null) {
				// lastElement is the block just closed, because startElement appends each block as
				// it opens.
				PageRegion bl = (PageRegion) this.parsedBlocks.lastElement();
				if (bl != null) {
				    bl.setLinks(this.addons);
				    this.addons = null;
				}
			}
			this.currentBlock = null;
		} else if (localName.equals("NEWSITEM")) {
			// The news item joins the list only now, which is why BLOCK lookups in startElement
			// see only news items that have already closed.
			this.parsedNewsItems.add(this.currentNewsItem);
			if (this.addons != null) {
				PageGroup pg = (PageGroup) this.parsedNewsItems.lastElement();
				if (pg != null) {
				    pg.images = this.addons;
				    this.addons = null;
				}
			}
			this.currentNewsItem = null;
		} else if (localName.equals("LEAD")) {
			// Uses currentNewsItem directly, so a LEAD element is expected inside a NEWSITEM.
			this.currentNewsItem.setLeadText(this.leadText);
			this.inLead = false;
			this.leadText = "";
		}
	}
	
	/**
	 * Deletes the page XML, the done marker and the PDF, ignoring whether each delete succeeds;
	 * the thumbnail is not deleted.
	 */
	public final void deleteFiles() {
		File file = this.getPageXmlFile();
		file.delete();
		
		file = this.getDoneFile();
		file.delete();

		file = this.getPdfFile();
		file.delete();
	}
	
	/**
	 * Replaces the extension of the page XML name, for example page_3.xml becomes page_3.zip.done.
	 * A name without a dot makes lastIndexOf return -1 and substring throw.
	 */
	private File getDoneFile() {
		int pos = this.nameOfPageXml.lastIndexOf(".");
		String s = this.nameOfPageXml.substring(0, pos)+".zip.done";
		File file = new File(this.getDirectory(), s);
		return file;
	}
	
	final public void setCached(boolean b) {
		this.cached = b;
	}
	
	final public boolean isCached() { return this.cached; }

	public final int getPageIndex() {
		return this.pageIndex;
	}
	
	public final void setPageIndex(int idx) {
		this.pageIndex = idx;
	}
	
	public final void setSubdir(String subdir) {
		this.subdir = subdir;
	}
	
	public final String getPopover(){
		return this.popover;
	}
}
