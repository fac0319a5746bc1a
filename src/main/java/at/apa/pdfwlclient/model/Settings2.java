package at.apa.pdfwlclient.model;

import java.io.Serializable;
import java.util.Vector;

/**
 * Serializable settings holder whose string fields start as empty strings, ints as zero and
 * booleans as false, plus a growing vector of Section entries. Getters and setters with matching
 * names share one field, although most field names differ from the accessor names.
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

	public final int getFurtherStartScreenDuration()
	{
		// Returns the value written by setFurtherStartScreenDuration, zero until then.
		return this.pageNumber;
	}

	public final void setFurtherStartScreenDuration(int pageNumber)
	{
		this.pageNumber = pageNumber;
	}

	public final int getStartScreenDuration()
	{
		return this.lastPage;
	}

	public final void setStartScreenDuration(int lastPage)
	{
		this.lastPage = lastPage;
	}

	public final String getLandscapeUrl()
	{
		return this.imageUrl;
	}

	public final void setLandscapeUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}

	public final String getPortraitUrl()
	{
		return this.pdfUrl;
	}

	public final void setPortraitUrl(String pdfUrl)
	{
		this.pdfUrl = pdfUrl;
	}

	public final Vector<Section> getIssues()
	{
		// Returns the live vector that addIssue appends to, in insertion order.
		return this.entries;
	}

	public final void addIssue(Section entry)
	{
		this.entries.add(entry);
	}

	public final String getLastIssueId()
	{
		// Returns the string written by setLastIssueId, empty until then.
		return this.apiToken;
	}

	public final void setLastIssueId(String apiToken)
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

	public final boolean isAdmin()
	{
		// False until setAdmin(true) is called.
		return this.pushEnabled;
	}

	public final void setAdmin(boolean pushEnabled)
	{
		this.pushEnabled = pushEnabled;
	}
}
