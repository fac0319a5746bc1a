package at.apa.pdfwlclient.model;

import java.io.Serializable;

/**
 * This class holds information about a live content channel. 
 */
public final class Channel implements Serializable
{
	/**
	 * Values are set by LiveContentParser. A null url on the first channel in the list turns live
	 * content off.
	 */
	private String description;
	// this is an url
	private String url;
	/**
	 * Holds the java.sql.Date built from the lastmod element, which is a subclass of
	 * java.util.Date.
	 */
	private java.util.Date lastModified;
	// this is the integer value of a color
	private int fontColor;
	private String fontType;
	private int fontSize;
	/**
	 * backgroundColorLow and backgroundColorHigh, like fontColor, hold packed ARGB ints as
	 * returned by Color.parseColor. For example, "FF0000" becomes opaque red, 0xFFFF0000.
	 */
	private int backgroundColorLow;
	private int backgroundColorHigh;

	/**
	 * Return the description of the channel.
	 * 
	 * @return The description.
	 */
	public final String getDescription()
	{
		return description;
	}


	/**
	 * Sets the description of the channel.
	 * 
	 * @param description
	 *            The description to set.
	 */
	public final void setDescription(String description)
	{
		this.description = description;
	}


	/**
	 * 
	 * @return the url of the channel.
	 */
	public final String getUrl()
	{
		return url;
	}


	/**
	 * Set the last Modified date.
	 * 
	 * @param lastModified
	 *            modified date
	 */
	public final void setLastModified(java.util.Date lastModified)
	{
		// The given Date object is stored as is, not copied.
		this.lastModified = lastModified;
	}


	/**
	 * 
	 * @return the fontColor
	 */
	public final int getFontColor()
	{
		return fontColor;
	}


	/**
	 * @param fontColor
	 *            the fontColor to set
	 */
	public final void setFontColor(int fontColor)
	{
		this.fontColor = fontColor;
	}


	/**
	 * @param fontType
	 *            the fontType to set
	 */
	public final void setFontType(String fontType)
	{
		this.fontType = fontType;
	}


	/**
	 * Sets the channel url.
	 * 
	 * @param url
	 *            The url to set.
	 */
	public final void setUrl(String url)
	{
		this.url = url;
	}


	/**
	 * @return the fontSize
	 */
	public final int getFontSize()
	{
		return fontSize;
	}


	/**
	 * @param fontSize
	 *            the fontSize to set
	 */
	public final void setFontSize(int fontSize)
	{
		this.fontSize = fontSize;
	}


	/**
	 * @return the backgroundColorLow
	 */
	public final int getBackgroundColorLow()
	{
		return backgroundColorLow;
	}


	/**
	 * @param backgroundColorLow
	 *            the backgroundColorLow to set
	 */
	public final void setBackgroundColorLow(int backgroundColorLow)
	{
		this.backgroundColorLow = backgroundColorLow;
	}


	/**
	 * @return the backgroundColorHigh
	 */
	public final int getBackgroundColorHigh()
	{
		return backgroundColorHigh;
	}


	/**
	 * @param backgroundColorHigh
	 *            the backgroundColorHigh to set
	 */
	public final void setBackgroundColorHigh(int backgroundColorHigh)
	{
		this.backgroundColorHigh = backgroundColorHigh;
	}
}
