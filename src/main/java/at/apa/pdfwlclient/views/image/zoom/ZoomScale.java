package at.apa.pdfwlclient.views.image.zoom;

import java.util.Observable;

public final class ZoomScale extends Observable {

	//current scale
	private float scale;

	/**
	 * Returns the current scale value.
	 */
	public final float getScale() {
		return scale;
	}

	/**
	 * Updates the scale from the bitmap's aspect ratio relative to the view's aspect ratio
	 * and marks this object as changed if the value differs.
	 */
	public final void updateScale(final float width, final float height, final float maxX, final float maxY) {
		// Example: bitmap 1000x2000 (0.5) in a view 500x500 (1.0) gives 0.5. A zero view size
		// yields infinity or NaN, and NaN is marked changed every call.
		final float scale = maxX / maxY / (width / height);
		if (scale != this.scale) {
			this.scale = scale;
			setChanged();
		}
	}
}
