/*
 * Serializable caption and image path for one gallery entry. The id and name fields are public and
 * left null by the constructor.
 */
package at.apa.pdfwlclient.model;

import java.io.Serializable;

/**
 * One item of an add-on gallery: caption text and the local path of its image.
 */
public final class AddOnItem
  implements Serializable
{
	public String text;
	public String filePath;
	public String id;
	public String name;

	public AddOnItem(String text, String filePath)
	{
		this.text = text;
		this.filePath = filePath;
	}
}
