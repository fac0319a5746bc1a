/*
 * Wraps the Flurry agent behind static calls whose switches come from app properties. The first
 * startSession reads three boolean properties once and caches them in static fields; each later
 * call reuses them and starts a session only when analytics is enabled. The event helpers pass any
 * non-null event name straight to the agent without consulting that flag.
 */
package at.apa.pdfwlclient.util;

import android.app.Activity;
import android.util.Log;

import at.apa.pdfwlclient.APAWlApp;

import com.flurry.android.FlurryAgent;

import java.util.Map;

/**
 * Encapsulates Flurry Analytics; the app properties enable or disable it.
 */
public final class FlurryAnalytics {

	private static boolean initialized = false;
	private static boolean flurryEnabled = false;
	private static boolean useHttps = false;
	private static boolean reportErrorData = false;

	public static void startSession(Activity activity) {
		if (!initialized) {
			try {
				flurryEnabled = Boolean.parseBoolean(APAWlApp.getPropertyWithDefault(
						"FLURRY_ANALYTICS_ENABLE", "false"));
				reportErrorData = Boolean.parseBoolean(APAWlApp.getPropertyWithDefault(
						"FLURRY_ANALYTICS_ENABLE_ERROR_EXCEPTION_DATA", "false"));
				useHttps = Boolean.parseBoolean(APAWlApp.getPropertyWithDefault(
						"FLURRY_ANALYTICS_USE_HTTPS", "false"));
			} catch (Exception e) {
				Log.e("FlurryAgent", "Error in Flurry initialization: "
						+ e);
			}
			// Set even when reading failed, so the read is never retried and each flag keeps
			// whatever value it held when the exception occurred.
			initialized = true;
		}
		
		try {
			if (flurryEnabled) {
				FlurryAgent.setCaptureUncaughtExceptions(reportErrorData);
				FlurryAgent.setUseHttps(useHttps);
				FlurryAgent.onStartSession(activity,
						APAWlApp.getPropertyWithDefault("FLURRY_ANALYTICS_APP_KEY", ""));
			}
		} catch (Exception e) {
		    Log.e("FlurryAgent",
                    "Error in Flurry start session: " + e);
		}

	}


	public static void endSession(Activity activity) {
		// Uses the cached flag, so a session is ended only if startSession has already read the
		// properties and found analytics enabled.
		if (flurryEnabled) {
			FlurryAgent.onEndSession(activity);
		}
	}

	public static void logEvent(String event) {
		if (event != null) {
			FlurryAgent.logEvent(event);
		}
	}

	public static void logEventWithParams(String event, Map params) {
		if (event != null) {
			FlurryAgent.logEvent(event, params);
		}
	}

	public static void logTimedEvent(String event, Map params, boolean timed) {
		if (event != null) {
			FlurryAgent.logEvent(event, params, true);
		}
	}

	public static void endTimedEvent(String event) {
		if (event != null) {
			FlurryAgent.endTimedEvent(event);
		}
	}	


}
