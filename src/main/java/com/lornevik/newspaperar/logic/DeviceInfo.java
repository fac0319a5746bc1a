/*
 * Gathers device brand and model, the Android release and a device identifier into static fields
 * during init, then builds and caches a URL query string from them.
 */
package com.lornevik.newspaperar.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.URLEncoder;

public class DeviceInfo
{
	public static String device = null;
	public static String version = null;
	public static String deviceId = null;
	public static String url = null;
	
	private DeviceInfo() {}
	
	@SuppressLint("NewApi")
	public static void init(Context context)
	{
		device = Build.BRAND+"-"+Build.MODEL;
		version = "Android"+Build.VERSION.RELEASE;
		
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();
		
		// When telephony gives no id, the build serial is used instead, but only on API levels
		// above 9.
		if (deviceId == null && Build.VERSION.SDK_INT > 9)
		{
			deviceId = Build.SERIAL;
		}
		
		// builds and stores the url parameter string
		String s = "got: "+urlParameter();
	}
	
	public static String urlParameter()
	{
		// This assigns the result to url as a side effect. init must run first so that version and
		// device are set. A null deviceId is sent as an empty value.
		return url = "?os="+URLEncoder.encode(version)+"&device="+URLEncoder.encode(device)+"&deviceId="+URLEncoder.encode(deviceId==null?"":deviceId);
	}

}
