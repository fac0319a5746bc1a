package at.apa.pdfwlclient.model;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

/**
 * A group of content on a {@link Page page}, named and assigned to a chapter.
 * 
 * In addition this kind of object contains images. 
 */
public final class PageGroup implements Serializable
{
	
	/**
	 * page stays null when the group is built with the no-argument constructor, and
	 * getMatchingItems then fails.
	 */
	private String pageXml;
	
	private Page page;
	
	/**
	 * This field is package-private so classes in this package can fill it. getImages hands out
	 * this same vector.
	 */
	Vector images = new Vector();
	private Vector matchingItems = new Vector();
	
	private String thumbnailUrl;
	private String imageUrl;
	private String name;
	private String pageNumber;
	private String chapter;
	
	private boolean selected;
	
	PageGroup(Page parent)
	{
		super();
		page = parent;
	}
	
	PageGroup()
	{
		super();
	}
	
	
	/**
	 * the setter for the property "chapter"
	 */
	public final void setChapter(String chapter)
	{
		this.chapter = chapter;
	}
	   
	/**
	 * @return the property "chapter"
	 */
	public final String getChapter()
	{
		return chapter;
	}
	
	/**
	 * @param pageNumber Sets the lead text belonging to the pagegroup.
	 */
	public final void setLeadText(String pageNumber)
	{
		this.pageNumber = pageNumber;
	}
	
	/**
	 * 
	 * @return pageNumber
	 */
	public final String getLeadText()
	{
		return pageNumber;
	}

	
	/**
	 * Returns the blocks of the page whose group name matches this group's name.
	 * 
	 * @return The matching blocks of the Page.
	 */
	public final Vector getMatchingItems()
	{
		// The result is cached once it is non-empty. When nothing matches, the scan over the
		// page's blocks is repeated on every call.
		if (matchingItems.size() == 0)
		{
			matchingItems = new Vector(); 
			Vector blocks = page.getBlocks();
			for (Iterator blockIt = blocks.iterator(); blockIt.hasNext();)
			{
				PageRegion block = (PageRegion) blockIt.next();
				
				// Blocks without a news item are skipped. A block matches when its news item's name
				// compares equal to this group's name.
				if (block.getNewsItem()!= null && block.getNewsItem().getName().compareTo(this.name) == 0)
				{
					matchingItems.add(block);
				}
			}
		}
		return matchingItems;
	}
	

	/**
	 * Gets the page.
	 * 
	 * @return page.
	 */
	public final Page getPage()
	{
		return page;
	}
	
	/**
	 * Returns all image objects.
	 * 
	 * @return images.
	 */
	public final Vector getImages()
	{
		return images;
	}
	
	/**
	 * Return group name
	 * 
	 * @return name.
	 */
	public final String getName()
	{
		return name;
	}

	/**
	 * Sets the group name
	 * 
	 * @param name
	 */
	public final void setName(String name)
	{
		this.name = name;
	}

	/**
	 * getHtmlFile
	 * 
	 * @return imageUrl
	 */
	public final String getHtmlFile()
	{
		return imageUrl;
	}
	
	/**
	 * setHtmlFile
	 * 
	 * @param imageUrl
	 */
	public final void setHtmlFile(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}
	
	/**
	 * Set thumbnailUrl value
	 */
	public final void setThumbnailUrl(String thumbnailUrl)
	{
		this.thumbnailUrl = thumbnailUrl;
	}
	
	/**
	 * Return thumbnailUrl
	 * 
	 * @return thumbnailUrl
	 */
	public final String getThumbnailUrl()
	{
		return thumbnailUrl;
	}
	
	/**
	 * Set selected value
	 */
	public final void setSelected(boolean selected)
	{
		this.selected = selected;
	}
	
	/**
	 * isSelected value
	 * 
	 * @return boolean
	 */
	public final boolean isSelected()
	{
		return selected;
	}
	
	/**
	 * Set the text file name
	 * @param pageXmlUrl
	 */
	public final void setTextFile(String pageXmlUrl)
	{
		this.pageXml = pageXmlUrl;
	}
	
	/**
	 * Get the text file name
	 * @return the file name
	 */
	public final String getTextFile()
	{
		return this.pageXml;
	}
	
}
