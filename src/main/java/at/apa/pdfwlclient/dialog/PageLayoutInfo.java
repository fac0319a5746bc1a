package at.apa.pdfwlclient.dialog;

import at.apa.pdfwlclient.model.Page;

/**
 * A tap mapped onto one laid-out page: the point in page pixels, source and view sizes, zoom,
 * screen offsets and source origin. Values are fixed at construction and have no setters.
 */
public class PageLayoutInfo {
	private Page page;
	private double pageX;
	private double pageY;
	private double sourceWidth;
	private double viewWidth;
	private double sourceHeight;
	private double viewHeight;
	private double zoomY;
	private double zoomX;
	private double screenOffsetX;
	private double screenOffsetY;
	private double pageCenterX;
	private int sourceLeft;
	private int sourceTop;

	/**
	 * This constructor stores pageCenterX but ignores the zoomY argument: zoomY is always 1 here.
	 */
	public PageLayoutInfo(Page page, double pageX,
			double pageY, double sourceWidth, double viewWidth, double sourceHeight,
			double viewHeight, double zoomY, double zoomX, double screenOffsetX,
			double screenOffsetY, int sourceLeft, int sourceTop, double pageCenterX) {
		this.page = page;
		this.pageX = pageX;
		this.pageY = pageY;
		this.sourceWidth = sourceWidth;
		this.viewWidth = viewWidth;
		this.sourceHeight = sourceHeight;
		this.viewHeight = viewHeight;
		// the zoomY argument is ignored, zoomY always starts at 1
		this.zoomY = 1;
		this.zoomX = zoomX;
		this.screenOffsetX = screenOffsetX;
		this.screenOffsetY = screenOffsetY;
		this.sourceLeft = sourceLeft;
		this.sourceTop = sourceTop;
		this.pageCenterX = pageCenterX;
	}

	/**
	 * This constructor keeps the given zoomY, but pageCenterX is never set and stays 0.0, so
	 * callers of getPageCenterX must handle zero.
	 */
	public PageLayoutInfo(Page page, double pageX,
			double pageY, double sourceWidth, double viewWidth, double sourceHeight,
			double viewHeight, double zoomY, double zoomX, double screenOffsetX,
			double screenOffsetY, int sourceLeft, int sourceTop) {
		this.page = page;
		this.pageX = pageX;
		this.pageY = pageY;
		this.sourceWidth = sourceWidth;
		this.viewWidth = viewWidth;
		this.sourceHeight = sourceHeight;
		this.viewHeight = viewHeight;
		this.zoomY = zoomY;
		this.zoomX = zoomX;
		this.screenOffsetX = screenOffsetX;
		this.screenOffsetY = screenOffsetY;
		this.sourceLeft = sourceLeft;
		this.sourceTop = sourceTop;
	}

	public Page getPage() {
		return page;
	}

	public double getPageX() {
		return pageX;
	}

	public double getPageY() {
		return pageY;
	}

	public double getSourceWidth() {
		return sourceWidth;
	}

	public double getViewWidth() {
		return viewWidth;
	}

	public double getSourceHeight() {
		return sourceHeight;
	}

	public double getViewHeight() {
		return viewHeight;
	}

	public double getZoomY() {
		return zoomY;
	}

	public double getZoomX() {
		return zoomX;
	}

	public double getScreenOffsetX() {
		return screenOffsetX;
	}

	public double getScreenOffsetY() {
		return screenOffsetY;
	}

	public int getSourceLeft() {
		return sourceLeft;
	}

	public int getSourceTop() {
		return sourceTop;
	}

	public double getPageCenterX() {
		return pageCenterX;
	}
}
