package com.lornevik.newspaperar.logic.assets;

import com.lornevik.framework.cachemanager.CacheManager;
import com.lornevik.framework.cachemanager.DownloadPriority;
import com.lornevik.framework.cachemanager.DownloadListener;
import com.lornevik.framework.cachemanager.RefreshInterval;
import com.lornevik.newspaperar.logic.XMLHelper;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One asset parsed from an XML element. The loaded flag caches a positive isFullyLoaded result, so
 * the file checks stop once everything is present.
 */
public class MarkerAsset {
	
	private int id;									//Id of the asset
	private AssetType type; 						//Type of the asset 
	private String link; 							//The link points to a video, or html, depending on the type
	private String name;							//The name of the asset
	private LinkedList images;						//List with the images of the asset, used for galleries
	private boolean loaded = false;					//true if assets data is completely downloaded

	/**
	 * Defines the available types of assets
	 *
	 */
	public enum AssetType {
		LINK,
		GALLERY,
		VIDEO,
		YOUTUBE;
		
		/**
		 * s must not be null, since equals is called on it. Any string that matches no branch
		 * yields LINK.
		 */
		public static AssetType fromString(String s){
			AssetType res = null;
			if(s.equals("gallery")){
				res = GALLERY;
			} else if(s.equals("video")){
				res = VIDEO;
			} else if(s.equals("youtube")){
				res = YOUTUBE;
			} else {
				res = LINK;
			}
			return res;
		}
	}

	/**
	 * Parse the MarkerAsset from an XML Node
	 */
	public MarkerAsset(Element e){
		// assetId has no fallback, unlike imageId in AssetImage, so a non-numeric value throws
		// NumberFormatException out of the constructor.
		id = Integer.parseInt(XMLHelper.getXMLValue(e, "assetId"));
		link = XMLHelper.getXMLValue(e, "link");
		name = XMLHelper.getXMLValue(e, "name");
		type = AssetType.fromString(XMLHelper.getXMLValue(e, "type"));
	
		//Parse Images
		images = new LinkedList();
		
		// getElementsByTagName searches all descendants and only the first match is used. Every
		// asset element must contain an images element, because item(0) gives null when there is
		// none and the next line would throw.
		NodeList images_elements = e.getElementsByTagName("images");
		Node cur = images_elements.item(0);
		NodeList images_node = cur.getChildNodes();
		
		// Every element child becomes an AssetImage whatever its tag name. Text and whitespace
		// nodes are skipped.
		for(int j = 0; j< images_node.getLength(); j++){
			Node elem = images_node.item(j);
			if(elem.getNodeType() == Node.ELEMENT_NODE){
				AssetImage img = new AssetImage((Element) elem);
				images.add(img);
			}
		}
		
		//Sort images by sort attribute
		Collections.sort(images);
	}
	
	/**
	 * @return Returns a List with the AssetImages of this asset, ordered by their sort value
	 */
	public LinkedList getImages() {
		return images;
	}

	public int getId() {
		return id;
	}

	public String getLink() {
		return link;
	}

	public AssetType getType() {
		return type;
	}

	public String getName() {
		return name;
	}
	
	/**
	 * Checks if the complete Data for this asset has been downloaded.
	 * E.g. for videos it is just checked if the file exists, for gallerys all pictures included
	 * @return true if data is complete
	 */
	public boolean isFullyLoaded(){
		//Value has been returned true by a previous call to this method, so no need to check again
		if(loaded) return true;
		
		String path;
		switch(type){
			case GALLERY:
				// Stops at the first image whose cache file is missing. loaded is set only after
				// every file exists, so an empty gallery counts as loaded.
				for(Iterator i = images.iterator(); i.hasNext();){
					AssetImage img = (AssetImage)i.next();
					path = CacheManager.getInstance().getCachePath(img.getLink());
					if(!new File(path).exists()){
						return false;
					}
				}
				//If we've come here without a return value, we're done, save the state
				loaded = true;
				return true;
				
			case VIDEO:
				path = CacheManager.getInstance().getCachePath(link);
				if(new File(path).exists()){
					loaded = true;
					return true;
				} else {
					return false;
				}
			// These types need no cached files and always report complete. loaded is not set for
			// them.
			case LINK:
			case YOUTUBE:
				return true;
		}
		//No return path matched, so it is surely false
		return false;
	}
	
	/**
	 * Downloads all data for this asset and all related images
	 */
	public void loadData(DownloadListener l, HashMap clientData){
		// Only galleries download anything here. For every other type this method does nothing.
		switch(type){
		case GALLERY:
			for(Iterator i = images.iterator(); i.hasNext();){
				AssetImage img = (AssetImage)i.next();
				CacheManager.download(l, img.getLink(), RefreshInterval.HOURLY, DownloadPriority.IMMEDIATE, clientData);
			}
			break;
		}
	}
	
	/**
	 * forces a redownload of all images of this asset which were already downloaded
	 */
	public void recacheData(){
		String path;
		switch(type){
		case GALLERY:
			// Re-downloads only images already present in the cache, with no listener. Missing
			// images are left to loadData.
			for(Iterator i = images.iterator(); i.hasNext();){
				AssetImage img = (AssetImage)i.next();
				path = CacheManager.getInstance().getCachePath(img.getLink());
				if(new File(path).exists()){
					CacheManager.download(null, img.getLink(), RefreshInterval.HOURLY, DownloadPriority.IMMEDIATE, null);
				}
			}
			break;
		}
		
	}
}
