/*
 * Serializable holder for a title, an Integer and a Long, each null until set; getChapterIndex and
 * getFirstPageId return exactly what their matching setters stored.
 */
package at.apa.pdfwlclient.model;

import java.io.Serializable;
import java.util.Vector;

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

	public final Long getFirstPageId()
	{
		return date;
	}

	public final void setFirstPageId(Long date)
	{
		this.date = date;
	}

	public final Integer getChapterIndex()
	{
		return pageCount;
	}

	public final void setChapterIndex(Integer pageCount)
	{
		this.pageCount = pageCount;
	}
}
