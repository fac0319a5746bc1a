package at.apa.pdfwlclient.model;

import java.io.Serializable;
import java.util.Vector;

/**
 * Serializable settings; strings start as "" rather than null, ints as 0, flags as false.
 */
public final class Settings2
  implements Serializable
{
	private String username = "";
	private String password = "";
	private String deviceId = "";
	private String locale = "";
	private String baseUrl = "";
	private String sessionKey = "";
	private String searchTerm = "";
	private String imageUrl = "";
	private String pdfUrl = "";
	private String lastUpdate = "";
	private String appVersion = "";
	private int pageNumber;
	private int lastPage;
	private String apiToken = "";
	private String userId = "";
	private boolean pushEnabled;
	private boolean cacheEnabled;
	private Vector<Section> entries = new Vector();

	public final void setCacheEnabled(boolean cacheEnabled)
	{
		this.cacheEnabled = cacheEnabled;
	}

	public final void setSearchTerm(String searchTerm)
	{
		this.searchTerm = searchTerm;
	}

	public final int getPageNumber()
	{
		return this.pageNumber;
	}

	public final void setPageNumber(int pageNumber)
	{
		this.pageNumber = pageNumber;
	}

	public final int getLastPage()
	{
		return this.lastPage;
	}

	public final void setLastPage(int lastPage)
	{
		this.lastPage = lastPage;
	}

	public final String getImageUrl()
	{
		return this.imageUrl;
	}

	public final void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}

	public final String getPdfUrl()
	{
		return this.pdfUrl;
	}

	public final void setPdfUrl(String pdfUrl)
	{
		this.pdfUrl = pdfUrl;
	}

	/**
	 * Returns the live vector, so changes by callers alter these settings.
	 */
	public final Vector<Section> getEntries()
	{
		return this.entries;
	}

	public final void addEntry(Section entry)
	{
		this.entries.add(entry);
	}

	public final String getApiToken()
	{
		return this.apiToken;
	}

	public final void setApiToken(String apiToken)
	{
		this.apiToken = apiToken;
	}

	public final String getUserId()
	{
		return this.userId;
	}

	public final void setUserId(String userId)
	{
		this.userId = userId;
	}

	public final boolean isPushEnabled()
	{
		return this.pushEnabled;
	}

	public final void setPushEnabled(boolean pushEnabled)
	{
		this.pushEnabled = pushEnabled;
	}
}
