package com.lornevik.newspaperar.logic.assets;

import com.lornevik.newspaperar.logic.XMLHelper;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class represents one single image from the "images" array of one Asset.
 * It handles parsing of this assets database entry.
 *
 */
public class AssetImage implements Comparable<AssetImage>{

	private int id;									//Id of the image
	private String link;								//Link to the file (relative or absolute??)
	private String name;
	private int sort;								//Integer to define the order of the images inside of a gallery
	
	/**
	 * Any imageId that is not a number falls back to 1, and any sort value that is not a number
	 * falls back to 0, so a bad entry never aborts parsing of the asset.
	 */
	public AssetImage(Element e){
		try {
			id = Integer.parseInt(XMLHelper.getXMLValue(e, "imageId"));
		} catch(NumberFormatException ex){
			id = 1;
		}
		
		//Loop over imageUrl Array
		NodeList nl = e.getChildNodes();
		Node elem = null;
		// Only element children named "image" are read. If several exist, the last one wins. If
		// none exist, link stays null.
		for(int j = 0; j< nl.getLength(); j++){
			elem = nl.item(j);
			if(elem.getNodeType() == Node.ELEMENT_NODE){
				//Save the link of the image element (the last one wins)
				if(elem.getNodeName().equals("image")){
					link = XMLHelper.getXMLElementValue(elem);
				}
			}
		}
		
		name = XMLHelper.getXMLValue(e, "name");
		
		try {
			sort = Integer.parseInt(XMLHelper.getXMLValue(e, "sort"));
		} catch(NumberFormatException ex){
			sort = 0;
		}
	}

	public int getId() {
		return id;
	}

	public String getLink() {
		return link;
	}

	public int getSort() {
		return sort;
	}

	public String getName() {
		return name;
	}

	/**
	 * Orders images ascending by sort, e.g. sort 3 against sort 1 gives 2, so it goes after. Equal
	 * values give 0, and Collections.sort keeps document order for them.
	 */
	@Override
	public int compareTo(AssetImage a) {
		return sort - a.sort;
	}
}
