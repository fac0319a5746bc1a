package at.apa.pdfwlclient.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;

import at.apa.pdfwlclient.views.image.zoom.ImageZoomView;

import java.lang.ref.WeakReference;

/**
 * Helper utilities to handle bitmaps
 * 
 */
public final class BitmapUtils {

	/**
	 * Only the lowest byte of color is used, as an alpha mask with DST_IN. An immutable input is
	 * copied to ARGB_8888, and a mutable one is changed in place.
	 */
	public static Bitmap tintBitmap(final Bitmap bitmap, final int color) {
		WeakReference<Bitmap> mutableBitmapRef;
		if (!bitmap.isMutable()) {
			mutableBitmapRef = new WeakReference<Bitmap>(bitmap.copy(
					Bitmap.Config.ARGB_8888, true));
		} else {
			mutableBitmapRef = new WeakReference<Bitmap>(bitmap);
		}

		Canvas canvas = new Canvas(mutableBitmapRef.get());
		// the lowest byte of color becomes the alpha applied to the bitmap
		final int alpha = color & 0xff;
		canvas.drawColor(alpha << 24, PorterDuff.Mode.DST_IN);
		return mutableBitmapRef.get();
	}

	/**
	 * Decodes the resource, copies it and scales it. Scaled sizes are truncated, so 101 * 1.5
	 * gives 151.
	 */
	public static Bitmap loadScaledBitmap(int resId, float density, float scale, Resources res) {
		WeakReference<Bitmap> roughBitmapRef = new WeakReference<Bitmap>(
				BitmapFactory.decodeResource(res, resId));
		WeakReference<Bitmap> bitmapRef = new WeakReference<Bitmap>(
				Bitmap.createBitmap(roughBitmapRef.get()));

		Bitmap scaledBitmap = null;
		if (bitmapRef.get() != null) {
			int width = (int) Math.ceil(bitmapRef.get().getWidth() / 1.0f);
			int height = (int) Math.ceil(bitmapRef.get().getHeight() / 1.0f);
			if (scale != 1.0f) {
				width *= scale;
				height *= scale;
			}
			WeakReference<Bitmap> scaledBitmapRef = new WeakReference<Bitmap>(
					Bitmap.createScaledBitmap(bitmapRef.get(),
							width, height, true));
			scaledBitmap = scaledBitmapRef.get();
		}
		return scaledBitmap;
	}

	/**
	 * The callback is removed before the recycle, and the view's bitmap is recycled, so callers
	 * must not use it afterwards.
	 */
	public static void recycleImage(final ImageZoomView image) {
		if (image != null) {
			if (image.getDrawable() != null) image.getDrawable().setCallback(null);
			final Bitmap bitmap = image.getBitmap();
			if (bitmap != null) {
				bitmap.recycle();
			}
			image.setBitmap(null);
			image.setImageDrawable(null);
			image.setImageBitmap(null);
			image.setBackgroundDrawable(null);
		}
	}

}
