/*
 * Static DOM helpers with a private constructor. getXMLValue searches all descendants of an
 * element for a tag name and returns the trimmed text of the first match.
 */
package com.lornevik.newspaperar.logic;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLHelper {

	private XMLHelper() {
	}

	/**
	 * Text of the first descendant named tag, or null when there is none.
	 */
	public static String getXMLValue(Element e, String tag) {
		if (e == null) {
			return null;
		}
		NodeList nl = e.getElementsByTagName(tag);
		if (nl.getLength() == 0) {
			return null;
		}
		return getXMLElementValue(nl.item(0));
	}

	public static String getXMLElementValue(Node n) {
		// Text content covers all descendant text nodes; n must not be null.
		return n.getTextContent().trim();
	}
}
