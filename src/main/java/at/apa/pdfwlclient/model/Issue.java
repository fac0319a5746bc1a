package at.apa.pdfwlclient.model;

import java.io.Serializable;
import java.util.Vector;

/**
 * Serializable issue with title, page count and date; the boxed fields stay null until set.
 */
public final class Issue
  implements Serializable
{
	private String title;
	private Integer pageCount;
	private Vector sections = new Vector();
	private Long date;


	public final String getTitle()
	{
		return title;
	}

	public final void setTitle(String title)
	{
		this.title = title;
	}

	public final Long getDate()
	{
		return date;
	}

	public final void setDate(Long date)
	{
		this.date = date;
	}

	public final Integer getPageCount()
	{
		return pageCount;
	}

	public final void setPageCount(Integer pageCount)
	{
		this.pageCount = pageCount;
	}
}
