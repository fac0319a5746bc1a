package at.apa.pdfwlclient.dialog;

import at.apa.pdfwlclient.model.Page;

/**
 * Placement, scaling, padding and grid size of one laid-out page. Values are fixed at construction
 * and have no setters.
 */
public class PageLayoutInfo {
	private Page page;
	private double offsetX;
	private double offsetY;
	private double pageWidth;
	private double pageHeight;
	private double scaleX;
	private double scaleY;
	private double zoom;
	private double paddingTop;
	private double paddingLeft;
	private double paddingRight;
	private double density;
	private int columnCount;
	private int rowCount;

	/**
	 * This constructor stores density but ignores the zoom argument: zoom is always 1 here.
	 */
	public PageLayoutInfo(Page page, double offsetX,
			double offsetY, double pageWidth, double pageHeight, double scaleX,
			double scaleY, double zoom, double paddingTop, double paddingLeft,
			double paddingRight, int columnCount, int rowCount, double density) {
		this.page = page;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.pageWidth = pageWidth;
		this.pageHeight = pageHeight;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		// the zoom argument is ignored, zoom always starts at 1
		this.zoom = 1;
		this.paddingTop = paddingTop;
		this.paddingLeft = paddingLeft;
		this.paddingRight = paddingRight;
		this.columnCount = columnCount;
		this.rowCount = rowCount;
		this.density = density;
	}

	/**
	 * This constructor keeps the given zoom, but density is never set and stays 0.0, so callers of
	 * getDensity must handle zero.
	 */
	public PageLayoutInfo(Page page, double offsetX,
			double offsetY, double pageWidth, double pageHeight, double scaleX,
			double scaleY, double zoom, double paddingTop, double paddingLeft,
			double paddingRight, int columnCount, int rowCount) {
		this.page = page;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.pageWidth = pageWidth;
		this.pageHeight = pageHeight;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.zoom = zoom;
		this.paddingTop = paddingTop;
		this.paddingLeft = paddingLeft;
		this.paddingRight = paddingRight;
		this.columnCount = columnCount;
		this.rowCount = rowCount;
	}

	public Page getPage() {
		return page;
	}

	public double getOffsetX() {
		return offsetX;
	}

	public double getOffsetY() {
		return offsetY;
	}

	public double getPageWidth() {
		return pageWidth;
	}

	public double getPageHeight() {
		return pageHeight;
	}

	public double getScaleX() {
		return scaleX;
	}

	public double getScaleY() {
		return scaleY;
	}

	public double getZoom() {
		return zoom;
	}

	public double getPaddingTop() {
		return paddingTop;
	}

	public double getPaddingLeft() {
		return paddingLeft;
	}

	public double getPaddingRight() {
		return paddingRight;
	}

	public int getColumnCount() {
		return columnCount;
	}

	public int getRowCount() {
		return rowCount;
	}

	public double getDensity() {
		return density;
	}
}
