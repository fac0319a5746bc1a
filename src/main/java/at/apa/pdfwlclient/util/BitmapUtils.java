/*
 * Static bitmap helpers: fading a bitmap by an alpha taken from a color, decoding and scaling a
 * drawable resource, and releasing the bitmap and drawables held by a zoom view.
 */
package at.apa.pdfwlclient.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;

import at.apa.pdfwlclient.views.image.zoom.ImageZoomView;

/**
 * Helper utilities to handle bitmaps
 * 
 */
public final class BitmapUtils {

	public static Bitmap tintBitmap(final Bitmap bitmap, final int color) {
		Bitmap mutableBitmap;
		if (!bitmap.isMutable()) {
			// A Canvas needs a mutable bitmap, so an immutable input is copied and left untouched,
			// while a mutable one is changed in place.
			mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		} else {
			mutableBitmap = bitmap;
		}

		Canvas canvas = new Canvas(mutableBitmap);
		// the lowest byte of color becomes the alpha applied to the bitmap
		final int alpha = color & 0xff;
		// DST_IN keeps the bitmap's colors and multiplies their alpha by the drawn alpha, so a low
		// byte of 0x80 leaves pixels at about half their opacity.
		canvas.drawColor(alpha << 24, PorterDuff.Mode.DST_IN);
		return mutableBitmap;
	}

	public static Bitmap loadScaledBitmap(int resId, float density, float scale, Resources res) {
		Bitmap roughBitmap = BitmapFactory.decodeResource(res, resId);
		Bitmap bitmap = Bitmap.createBitmap(roughBitmap);

		Bitmap scaledBitmap = null;
		if (bitmap != null) {
			int width = (int) Math.ceil(bitmap.getWidth() / 1.0f);
			int height = (int) Math.ceil(bitmap.getHeight() / 1.0f);
			if (scale != 1.0f) {
				// Compound assignment truncates the product back to int, so a width of 101 at
				// scale 1.5 becomes 151.
				width *= scale;
				height *= scale;
			}
			scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		return scaledBitmap;
	}

	public static void recycleImage(final ImageZoomView image) {
		if (image != null) {
			if (image.getDrawable() != null) image.getDrawable().setCallback(null);
			final Bitmap bitmap = image.getBitmap();
			if (bitmap != null) {
				// After recycle the bitmap must not be drawn again, which is why every image
				// reference on the view is cleared next.
				bitmap.recycle();
			}
			image.setBitmap(null);
			image.setImageDrawable(null);
			image.setImageBitmap(null);
			image.setBackgroundDrawable(null);
		}
	}

}
