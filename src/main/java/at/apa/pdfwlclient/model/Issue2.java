package at.apa.pdfwlclient.model;

import android.util.Log;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.comparators.IssueNameComparator;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class holds status information about an issue. Furthermore it has 
 * information about the complete issue such as number of pages, release date
 * etc.
 */
public final class Issue2 extends DefaultHandler implements Serializable
{
	// Already loaded bytes
	private long bytesLoaded;
	private long zipBytesTotal;
	private long zipBytes;
	private long totalBytes;
	private long id;

	private Date releaseDate;

	private boolean complete;
	private boolean downloaded;

	private String issueName;
	private String title;
	private int issueNumber;

	private int pageCount;
	private String subtitle;
	private String thumbnailUrl;
	
	private String coverImage;
	private String pdfUrl;
	
	private float progress;
	private int count;
	
	// State used while parsing the issue XML
	private SubIssue currentSection;
	private String currentChapter = "";
	private int chapterIndex = 0;

	/**
	 * -1 means the split mode is derived from the number of sections
	 */
	private int splitMode = -1;
	private int version;

	/**
	 * sections is filled lazily from the issue XML by getSections. subIssues, pages and pageGroups
	 * are working state of the SAX handler and are replaced during each parse.
	 */
	private Vector sections = new Vector();
	private Vector subIssues = new Vector();
	private Vector pages = new Vector();
	private Vector pageGroups = new Vector();
	
	
	
	public Issue2()
	{
		super();
	}

	/**
	 * Instantiates a new data <code>Issue2</code> object. 
	 * 
	 * @param id - ID of the issue
	 * @param releaseDate - DATE
	 * @param directory - Directory where the XML file exists
	 * @param zipBytesTotal - 
	 * @param bytesLoaded - number of bytes already loaded
	 * @param zipBytes - 
	 * @param complete - Downloaded Flag
	 * @param subtitle - URL of the issue ZIP
	 * @param pageCount - Number of all pages of this Issue
	 * @param issueNumber - Current Edition Issue Number
	 * @param issueName - Issue Name
	 * @param thumbnailUrl - URL for the thumbnail
	 * @param totalBytes - Total bytes for the download
	 * @param splitMode 
	 * @param coverImage - URL for the banderole
	 * @param pdfUrl - flags of the issue
	 */
	public Issue2(
		long id,
		Date releaseDate,
		String directory,
		long zipBytesTotal,
		long bytesLoaded,
		long zipBytes,
		boolean complete,
		String subtitle,
		int pageCount,
		int issueNumber,
		String issueName,
		String thumbnailUrl,
		long totalBytes,
		int splitMode,
		String coverImage,
		String pdfUrl)
	{
		this.id = id;
		this.releaseDate = releaseDate;
		this.directory = directory;
		this.zipBytesTotal = zipBytesTotal;
		this.bytesLoaded = bytesLoaded;
		this.zipBytes = zipBytes;
		this.complete = complete;
		this.subtitle = subtitle;
		this.pageCount = pageCount;
		this.issueNumber = issueNumber;
		this.issueName = issueName;
		this.thumbnailUrl = thumbnailUrl;
		this.totalBytes = totalBytes;
		this.splitMode = splitMode;
		
		this.coverImage = coverImage;
		this.pdfUrl = pdfUrl;
	}
		
	
	/**
	 * @return the coverImage
	 */
	public final String getBanderoleUrl()
	{
		return coverImage;
	}

	/**
	 * @param coverImage the coverImage to set
	 */
	public final void setBanderoleUrl(String coverImage)
	{
		this.coverImage = coverImage;
	}

	/**
	 * @return the pdfUrl
	 */
	public final String getFlags()
	{
		return pdfUrl;
	}

	/**
	 * @param pdfUrl the pdfUrl to set
	 */
	public final void setFlags(String pdfUrl)
	{
		this.pdfUrl = pdfUrl;
	}

