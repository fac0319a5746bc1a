package com.lornevik.newspaperar.logic;

import com.lornevik.framework.cachemanager.CacheManager;
import com.lornevik.framework.cachemanager.DownloadError;
import com.lornevik.framework.cachemanager.DownloadListener;
import com.lornevik.framework.cachemanager.DownloadPriority;
import com.lornevik.framework.cachemanager.RefreshInterval;
import com.lornevik.newspaperar.logic.assets.MarkerAsset;

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Built from one marker XML element. It downloads its own overlay image and reports completion to
 * Scenario.singleton.
 */
public class Marker implements DownloadListener
{
	
	public String name;
	public int id;
	/**
	 * These defaults of 100 stay when xmlWidth or xmlHeight is absent.
	 */
	public float width = 100.0f;
	public float height = 100.0f;
	public String overlayImageUrl;
	private boolean overlayLoaded = false;
	private int overlayRetries = 0;
	public int textureIndex = 0;
	
	private MarkerAsset asset;
	
	public Marker(Element markerNode)
	{	
		NodeList childs = markerNode.getChildNodes();
		Node child;

		// Only element children are read, and unknown names are ignored. A repeated name keeps its
		// last value. A non-numeric markerId, xmlWidth or xmlHeight throws NumberFormatException.
		for(int i=0; i<childs.getLength(); i++)
		{
			child = childs.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE)
			{
				if (child.getNodeName().equals("markerId"))
				{
					this.id = Integer.parseInt(XMLHelper.getXMLElementValue(child));
				}
				if (child.getNodeName().equals("name"))
				{
					this.name = XMLHelper.getXMLElementValue(child);
				}
				if (child.getNodeName().equals("xmlWidth"))
				{
					this.width = Float.parseFloat(XMLHelper.getXMLElementValue(child));
				}
				if (child.getNodeName().equals("xmlHeight"))
				{
					this.height = Float.parseFloat(XMLHelper.getXMLElementValue(child));
				}
				if (child.getNodeName().equals("overlayimage"))
				{
					this.overlayImageUrl = XMLHelper.getXMLElementValue(child);
				}
			}
		}

		// load marker asset
		Element assetElement = (Element)markerNode.getElementsByTagName("asset").item(0);
		// Takes the first "asset" element found at any depth. If there is none, item(0) gives
		// null, and null is what MarkerAsset receives.
		this.asset = new MarkerAsset(assetElement);
	}
	
	public boolean isOverlayLoaded()
	{
		return this.overlayLoaded;
	}
	
	public void loadOverlay()
	{
		// The result arrives through the listener callbacks below, with this marker as the
		// listener.
		CacheManager.download(this, this.overlayImageUrl, RefreshInterval.HOURLY, DownloadPriority.IMMEDIATE, null);
	}
	
	/**
	 * Only clears the flag; call loadOverlay to fetch the image again.
	 */
	public void setNotLoaded()
	{
		this.overlayLoaded = false;
	}
	
	public MarkerAsset getAsset()
	{
		return this.asset;
	}
	
	// recache all loaded assets
	public void recacheLoadedAssets()
	{
		this.asset.recacheData();
	}
	
	
	// Marker overlay image download
	
	// download of overlay image is now finished
	public void cacheManagerDownloaderFinished(byte[] data, HashMap passedData)
	{
		this.overlayLoaded = true;
		Scenario.singleton.previewImageLoaded();
	}
	// Download was not successful, retry it
	public void cacheManagerDownloaderFinishedWithError(HashMap passedData, DownloadError errorCode)
	{
		// The first three error reports start the same download again, with the same interval and
		// priority; after that the overlay stays not loaded until the scenario builds this marker anew.
		if (overlayRetries++ < 3)
		{
			CacheManager.download(this, this.overlayImageUrl, RefreshInterval.HOURLY, DownloadPriority.IMMEDIATE, null);
		}
	}
	// Download is running and has received data
	public void cacheManagerDownloaderReceivedData(int receivedData, int totalData, HashMap passedData)
	{
		
	}
	
}
