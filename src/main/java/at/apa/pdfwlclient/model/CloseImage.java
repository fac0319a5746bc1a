/*
 * Serializable value holding a close image's rectangle, fixed at construction, plus a URL supplied
 * later through setUrl. getLeft and getTop return the constructor's x and y, and getUrl returns
 * null until setUrl is called.
 */
package at.apa.pdfwlclient.model;

import java.io.Serializable;

/**
 * Close button image of a full-screen ad: position, size and image url.
 */
public final class CloseImage
  implements Serializable
{
	private int x;
	private int y;
	private int width;
	private int height;
	private String url;

	public CloseImage(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public final void setUrl(String url)
	{
		this.url = url;
	}

	public final String getUrl()
	{
		return url;
	}

	public final int getWidth()
	{
		return width;
	}

	public final int getHeight()
	{
		return height;
	}

	public final int getLeft()
	{
		return x;
	}

	public final int getTop()
	{
		return y;
	}
}
