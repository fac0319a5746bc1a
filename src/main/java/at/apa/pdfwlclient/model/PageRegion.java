/*
 * Clickable area on a page, stored as a coordinate string and turned into a Polygon only when a
 * geometric query first needs it. ensureShape builds and caches the polygon, so coords and page
 * must be set before contains, getOrigin, getEnd or getBounds is called. Later setCoords calls do
 * not rebuild a shape that has already been built.
 */
package at.apa.pdfwlclient.model;

import android.graphics.Point;

import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

public final class PageRegion
  implements Serializable
{
	private Polygon shape;
	private Page page;
	private Vector links = new Vector();
	private String id;
	private String coords;
	private Boolean highlighted;
	private PageGroup issue;


	PageRegion()
	{
	}

	PageRegion(Page page)
	{
		this.page = page;
	}

	private void ensureShape()
	{
		if (this.shape == null)
		{
			// Tokens alternate x and y as fractions of the page; e.g. "0.1,0.2,0.5,0.6" on a page
			// scaled to 1000 by 800 gives points (100,160) and (500,480).
			StringTokenizer st = new StringTokenizer(this.coords, ",");

			int count = st.countTokens();

			// Each pair yields one vertex, so the arrays hold half the token count.
			int[] xPoints = new int[count / 2];
			int[] yPoints = new int[count / 2];

			int i = 0;
			while (st.hasMoreTokens())
			{
				xPoints[i] = Math.round(Float.parseFloat(st.nextToken()) * this.page.getScaledWidth());
				yPoints[i] = Math.round(Float.parseFloat(st.nextToken()) * this.page.getScaledHeight());

				i++;
			}

			// i is the number of pairs read and becomes the polygon's vertex count.
			this.shape = new Polygon(xPoints, yPoints, i);
		}
	}

	public final boolean contains(Point point)
	{
		ensureShape();

		return this.shape.contains(point.x, point.y);
	}

	public final Point getOrigin()
	{
		ensureShape();

		return this.shape.getTopLeft();
	}

	public final Point getEnd()
	{
		ensureShape();

		return this.shape.getBottomRight();
	}

	public final Polygon getBounds()
	{
		ensureShape();

		return this.shape;
	}

	public final Page getPage()
	{
		return this.page;
	}

	public final Vector getLinks()
	{
		return this.links;
	}

	public final void setLinks(Vector links)
	{
		String debug = String.valueOf("##### " + links.toString());

		this.links = links;
	}

	public final String getId()
	{
		return this.id;
	}

	public final void setId(String id)
	{
		this.id = id;
	}

	public final void setCoords(String coords)
	{
		this.coords = coords;
	}

	public final String getCoords()
	{
		return this.coords;
	}

	public PageGroup getNewsItem()
	{
		return this.issue;
	}

	public void setNewsItem(PageGroup issue)
	{
		this.issue = issue;
	}

	public final void setHighlighted(Boolean highlighted)
	{
		this.highlighted = highlighted;
	}

	public final Boolean isHighlighted()
	{
		return this.highlighted;
	}
}
