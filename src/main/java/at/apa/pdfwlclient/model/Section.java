/*
 * Serializable holder of section metadata, filled through setters; only the index can be read
 * back, through getId. Setter names and the fields they fill do not line up, so go by the
 * assignment: for example setIssueZipUrl writes title, setNumberOfPages writes order, and setDate
 * writes fileName.
 */
package at.apa.pdfwlclient.model;

import java.io.Serializable;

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
	
	public final int getId() {
		return this.index;
	}
	
	public final void setId(int index) {
		this.index = index;
	}

	/**
	 * Despite its name, this stores the value into title.
	 */
	public final void setIssueZipUrl(String title) {
		this.title = title;
	}

	public final void setBytesOfIssueZip(int x) {
		this.x = x;
	}

	public final void setBytesOfAllOfflineZips(int y) {
		this.y = y;
	}
	
	public final void setBytesOfAllZips(int weight) {
		this.weight = weight;
	}

	/**
	 * Stores into text; the three setters below likewise store into html, link and sidebar.
	 */
	public final void setDirectory(String text) {
		this.text = text;
	}

	public final void setMutationShortcut(String html) {
		this.html = html;
	}

	public final void setMutationName(String link) {
		this.link = link;
	}

	public final void setMutationType(String sidebar) {
		this.sidebar = sidebar;
	}

	public final void setNumberOfPages(int order) {
		this.order = order;
	}
	
	public final void setDate(String fileName) {
		this.fileName = fileName;
	}

	public final void setUrlOfFirstPageThumbnail(String status) {
		this.status = status;
	}

	/**
	 * Written only by setMaximumZoomFactor; no shown member reads it.
	 */
	private float scale;
	
	
	public final void setMaximumZoomFactor(float scale) {
		this.scale = scale;
	}

	
}
