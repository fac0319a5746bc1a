package at.apa.pdfwlclient.model;

import at.apa.pdfwlclient.network.Services;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * The IssueInfo class manages information about an issue of an edition.
 */
public final class IssueInfo implements Serializable
{
	private Date date;
	private Vector entries;
	/**
	 * summary and author start as empty strings, not null.
	 */
	private String summary = "";
	private String author = "";
	private String edition;
	private String tag;
	
	private boolean ready;
	private boolean free;
	
	private long loadedBytes;
	private long downloadBytes;
	private long pagesBytes;
	private String productCode;
	
	
	/**
	 * @param ready the ready flag to set
	 */
	public final void setReady(boolean ready)
	{
		this.ready = ready;
	}

	private int pageCount;
	private int index;
	private String note;
	
	/**
	 * Creates a new instance of the IssueInfo class.
	 */
	public IssueInfo()
	{
		super();
		entries = new Vector();
		// index starts at -1. copyIfIndexed treats any value below 1 as not indexed, so both -1
		// and 0 mean not indexed.
		index = -1;
	}
	
	/**
	 * @return Returns the name.
	 */
	public final String getName()
	{
		return this.author;
	}
	
	/**
	 * Sets the name of the issue.
	 * @param author
	 */
	public final void setName(String author)
	{
		this.author = author;
	}


	/**
	 * Gets the edition of the issue.
	 * 
	 * @return An edition string.
	 */
	public final String getEdition()
	{
		return edition;
	}
	
	/**
	 * Sets the edition of the issue.
	 * 
	 * @param edition An edition string.
	 */
	public final void setEdition(String edition)
	{
		this.edition = edition;
	}

	/**
	 * Sets the tag of the issue.
	 * 
	 * @param tag
	 */
	public final void setTag(String tag)
	{
		this.tag = tag;
	}


	/**
	 * Returns the first page thumbnail URL of the IssueInfo object.
	 * 
	 * @return A thumbnail URL.
	 */
	public final String getThumbnailUrl()
	{
		return summary;
	}

	/**
	 * Sets the first page thumbnail URL of the IssueInfo object.
	 * 
	 * @param summary The thumbnail URL to set.
	 */
	public final void setThumbnailUrl(String summary)
	{
		this.summary = summary;
	}

	/**
	 * Returns the free flag of the Issue. 
	 * 
	 * @return If true the Issue is free. 
	 */
	public final boolean isFree()
	{
		return free;
	}
	
	/**
	 * Sets <code>true</code> if the Issue is free.
	 * @param free If <code>true</code> the Issue is free.
	 */
	public final void setFree(boolean free)
	{
		this.free = free;
	}
	
	/**
	 * Returns the id of the corresponding Issue.
	 * 
	 * @return The issue id.
	 */
	public final int getIssueId()
	{
		return pageCount;
	}

	/**
	 * Sets the issue id of the IssueInfo object.
	 * 
	 * @param pageCount The issue id to set.
	 */
	public final void setIssueId(int pageCount)
	{
		this.pageCount = pageCount;
	}

	/**
	 * Returns the date of the corresponding IssueInfo object.
	 * 
	 * @return The date.
	 */
	public final Date getDate()
	{
		return date;
	}
	
