/*
 * Holds three floats that the zoom views observe. A caller sets values and then calls
 * notifyObservers, which reaches observers only if some setter actually changed a value.
 */
package at.apa.pdfwlclient.views.image.zoom;

import java.util.Observable;

/**
 * Zoom and pan of a page view: the zoom factor and the pan centre as fractions of the
 * page (0.5 is centred). Setters mark the state changed only when the
 * value changes, so notifyObservers redraws only after a real change.
 */
public final class ZoomState extends Observable {

	private float zoom = 1.0f;
	private float panX = 0.5f;
	private float panY = 0.5f;

	public final float getZoom() {
		return zoom;
	}

	public final void setZoom(final float zoom) {
		if (zoom != this.zoom) {
			this.zoom = zoom;
			setChanged();
		}
	}

	public final float getPanX() {
		return panX;
	}

	public final void setPanX(final float panX) {
		if (panX != this.panX) {
			this.panX = panX;
			setChanged();
		}
	}

	public final float getPanY() {
		return panY;
	}

	public final void setPanY(final float panY) {
		if (panY != this.panY) {
			this.panY = panY;
			setChanged();
		}
	}

	/**
	 * Horizontal zoom for the aspect quotient of bitmap and view.
	 */
	public final float getZoomX(final float aspect) {
		// Only the axis that the aspect quotient shrinks is reduced. Example: zoom 2 with aspect
		// 0.5 gives getZoomX 1 and getZoomY 2, and aspect 2 gives 2 and 1; with aspect 1 both
		// equal the zoom.
		return Math.min(zoom, zoom * aspect);
	}

	/**
	 * Vertical zoom for the aspect quotient of bitmap and view.
	 */
	public final float getZoomY(final float aspect) {
		return Math.min(zoom, zoom / aspect);
	}

	/**
	 * The tablet viewer hands in the aspect scale of a tapped page; the zoom stays as it is.
	 */
	public final void setZoomFactor(final float zoomFactor) {
	}
}
