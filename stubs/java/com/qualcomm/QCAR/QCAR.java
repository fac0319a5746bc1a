// Stand-in for com.qualcomm.QCAR.QCAR, the Qualcomm AR engine SDK (not served): initialises at once.
package com.qualcomm.QCAR;

import android.app.Activity;

public class QCAR {

	private static boolean initialized = false;

	private QCAR() {
	}

	public static void setInitParameters(Activity activity, int flags) {
	}

	public static int init() {
		// Reports full progress at once; real init is polled until 100.
		initialized = true;
		return 100;
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static void deinit() {
		initialized = false;
	}

	public static void onResume() {
	}

	public static void onPause() {
	}

	public static boolean requiresAlpha() {
		return false;
	}

	public static void onSurfaceCreated() {
	}

	public static void onSurfaceChanged(int width, int height) {
	}
}
