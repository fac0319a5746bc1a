package com.lornevik.newspaperar;

import android.opengl.GLSurfaceView;

import com.qualcomm.QCAR.QCAR;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ImageTargetsRenderer implements GLSurfaceView.Renderer
{
	/**
	 * Implemented in native code, so the native library must be loaded before the first GL
	 * callback.
	 */
	public native void initRendering();
	public native void updateRendering(int width, int height);
    public native void renderFrame();
	
    /**
     * While false, onDrawFrame returns at once and renders nothing, although surface callbacks
     * still run.
     */
    public boolean mIsActive = false;
    
    public ImageTargetsRenderer()
    {
    }
    
    // Called when the surface is created or recreated.
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        DebugLog.LOGD("GLRenderer::onSurfaceCreated");
        
        // First initialize rendering related parameters.
		initRendering();
		
        // Reconfigure the video background.
        QCAR.onSurfaceCreated();
    }
    
    // Called when the surface changed size.
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        DebugLog.LOGD("GLRenderer::onSurfaceChanged");
        
        // The native side gets the new size before QCAR reconfigures its video background.
        updateRendering(width, height);
        
        // Reconfigure the video background.
        QCAR.onSurfaceChanged(width, height);
    }
    
    // Called for each frame.
    public void onDrawFrame(GL10 gl)
    {
        if (!mIsActive)
            return;
    
        // Call our native function to render content.
        renderFrame();
    }
}