	private String directory = "";
	/**
	 * @return the Path where the XML files and Page-PDFs are stored on local storage
	 */
	public final String getDirectoryPath()
	{
		// directory is relative to the download directory. With the default empty name, the
		// download directory itself is returned.
		return new File(APAWlApp.getDownloadDirectory(), directory).getAbsolutePath();
	}
	
	
	/**
	 * Parses the issue XML file in the issue directory.
	 * 
	 * @return the parsed sub-issues, or an empty vector if the file is missing or fails to parse
	 */
	private Vector loadSections()
	{
		Vector value = null;
		// The XML file name depends only on the id. For example, id 42 reads "issue_42_IMAGE.xml"
		// in the directory path.
		String filename = "issue_" + id + "_IMAGE.xml";
		XMLReader xmlReader = null;
		String filePath = null;

		if (filename == null)
		{
			filePath = null;
		}
		else
		{
			File f = new File(this.getDirectoryPath(), filename);
			filePath = f.toString();
		}

		File file = new File(filePath);
		boolean isDir = file.isDirectory();
		boolean fileExists = file.exists();
		// A missing file, or a directory in its place, yields an empty vector rather than null.
		// getSections therefore retries the load on every later call.
		if (isDir || !fileExists)
		{
			if (isDir == true)
			{
				Log.i("APA", "expected a file, but there is a directory: "
						+ filePath);
			}
			if (fileExists == false)
			{
				Log.i("APA", "XML file does not exist: "
						+ file.getAbsolutePath());
			}
			value = new Vector();
		}
		else
		{
			// startDocument replaces this null with a fresh vector; a failed parse leaves an empty one.
			subIssues = null;
			lastParseError = null;
			try
			{
				/* Get a SAXParser from the SAXParserFactory. */
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);
				SAXParser sp = spf.newSAXParser();

				/* Get the XMLReader of the SAXParser we created. */
				xmlReader = sp.getXMLReader();
				/* Do not resolve external entities. */
				try
				{
					// External entities are switched off before parsing so the file cannot pull in
					// other resources. Parsers that lack these features still parse with their
					// defaults.
					xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				}
				catch (SAXException ignored)
				{
					// the parser does not support these features
				}
				/* Use this object as the content handler. */
				xmlReader.setContentHandler(this);

				/* Parse the xml-data from the file. */
				String uriString = "file://" + filePath;
				// The reader takes a URI, so the absolute file path is prefixed with the file
				// scheme.
				xmlReader.parse(uriString);

			}
			catch (Exception e)
			{
				// Any failure ends the parse, including a NumberFormatException from a missing
				// numeric attribute. No partial list is returned: an empty vector, as for a missing
				// file, so getSections loads again on its next call.
				Log.i("APA", "Error parsing XML file "
						+ directory + "/" + filename + ". " + e.getMessage());
				lastParseError = null;
				subIssues = new Vector();
				e.printStackTrace();
			}
			value = subIssues;
		}
		return value;
	}

	private SAXParseException lastParseError;

	/**
	 * Logs and stores a parse error.
	 * 
	 * @param e
	 */
	public final void error(SAXParseException e)
	{
		// Recoverable parse errors are logged and remembered. The parse continues after this
		// method returns.
		Log.w(
			"APA",
				"Error parsing issue.xml in line " + e.getLineNumber() + " column "
						+ e.getColumnNumber() + ": " + e.getMessage());
		lastParseError = e;
	}

	public void startDocument()
	{
		// Each parse starts a fresh section list. Pages and chapter groups are created on demand
		// by the first PAGE element.
		subIssues = new Vector();
		pages = null;
		pageGroups = null;
		currentSection = null;
	}

	public void endDocument()
	{
		// Pages are handed to a section only when the next ISSUE starts, so the last section gets
		// its pages here. If no PAGE came after the last ISSUE, pages is null and nothing is
		// attached.
		if (pages != null)
		{
			SubIssue current = (SubIssue) subIssues.lastElement();
			if (current != null)
			{
				current.setAttachments(pages);
				current.setChapters(pageGroups);
			}
		}
		pageGroups = null;
		pages = null;
		currentSection = null;
	}

	/*
	 * @param uri Name space of element
	 * @param localName element name minus namespace
	 * @param qName element name
	 * @param a attributes
	 */
	public void startElement(String uri, String localName, String qName,
			Attributes a)
	{

		if (localName.equals("ISSUE"))
		{
			
			/**
			 * <ISSUE id="1" directory="./1" bytesOfAllZips="6440878">
			 */
			String message = "Parsing Subissue Id: " + a.getValue("id");

			// The previous section is closed before a new one opens. Its pages and chapter groups
			// go to the last section added, and the working vectors are cleared. pageGroups may
			// still be null if none of those pages had a chapter.
			if (pages != null)
			{
				SubIssue current = (SubIssue) subIssues.lastElement();
				if (current != null)
				{
					current.setAttachments(pages);
					pages = null;
					current.setChapters(pageGroups);
					pageGroups = null;
				}
			}

			String id = a.getValue("id");
			String directory = a.getValue("directory");
			// id and bytesOfAllZips are required. A missing or non-numeric value throws and ends
			// the whole parse.
			long bytesOfAllZips = Long
					.parseLong(a.getValue("bytesOfAllZips"));
			currentSection = new SubIssue(this);

			subIssues.add(currentSection);
			currentSection.setId(Integer.parseInt(id));
			currentSection.setDirName(directory);
			currentSection.setBytes(bytesOfAllZips);
		}
		else
		{
			if (localName.equals("PAGE"))
			{
				// A PAGE element belongs to the most recent ISSUE element.
				Page page = new Page(currentSection);

				// id, width and height are required numbers. bytesOfPageZip is optional and left
				// unset when absent.
				page.setUniqueID(Long.valueOf(Long.parseLong(a.getValue("id"))));
				page.setThumbnail(a.getValue("thumbnail"));
				page.setPdf(a.getValue("pdf"));
				page.setChapter(a.getValue("chapter"));
				page.setWidth(Float.parseFloat(a.getValue("width")));
				page.setHeight(Float.parseFloat(a.getValue("height")));
				String bytesOfPageZip = a.getValue("bytesOfPageZip");
				if (bytesOfPageZip != null)
				{
					page.setBytesOfPageZip(Integer.parseInt(bytesOfPageZip));
				}
				page.setUrlOfPageZip(a.getValue("urlOfPageZip"));
				page.setNameOfPageXml(a.getValue("pageXml"));
				String attrValue = a.getValue("isAdPage");
				// isAdPage is applied only when it holds non-blank text. Boolean.parseBoolean
				// yields true only for "true", in any letter case.
				if (attrValue != null && attrValue.trim().length() > 0)
				{
					page.setCached(Boolean.parseBoolean(a.getValue("isAdPage")));
				}

				page.setNumber(a.getValue("number"));
				page.setSubdir(a.getValue("directory"));

				if (pages == null)
				{
					pages = new Vector();
				}

				pages.add(page);

				// A new chapter group starts whenever a page's chapter differs from the previous
				// chapter seen, so a chapter that comes back later gets a second group. For
				// example, chapters A, A, B, A give page indexes 1, 1, 2, 3. Pages without a
				// chapter get no index and do not break the current run. The counter is not reset
				// per ISSUE, so numbering runs on across sections.
				if (page.getChapter() != null)
				{
					if (currentChapter != null)
					{
						if (!page.getChapter().equals(currentChapter))
						{
							chapterIndex++;
							currentChapter = page.getChapter();
							// The group receives the chapter name, its running index and the
							// unique ID of the chapter's first page.
							Issue pageGroup = new Issue();
							pageGroup.setTitle(currentChapter);
							pageGroup.setChapterIndex(Integer.valueOf(chapterIndex));
							pageGroup.setFirstPageId(page.getUniqueID());

							if (pageGroups == null)
							{
								pageGroups = new Vector();
							}

							pageGroups.add(pageGroup);
						}
					}

					page.setPageIndex(chapterIndex);
				}
			}
		}
	}
	

	/**
	 * Returns the id of the issue.
	 * 
	 * @return The issue id.
	 */
	public final long getId()
	{
		return id;
	}

	/**
	 * Sets the id of the issue.
	 * @param id The id to set.
	 */
	public final void setId(long id)
	{
		this.id = id;
	}

	/**
	 * Returns the release date of the issue.
	 * 
	 * @return The release date.
	 */
	public final Date getReleaseDate()
	{
		return releaseDate;
	}

	/**
	 * Sets the release date of the issue.
	 * @param releaseDate The releaseDate to set.
	 */
	public final void setReleaseDate(Date releaseDate)
	{
		this.releaseDate = releaseDate;
	}

	/**
	 * Returns the directory name of the issue, relative to the download
	 * directory.
	 * 
	 * @return The directory name.
	 */
	public final String getDirectory()
	{
		return directory;
	}

	/**
	 * Sets the directory name of the issue. 
	 * @param directory The directory name to set.
	 */
	public final void setDirectory(String directory)
	{
		this.directory = directory;
	}

	/**
	 * Returns the total bytes of all zips of the issue.
	 * 
	 * @return The size of the Full Issue in bytes.
	 */
	public final long getZipBytesTotal()
	{
		return zipBytesTotal;
	}

	/**
	 * Sets the total bytes.
	 * @see #getZipBytesTotal()
	 * @param zipBytesTotal The size of the digital full issue
	 */
	public final void setZipBytesTotal(long zipBytesTotal)
	{
		this.zipBytesTotal = zipBytesTotal;
	}

	/**
	 * GetBytesLoaded
	 * 
	 * @return BytesLoaded
	 */
	public final synchronized long getBytesLoaded()
	{
		// Only bytesLoaded is read and written under this object's lock; the other fields are not.
		return bytesLoaded;
	}

	/**
	 * SetBytesLoaded
	 * 
	 * @param bytesLoaded
	 */
	public final synchronized void setBytesLoaded(long bytesLoaded)
	{
		this.bytesLoaded = bytesLoaded;
	}

	/**
	 * GetZipBytes
	 * 
	 * @return zipBytes
	 */
	public final long getZipBytes()
	{
		return zipBytes;
	}

	/**
	 * SetZipBytes
	 * 
	 * @param zipBytes
	 */
	public final void setZipBytes(long zipBytes)
	{
		this.zipBytes = zipBytes;
	}

	/**
	 * IsComplete
	 * 
	 * @return complete
	 */
	public final boolean isComplete()
	{
		return complete;
	}

	/**
	 * SetComplete
	 * 
	 * @param complete
	 */
	public final void setComplete(boolean complete)
	{
		this.complete = complete;
	}

	/**
	 * GetIssueZipUrl
	 * 
	 * @return subtitle
	 */
	public final String getIssueZipUrl()
	{
		return subtitle;
	}

	/**
	 * SetIssueZipUrl
	 * 
	 * @param subtitle
	 */
	public final void setIssueZipUrl(String subtitle)
	{
		this.subtitle = subtitle;
	}

	/**
	 * GetPageCount
	 * 
	 * @return pageCount, summed over all sections if there is more than one
	 */
	public final int getPageCount()
	{
		// With more than one section, the count is the sum of the pages attached to each section;
		// otherwise the stored pageCount is used. Either way, getSections may first parse the
		// issue XML.
		int pageCount = 0;
		
		if (this.getSections().size() > 1)
		{
			for (Iterator sectionIt = this.getSections().iterator();sectionIt.hasNext();)
			{
				SubIssue section = (SubIssue) sectionIt.next();
				Vector attachments = section.getAttachments();
				pageCount += attachments.size();
			}
		} 
		else
		{
			pageCount = this.pageCount;
		}
		
		return pageCount;
	}

	/**
	 * SetPageCount
	 * 
	 * @param pageCount
	 */
	public final void setPageCount(int pageCount)
	{
		this.pageCount = pageCount;
	}

	/**
	 * GetIssueNumber
	 * 
	 * @return issueNumber
	 */
	public final int getIssueNumber()
	{
		return issueNumber;
	}

	/**
	 * getIssueName
	 * 
	 * @return issueName
	 */
	public final String getIssueName()
	{
		return issueName;
	}

	/**
	 * setIssueName
	 * 
	 * @param issueName
	 */
	public final void setIssueName(String issueName)
	{
		this.issueName = issueName;
	}

	/**
	 * getTitle
	 * 
	 * @return title
	 */
	public final String getTitle()
	{
		return title;
	}

	/**
	 * setTitle
	 * 
	 * @param title
	 */
	public final void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * getThumbnailUrl
	 * 
	 * @return thumbnailUrl
	 */
	public final String getThumbnailUrl()
	{
		return thumbnailUrl;
	}

	/**
	 * setThumbnailUrl
	 * @param thumbnailUrl
	 */
	public final void setThumbnailUrl(String thumbnailUrl)
	{
		this.thumbnailUrl = thumbnailUrl;
	}

	/**
	 * GetTotalBytes
	 * 
	 * @return totalBytes
	 */
	public final long getTotalBytes()
	{
		return totalBytes;
	}

	
	/**
	 * Gets the version of the issue.
	 * 
	 * @return Version
	 */
	public final int getVersion()
	{
		return version;
	}

	
	/**
	 * Sets the version of the issue.
	 * 
	 * @param version
	 */
	public final void setVersion(int version)
	{
		this.version = version;
	}
	/**
	 * Gets the sections, loading them from the issue XML if there are none yet.
	 * 
	 * @return sections
	 */
	public final Vector<SubIssue> getSections()
	{
		// A null or empty list triggers a load from the issue XML. The result, even if empty,
		// replaces sections.
		if (sections == null)
		{
			sections = new Vector();
		}

		if (sections.isEmpty())
		{
			sections = this.loadSections();
		}
		return sections;
	}
	
	/**
	 * Set the maximum zoom factor.
	 * 
	 * @param newProgress
	 */
	public final void setMaximumZoomFactor(float newProgress)
	{
		this.progress = newProgress;
	}
	
	/**
	 * Get the maximum zoom factor
	 * 
	 * @return progress
	 */
	public final float getMaximumZoomFactor()
	{
		return progress;
	}
	
	/**
	 * Get the already downloaded flag: 1 once the issue has been deleted after its download
	 */
	public final int getAlreadyDownloaded(){
		return count;
	}
	
	/**
	 * Set the already downloaded flag
	 * @param newCount
	 */
	public final void setAlreadyDownloaded(int newCount){
		this.count = newCount;
	}
	
	/**
	 * @return the downloaded property
	 */
	public final boolean isDownloaded()
	{
		return downloaded;
	}
	
	/**
	 * Set the downloaded property
	 * @param downloaded
	 */
	public final void setDownloaded(boolean downloaded)
	{
		this.downloaded = downloaded;
	}
	
	public String toString()
	{
		return "id: " + this.id +
			", isComplete: " + this.complete +
			", bytesLoaded: " + this.bytesLoaded + 
			", allZipsInBytes: " + this.zipBytesTotal;
	}
	/**
	 * Collects the news items of all pages of all sections, one per chapter,
	 * sorted.
	 * @return a ArrayList
	 */
	public final ArrayList getUniqueSections()
	{
		/* list returned by function */
		ArrayList list = new ArrayList();

		// Every news item gathered here is cast to PageGroup in dedupeAndSort.
		for (Iterator sectionIt = this.getSections().iterator();sectionIt.hasNext();)
		{
			SubIssue section = (SubIssue) sectionIt.next();
			Vector attachments = section.getAttachments();
			for (Iterator pagesIt = attachments.iterator();pagesIt.hasNext();)
			{
				Page page = (Page) pagesIt.next();
				list.addAll(page.getNewsItems());	
			}		
		}
		dedupeAndSort(list);
		return list;
	}
	
	/**
	 * Keeps only the first pagegroup of each chapter and sorts the list.
	 * @param list - a reference to the list containing all the pagegroups data-structures 
	 */
	private static void dedupeAndSort(ArrayList list)
	{
		// Only the first item seen for each chapter is kept, and all items with a null chapter
		// share one entry. HashMap order is arbitrary, so the final order comes only from the
		// comparator.
		Map map = new HashMap();
		
		PageGroup pageG;
		for(Iterator it=list.iterator();it.hasNext();)
		{
			pageG = (PageGroup)it.next();
			String chapter = pageG.getChapter();
			if(!map.containsKey(chapter))
			{
				map.put(chapter, pageG);	
			}
							
		}
		list.clear();
		list.addAll(map.values());
		/* sort list */
		Collections.sort(list, new IssueNameComparator());
	}
	
	/**
	 * @return the splitMode
	 */
	public final int getSplitMode()
	{
		// -1 means the mode is derived: more than one section gives 1, otherwise 0. Deriving it
		// may parse the issue XML. Any other stored value is returned unchanged.
		if (splitMode == -1)
		{
			return getSections().size() > 1 
				? 1 
				: 0;
		} 
		else 
		{
			return splitMode;
		}
	}
}
