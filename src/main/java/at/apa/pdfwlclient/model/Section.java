package at.apa.pdfwlclient.model;

import java.io.Serializable;

/**
 * Apart from index, every field is only written here and never read, which is what the warning
 * suppression covers.
 */
@SuppressWarnings("unused")
public final class Section implements Serializable {
	private int index;
	
	private String title;
	private int x;
	private int y;
	private int weight;
	private String text;
	private String html;
	private String link;
	private String sidebar;
	private int order;
	private String fileName;
	
	private String status;
	
	public final int getIndex() {
		return this.index;
	}
	
	public final void setIndex(int index) {
		this.index = index;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final void setX(int x) {
		this.x = x;
	}

	public final void setY(int y) {
		this.y = y;
	}
	
	public final void setWeight(int weight) {
		this.weight = weight;
	}

	public final void setText(String text) {
		this.text = text;
	}

	public final void setHtml(String html) {
		this.html = html;
	}

	public final void setLink(String link) {
		this.link = link;
	}

	public final void setSidebar(String sidebar) {
		this.sidebar = sidebar;
	}

	public final void setOrder(int order) {
		this.order = order;
	}
	
	public final void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public final void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Stored only; no method of this class uses scale.
	 */
	private float scale;
	
	
	public final void setScale(float scale) {
		this.scale = scale;
	}

	
}
