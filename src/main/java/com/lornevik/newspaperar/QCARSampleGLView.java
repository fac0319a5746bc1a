/*
 * Configures EGL from init's arguments before rendering. Translucent asks for a translucent
 * surface and an 8-bit RGBA config; otherwise RGB 565 without alpha is used, both with the given
 * depth and stencil sizes. flags 2 selects an OpenGL ES 2 context and any other value selects ES
 * 1.
 */
package com.lornevik.newspaperar;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

/**
 * The GL surface the AR renderer draws on. init must run before setRenderer.
 */
public class QCARSampleGLView extends GLSurfaceView {

	public QCARSampleGLView(Context context) {
		super(context);
	}

	public void init(int flags, boolean translucent, int depth, int stencil) {
		if (translucent) {
			getHolder().setFormat(PixelFormat.TRANSLUCENT);
		}
		setEGLContextClientVersion(flags == 2 ? 2 : 1);
		if (translucent) {
			setEGLConfigChooser(8, 8, 8, 8, depth, stencil);
		} else {
			setEGLConfigChooser(5, 6, 5, 0, depth, stencil);
		}
	}
}
