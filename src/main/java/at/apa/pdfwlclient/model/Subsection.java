/*
 * Serializable pair of a URL string and a CloseImage, both null until their setters run.
 */
package at.apa.pdfwlclient.model;

import java.io.Serializable;

public final class Subsection
  implements Serializable
{
	private String name;
	private CloseImage issue;

	public final String getUrl()
	{
		return name;
	}

	public final void setUrl(String name)
	{
		this.name = name;
	}

	public final CloseImage getCloseImage()
	{
		return issue;
	}

	public final void setCloseImage(CloseImage issue)
	{
		this.issue = issue;
	}
}
