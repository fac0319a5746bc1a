/*
 * Decodes an image file only to read its size: loadTextureFromFile returns a Texture whose mWidth
 * and mHeight are the decoded bitmap's dimensions.
 */
package com.lornevik.newspaperar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * An overlay image for the renderer; the native side reads mWidth and mHeight.
 */
public class Texture {

	public int mWidth;
	public int mHeight;

	/**
	 * Null when the file is missing or cannot be decoded.
	 */
	public static Texture loadTextureFromFile(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return null;
		}
		Texture texture = new Texture();
		texture.mWidth = bitmap.getWidth();
		texture.mHeight = bitmap.getHeight();
		return texture;
	}
}
