/*
 * Describes one media add-on attached either to a page region or to a page group, and resolves its
 * relative paths against that page's directory. getPictures lazily parses the add-on's RSS file
 * with RssHandler, which calls back into resolvePath for each enclosure. getVideoCacheFile derives
 * a per-URL cache file under the same directory. The URL is stored with its {UDID} placeholder
 * already replaced.
 */
package at.apa.pdfwlclient.model;

import android.util.Log;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.util.FileUtils;

import java.io.File;
import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class MediaDownload
  implements Serializable
{
	private String doneFile;
	private String fileName;
	private String type;
	private PageRegion region;
	private PageGroup issue;
	private String url;
	private Vector<AddOnItem> pictures = new Vector();
	private boolean done;
	private int progress;


	MediaDownload()
	{
	}

	MediaDownload(PageGroup issue)
	{
		this.issue = issue;
	}

	MediaDownload(PageRegion region)
	{
		this.region = region;
	}

	/**
	 * The region takes precedence when both are set; a null path, or an object with neither set,
	 * returns null.
	 */
	public final String resolvePath(String path)
	{
		String ret = null;

		if (path != null)
		{
			if (this.region != null)
			{
				ret = new File(this.region.getPage().getDirectory(), path).getAbsolutePath();
			}
			else if (this.issue != null)
			{
				ret = new File(this.issue.getPage().getDirectory(), path).getAbsolutePath();
			}
		}

		return ret;
	}

	public final PageRegion getRegion()
	{
		return this.region;
	}

	public final PageGroup getNewsItem()
	{
		return this.issue;
	}

	public final void setType(String type)
	{
		this.type = type;
	}

	public final String getType()
	{
		return this.type;
	}

	public final void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public final String getFileName()
	{
		return this.fileName;
	}

	public final void setUrl(String url)
	{
		if (url != null)
		{
			// Every "{UDID}" occurrence is replaced with APAWlApp.getUdid() once, at set time, so
			// getUrl and the cache file name both see the substituted URL.
			this.url = url.replace("{UDID}", APAWlApp.getUdid());
		}
		else
		{
			this.url = null;
		}
	}

	public final boolean isOffline()
	{
		return this.done;
	}

	public final void setOffline(boolean done)
	{
		this.done = done;
	}

	public final void setDoneFile(String doneFile)
	{
		this.doneFile = doneFile;
	}

	public final String getUrl()
	{
		return this.url;
	}

	public final String getDoneFile()
	{
		return this.doneFile;
	}

	public final int getBytesOfAddon()
	{
		return this.progress;
	}

	public final void setBytesOfAddon(int progress)
	{
		this.progress = progress;
	}

	public final Vector<AddOnItem> getPictures()
	{
		// Parsing runs only while the vector is null or empty, so a missing file or a failed parse
		// is retried on the next call, while a non-empty result is cached.
		if ((this.pictures == null) || (this.pictures.isEmpty()))
		{
			// The file is resolved from fileName, so setFileName and the owning region or page
			// group must be in place first.
			File rssFile = new File(resolvePath(this.fileName));

			if (!rssFile.exists())
			{
				return this.pictures;
			}

			try
			{
				SAXParserFactory spf = SAXParserFactory.newInstance();
				// RssHandler matches on local names, which a SAX parser supplies only in
				// namespace-aware mode.
				spf.setNamespaceAware(true);
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();

				// externe Entities nicht aufloesen; Parser ohne diese Features bleiben beim Standard
				try
				{
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				}
				catch (SAXException ignored)
				{
				}

				RssHandler handler = new RssHandler(this);
				xr.setContentHandler(handler);
				xr.parse("file://" + rssFile.getAbsolutePath());

				this.pictures = handler.getItems();
			}
			catch (Exception e)
			{
				// A parse failure keeps the previous pictures vector and only logs a warning.
				Log.w(APAWlApp.logTag, "Loading picture details for gallery failed", e);
			}
		}
		return this.pictures;
	}

	public final File getVideoCacheFile()
	  throws NoSuchAlgorithmException
	{
		File cacheDir = new File(resolvePath("video_cache"));

		if (!cacheDir.exists())
		{
			cacheDir.mkdirs();
		}

		// The name is FileUtils.sha1Hex of the URL, so the same URL always maps to the same file
		// inside video_cache.
		File videoFile = new File(cacheDir, FileUtils.sha1Hex(this.url));

		return videoFile;
	}

	@Override
	public final String toString()
	{
		return "TYPE: " + this.type + "+++++ FILENAME: " + this.fileName + " +++++ URL: " + this.url + " +++++ DONEFILE: " + this.doneFile;
	}
}