	/**
	 * Sets the date from a text, using its first ten characters.
	 * 
	 * @param dateText Date as a String.
	 */
	public final void setDateFromText(String dateText)
	{
		try
		{
			GregorianCalendar.getInstance();
			// Only the first ten characters are parsed. Shorter text throws
			// StringIndexOutOfBoundsException and null throws NullPointerException, and neither is
			// caught here. A ParseException leaves the previous date in place.
			dateText = dateText.substring(0, 10);
			
			date = Services.ISO_DATE_FORMAT.parse(dateText);
		}			
		catch (ParseException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Gets the download Bytes.
	 * 
	 * @return Download size in bytes.
	 */
	public final long getDownloadBytes()
	{
		return downloadBytes;
	}


	/**
	 * Sets the Download byte count.
	 * 
	 * @param downloadBytes The number of Download bytes.
	 */
	public final void setDownloadBytes(long downloadBytes)
	{
		this.downloadBytes = downloadBytes;
	}

	/**
	 * Gets the bytes of the pages.
	 * 
	 * @return Amount of bytes.
	 */
	public final long getPagesBytes()
	{
		return pagesBytes;
	}


	/**
	 * Sets the number of page bytes.
	 * 
	 * @param pagesBytes The number of bytes to set.
	 */
	public final void setPagesBytes(long pagesBytes)
	{
		this.pagesBytes = pagesBytes;
	}

	public final Vector getEntries()
	{
		return entries;
	}
	
	public final void setEntries(Vector entries)
	{
		// The vector is stored as given, so later changes by the caller show through here.
		this.entries = entries;
	}
	
	/**
	 * Gets the number of loaded bytes (pages).
	 * 
	 * @return Number of Loaded bytes.
	 */
	public final long getLoadedBytes()
	{
		return loadedBytes;
	}


	/**
	 * Sets the number of loaded bytes.
	 * 
	 * @param loadedBytes The loaded byte size.
	 */
	public final void setLoadedBytes(long loadedBytes)
	{
		this.loadedBytes = loadedBytes;
	}

	/**
	 * @return true if the Issue was already purchased.
	 */
	public final boolean isPurchased()
	{
		return purchased;
	}
	
	/**
	 * Sets the purchased flag for issue.
	 * 
	 * @param purchased The flag to set
	 */
	public final void setPurchased(boolean purchased)
	{
		this.purchased = purchased;
	}
	/**
	 * purchased defaults to false until setPurchased is called.
	 */
	private boolean purchased;

	private boolean marked;

	public final void setMarked(boolean marked)
	{
		this.marked = marked;
	}
	
	/**
	 * Get the local index of this product. Index 0 means not indexed.
	 * 
	 * @return The index.
	 */
	public final int getIndex()
	{
		return index;
	}
	
	/**
	 * Set the local index of this product. Index 0 means not indexed.
	 * 
	 * @param indexNo No for index.
	 */
	public final void setIndex(int indexNo)
	{
		this.index = indexNo;
	}
	
	
	/**
	 * Returns a copy of this issue if is is indexed. The copy's issue id is set to the index.
	 * 
	 * @return Returns a issue copy if this issue is indexed, otherwise <code>null</code>.
	 */
	public final IssueInfo copyIfIndexed()
	{
		IssueInfo info = null;
		// A copy is made only when index is above zero. The copy's issue id is the index, so
		// index 5 gives a copy with issue id 5. entries, productCode, note and index are not
		// copied, so the copy has an empty entries vector and index -1. The date object is shared
		// with the copy, not cloned.
		if(index > 0)
		{
			info = new IssueInfo();
			
			info.pageCount = this.index;
			info.purchased = this.purchased;
			info.free = this.free;
			info.loadedBytes = this.loadedBytes;
			info.downloadBytes = this.downloadBytes;
			info.pagesBytes = this.pagesBytes;
			info.date = this.date;
			info.summary = this.summary;
			info.ready = this.ready;
			info.author = this.author;
			info.edition = this.edition;
			info.tag = this.tag;
		}
		return info;
	}


	
	/**
	 * @return Returns the banderole URL.
	 */
	public final String getBanderoleUrl()
	{
		return productCode;
	}
	
	/**
	 * Sets the banderole URL of the issue.
	 * 
	 * @param productCode
	 */
	public final void setBanderoleUrl(String productCode)
	{
		this.productCode = productCode;
	}

	/**
	 * Get the flags
	 * @return the flags
	 */
	public final String getFlags()
	{
		return note;
	}

	/**
	 * Set the flags
	 * @param note
	 */
	public final void setFlags(String note)
	{
		this.note = note;
	}
	
	
	
}
