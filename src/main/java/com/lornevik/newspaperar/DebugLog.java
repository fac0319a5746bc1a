/*
 * Static logging helpers that write info, warning and error messages to the Android log under one
 * shared tag, while debug messages are dropped.
 */
package com.lornevik.newspaperar;

import android.util.Log;

public class DebugLog
{
    private static final String LOGTAG = "QCAR";
    
    // Debug output is disabled.
    public static final void LOGD(String msg)
    {
    }
    
    public static final void LOGI(String msg)
    {
		Log.i(LOGTAG, msg);
	}
    
    public static final void LOGW(String msg)
    {
		Log.w(LOGTAG, msg);
	}

	public static final void LOGE(String msg)
    {
		Log.e(LOGTAG, msg);
	}
}
