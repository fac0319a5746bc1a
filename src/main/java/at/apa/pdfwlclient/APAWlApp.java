/*
 * Serves as the process-wide Application object and as a static hub that the rest of the app calls
 * for configuration, preferences, storage paths, device facts and service handles. onCreate must
 * run first: it fills the static context, database helper and preferences, loads the bundled
 * properties files, classifies the screen, starts and binds the download and billing services and
 * builds the web service client, and nearly every static getter depends on that state.
 * Layout-dependent getters pick an XLARGE, LARGE or NORMAL property key from the current screen
 * size class, often combined with the orientation. Preference setters write through
 * SharedPreferences with a synchronous commit. getUdid derives and persists a device identifier
 * through an in-memory cache, an external-storage file and a preference.
 */
package at.apa.pdfwlclient;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import at.apa.pdfwlclient.model.Issue2;
import at.apa.pdfwlclient.model.LiveContentParser;
import at.apa.pdfwlclient.db.DatabaseHelper;
import at.apa.pdfwlclient.downloadmanager.DownloadManager;
import at.apa.pdfwlclient.inappbilling.BillingCancelService;
import at.apa.pdfwlclient.network.Services;
import at.apa.pdfwlclient.network.Services2Impl;
import at.apa.pdfwlclient.soap.SoapFaultException;
import at.apa.pdfwlclient.util.FileUtils;
import at.apa.pdfwlclient.wiblatt.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

public class APAWlApp extends Application {

    public static final String logTag = APAWlApp.class.getName();
    /**
     * Set from getApplicationContext in onCreate. Every static helper that reaches resources,
     * system services or assets goes through it, so calling them before onCreate throws a
     * NullPointerException.
     */
    private static Context appContext;
    private static DatabaseHelper databaseHelper;
    private static SharedPreferences prefs;
    /**
     * Package-visible, and this class only ever clears it (in onTerminate). It stays null until
     * something outside this class assigns it, and getDownloadManager uses that null to decide
     * whether to start the service again.
     */
    static DownloadManager downloadManager;
    /**
     * Follows the same pattern as downloadManager: it is package-visible and null until assigned
     * outside this class, and the null check in getBillingService triggers a new bind.
     */
    static BillingCancelService billingService;
    /**
     * Replaced with a fresh connection object on every bindBillingService call, and onTerminate
     * unbinds only the one held last.
     */
    private static ServiceConnection billingConnection;
    /**
     * Non-null once a bind request has been made. startDownloadService uses it as the guard
     * against binding twice, and onTerminate resets it.
     */
    private static ServiceConnection downloadServiceConnection;
    /**
     * Built in onCreate as "Android" plus a screen size suffix, for example "AndroidLarge".
     */
    private static String deviceType;
    private static Display display;
    /**
     * True for the SMALL and NORMAL size classes. It also switches getDeviceDependentDuration to
     * its shorter value.
     */
    private static boolean isSmartphoneLayout;
    /**
     * Computed only for non-smartphone layouts, so it stays false on phones.
     */
    private static boolean isSevenInchTablet;
    private static ViewerType viewerType;
    private static LiveContentParser listener;
    /**
     * Tri-state cache: null means the property has not been read yet, so isLiveContentActive loads
     * it on first use.
     */
    private static Boolean liveContentEnabled;
    /**
     * Never assigned in this class, so it is null until other code sets it, and unboxing it while
     * null throws.
     */
    public static Boolean forceUpdate;
    public static Boolean debugMode;
    /** load properties files on start */
    private static Properties defaultProperties = new Properties();
    /**
     * Loaded in onCreate from purchase.properties and read only through getPurchaseKey.
     */
    private static Properties purchaseProperties = new Properties();
    /**
     * Left empty unless isAmazonDevice() is true at startup, so getAmazonKey otherwise returns
     * null.
     */
    private static Properties amazonProperties = new Properties();
    /**
     * Only a starting value: onCreate overwrites it with the real package name plus a slash, and
     * all external-storage paths in this class are built from it.
     */
    private static String appPathPrefix = "at.apa.pdfwlclient/";
    private static String deviceIdDirName = "deviceId/";
    /** Teile zum Persistieren der Device Id */
    public static String deviceIdCache = null;
    /**
     * File name inside the folder that both writeDeviceIdFile and getDeviceIdFile assemble.
     */
    private static String deviceIdFileName = "deviceid.prop";
    /** day & night start- and endtimes (set on start) */
    public static long dayStartMillis;
    public static long dayEndMillis;
    public static float zoomFactorLarge = 2.5f;
    public static float zoomFactorNormal = 1.0f;
	public static float zoomFactorXLarge = 1.2f;
    public static int pageModeSingle = 0;
    public static int pageModeDouble = 1;
    public static int pageTop = 0;
    @Deprecated
    public static int pageBottom = 0;
	/**
	 * Held in memory only and not persisted, so it starts at pageModeSingle (0) on every process
	 * start.
	 */
	private static int layoutMode = pageModeSingle;
	/**
	 * Stays -1 until setMarkedIssueId is called, and is kept only for the life of the process.
	 */
	private static long markedIssueId = -1L;
	public static long updateTimestamp = 0;
    /**
     * Set once in onCreate from the active network to "Mobile" or "Wifi". It keeps its empty value
     * when there is no network or the network has another type.
     */
    private static String connectionType = "";
    /**
     * Null until onCreate builds it from WEBSERVICE_URL, so getWebService returns null before
     * that.
     */
    private static Services webService = null;
    public static TimeZone gmtZone = TimeZone.getTimeZone("GMT");
    /**
     * Captured once when the class loads. isOnline sets it explicitly on each HTTPS connection it
     * opens.
     */
    public static final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    /** shorter value on smartphones, longer on tablets */
    public static int getDeviceDependentDuration() {
        // Depends on the layout flag set in onCreate. Before onCreate the boolean defaults to
        // false, so the tablet value 3000 is returned.
        return isSmartphoneLayout ? 1800 : 3000;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Context, database helper and preferences are set first because the service helpers
        // called at the end of this method, and every static getter, read them.
        APAWlApp.appContext = getApplicationContext();
        // The prefix becomes the package name followed by a slash. getDownloadDirectory,
        // getCacheDirectory and the .nomedia file below all append it to "/Android/data/".
        APAWlApp.appPathPrefix = APAWlApp.appContext.getPackageName() + "/";
        APAWlApp.databaseHelper = new DatabaseHelper(this);
        APAWlApp.prefs = PreferenceManager.getDefaultSharedPreferences(APAWlApp.appContext);
        /** StrictMode per Reflection auf permitAll setzen */
        try{
			// The thread policy is installed on the thread running onCreate, which is the main
			// thread, so later disk reads and network calls made there are not flagged. Any
			// reflective failure, such as a missing class, is only logged and startup continues.
			Class<?> strictModeClass=Class.forName("android.os.StrictMode", true, Thread.currentThread().getContextClassLoader());
    		Class<?> strictModeThreadPolicyClass=Class.forName("android.os.StrictMode$ThreadPolicy", true, Thread.currentThread().getContextClassLoader());
    		Class<?> strictModeThreadPolicyBuilderClass=Class.forName("android.os.StrictMode$ThreadPolicy$Builder", true, Thread.currentThread().getContextClassLoader());
            Method setThreadPolicyMethod=strictModeClass.getMethod("setThreadPolicy", strictModeThreadPolicyClass);
            Method permitAllMethod=strictModeThreadPolicyBuilderClass.getMethod("permitAll");
            Object policy=permitAllMethod.invoke(strictModeThreadPolicyBuilderClass.getConstructor().newInstance());
            Method buildMethod=strictModeThreadPolicyBuilderClass.getMethod("build");
            policy=buildMethod.invoke(policy);
    		// setThreadPolicy is static, so the target object passed to invoke is ignored.
    		setThreadPolicyMethod.invoke(strictModeClass, policy);
		}catch(Exception e){
			Log.w(logTag, e);
		}
		/** load properties files */
		try{
			// All three loads share one try block. If default.properties cannot be opened, the
			// other two files are skipped as well, and most getters then find no keys.
			InputStream is = getAssets().open("default.properties");
			defaultProperties.load(is);
			is = getAssets().open("purchase.properties");
			purchaseProperties.load(is);
			// The device-specific file is read only when the Build.MANUFACTURER check in
			// isAmazonDevice matches.
			if(isAmazonDevice()){
				is = getAssets().open("amazon.properties");
				amazonProperties.load(is);
			}
		}catch(Exception e){
			Log.w("Loading properties files failed", e);
		}
        /** Tag-/Nachteinstellungen setzen */
        Calendar cal = Calendar.getInstance();
        // Minutes and seconds are zeroed on today's local date, so dayStartMillis is today at
        // 07:00:00 and dayEndMillis is today at 22:00:00. Both are fixed at process start and do
        // not roll over to the next day.
        cal.set(Calendar.MINUTE, 00);
        cal.set(Calendar.SECOND, 00);
        /** 07:00 hardcoded */
        cal.set(Calendar.HOUR_OF_DAY, 7);
        dayStartMillis = cal.getTimeInMillis();
        /** 22:00 hardcoded */
        cal.set(Calendar.HOUR_OF_DAY, 22);
        dayEndMillis = cal.getTimeInMillis();
        /** Default-Werte */
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        deviceType = "Android";
        Configuration c = getResources().getConfiguration();
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // The active network is queried twice. When it is null the switch is skipped and
        // connectionType keeps its empty value.
        if (cm.getActiveNetworkInfo() != null)
        switch (cm.getActiveNetworkInfo().getType()) {
        case ConnectivityManager.TYPE_MOBILE:
                connectionType = "Mobile";
                break;
        case ConnectivityManager.TYPE_WIFI:
                connectionType = "Wifi";
                break;
        }
        // The default branch covers XLARGE and also an undefined size class, so both produce
        // "AndroidXlarge".
        switch (c.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
                case Configuration.SCREENLAYOUT_SIZE_LARGE:
                        deviceType = deviceType + "Large";
                        break;
                case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                        deviceType = deviceType + "Normal";
                        break;
                case Configuration.SCREENLAYOUT_SIZE_SMALL:
                        deviceType = deviceType + "Small";
                        break;
                default:
                        deviceType = deviceType + "Xlarge";
        }
        // Only SMALL and NORMAL count as phones; LARGE, XLARGE and undefined sizes all get the
        // tablet viewer.
        if ((c.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL
                || (c.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            viewerType = ViewerType.SMARTPHONE_VIEWER;
            isSmartphoneLayout = true;
        } else {
            viewerType = ViewerType.TABLET_VIEWER;
            isSmartphoneLayout = false;
            // Physical size comes from pixels divided by dots per inch. For example, 1280x800 at
            // 216 dpi gives 5.93 by 3.70 inches and a diagonal of about 6.99, which falls in the
            // 6.5 to 7.5 band and marks a seven-inch tablet.
            float screenWidthInches = dm.widthPixels / dm.xdpi;
            float screenHeightInches = dm.heightPixels / dm.ydpi;
            double screenInches = Math.sqrt(Math.pow(screenWidthInches, 2)
                            + Math.pow(screenHeightInches, 2));
            if (screenInches >= 6.5 && screenInches <= 7.5) {
                    isSevenInchTablet = true;
            } else {
                    isSevenInchTablet = false;
            }
        }
        // The Display is taken once for getDefaultDisplay and is not refreshed afterwards.
        display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        /** .nomedia file erzeugen */
        File sdcard = Environment.getExternalStorageDirectory();
        // Creates an empty .nomedia file in the app's external data folder. If that folder does
        // not exist yet, createNewFile throws, and the failure is only logged.
        File nomedia = new File(sdcard, "/Android/data/" + appPathPrefix + ".nomedia");
        if (!nomedia.exists()) {
                try {
                        nomedia.createNewFile();
                } catch (Exception ex) {
                        Log.e(logTag, "####nomedia file cant't be created####");
                }
        }
        // The services start only after appContext and prefs are set, because both helpers depend
        // on appContext.
        startDownloadService();
        bindBillingService();
        String defaultUrl = defaultProperties.getProperty("WEBSERVICE_URL");
        String baseUrl = APAWlApp.defaultProperties.getProperty("SERVER_BASE_URL");
        defaultUrl = defaultUrl.replace("${SERVER_BASE_URL}", baseUrl);
        webService = new Services2Impl(defaultUrl);
    }

    private static void startDownloadService() {
        // startService keeps the download service running independently of any binding, while the
        // bind below supplies the manager reference. Both use the same explicit intent.
        Intent downloadServiceIntent = new Intent(appContext, DownloadManager.class);
        appContext.startService(downloadServiceIntent);
        // One binding for the app: until it connects the manager stays null, and a later call
        // adds no further binding.
        if (downloadServiceConnection == null) {
            downloadServiceConnection = new DownloadServiceConnection();
            appContext.bindService(downloadServiceIntent, downloadServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private static void bindBillingService() {
        // Unlike the download service, this one is only bound, never started, and has no guard:
        // each call creates a new connection and a new bind request.
        Intent billingServiceIntent = new Intent(appContext, BillingCancelService.class);
        billingConnection = new BillingServiceConnection();
        appContext.bindService(billingServiceIntent, billingConnection,
        Context.BIND_AUTO_CREATE);
    }


    // Helper methods to set/retrieve pending purchases
    @SuppressWarnings("boxing")
    public static Long getPendingPurchase() {
        // Returns -1 when no pending purchase has been stored.
        return prefs.getLong("IN_APP_PURCHASE_PENDING", -1l);
    }
    @SuppressWarnings("boxing")
    public static void setPendingPurchase(Long timestamp) {
        SharedPreferences.Editor prefsEditor = APAWlApp.prefs.edit();
        // The argument is unboxed, so passing null throws a NullPointerException before anything
        // is written.
        prefsEditor.putLong("IN_APP_PURCHASE_PENDING", timestamp);
        prefsEditor.commit();
    }
    public static String getPendingPurchaseHash() {
        // Returns an empty string when no hash has been stored.
        return prefs.getString("IN_APP_PURCHASE_PENDING_HASH", "");
    }
    public static void setPendingPurchaseHash(String hash) {
        SharedPreferences.Editor prefsEditor = APAWlApp.prefs.edit();
        prefsEditor.putString("IN_APP_PURCHASE_PENDING_HASH", hash);
        prefsEditor.commit();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Requires the download manager to be connected, because stopAllDownloads is called on it
        // directly. Downloads are stopped before the service is stopped and unbound.
        downloadManager.stopAllDownloads();
        Intent downloadServiceIntent = new Intent(appContext, DownloadManager.class);
        stopService(downloadServiceIntent);
        // The connection field is cleared after unbinding so that a later startDownloadService
        // binds anew.
        unbindService(downloadServiceConnection);
        downloadServiceConnection = null;
        downloadManager = null;
        databaseHelper.close();
        // Billing is unbound before its service is stopped. Only the connection saved last by
        // bindBillingService is released.
        unbindService(billingConnection);
        Intent billingServiceIntent = new Intent(this, BillingCancelService.class);
        stopService(billingServiceIntent);
        billingService = null;
    }

    public static SQLiteDatabase getDatabase() {
        // Each call goes through the helper's getWritableDatabase, so databaseHelper must already
        // exist, which means onCreate has run.
        return databaseHelper.getWritableDatabase();
    }

    public static Display getDefaultDisplay() {
        return display;
    }

    public static String getAppKey() {
        // A stored appKey preference wins over APP_KEY from default.properties; setAppKey changes
        // that preference.
        return prefs.getString("appKey", defaultProperties.getProperty("APP_KEY"));
    }


    public static String getPromotionUrl(int orientation) {
		String ret="";
    	// XLARGE tests for portrait and falls back to landscape, while LARGE and NORMAL test for
    	// landscape and fall back to portrait. An undefined orientation therefore gives the
    	// landscape URL on XLARGE but the portrait URL elsewhere. SMALL screens use the NORMAL
    	// keys.
    	if(isXLargeScreen()) {
    		if(orientation==Configuration.ORIENTATION_PORTRAIT) {
    			ret = defaultProperties.getProperty("PROMOTION_URL_XLARGE_PORTRAIT");
            } else {
                ret = defaultProperties.getProperty("PROMOTION_URL_XLARGE_LANDSCAPE");
            }
        } else if(isLargeScreen()) {
            if(orientation==Configuration.ORIENTATION_LANDSCAPE) {
                ret = defaultProperties.getProperty("PROMOTION_URL_LARGE_LANDSCAPE");
            } else {
        	    ret = defaultProperties.getProperty("PROMOTION_URL_LARGE_PORTRAIT");
            }
        } else {
            if(orientation==Configuration.ORIENTATION_LANDSCAPE) {
                ret = defaultProperties.getProperty("PROMOTION_URL_NORMAL_LANDSCAPE");
            } else {
                ret = defaultProperties.getProperty("PROMOTION_URL_NORMAL_PORTRAIT");
            }
        }
        // The chosen key and SERVER_BASE_URL must both exist, because replace is called on one
        // with the other. The placeholder is substituted the same way as in onCreate.
        String baseUrl = defaultProperties.getProperty("SERVER_BASE_URL");
        ret = ret.replace("${SERVER_BASE_URL}", baseUrl);
        return ret;
    }

    public static String getStartScreenBackground(int orientation) {
    	String ret="";
    	// Uses the same size and orientation selection as getPromotionUrl, but returns the value
    	// as read, without placeholder substitution. The result is null when the key is missing.
    	if(isXLargeScreen()) {
    		if(orientation==Configuration.ORIENTATION_PORTRAIT) {
    			ret = defaultProperties.getProperty("STARTSCREEN_BACKGROUND_XLARGE_PORTRAIT");
            } else {
    			ret = defaultProperties.getProperty("STARTSCREEN_BACKGROUND_XLARGE_LANDSCAPE");
            }
        } else if(isLargeScreen()) {
            if(orientation==Configuration.ORIENTATION_LANDSCAPE) {
                ret = defaultProperties.getProperty("STARTSCREEN_BACKGROUND_LARGE_LANDSCAPE");
            } else {
        	    ret = defaultProperties.getProperty("STARTSCREEN_BACKGROUND_LARGE_PORTRAIT");
            }
        } else {
            if(orientation==Configuration.ORIENTATION_LANDSCAPE) {
                ret = defaultProperties.getProperty("STARTSCREEN_BACKGROUND_NORMAL_LANDSCAPE");
            } else {
                ret = defaultProperties.getProperty("STARTSCREEN_BACKGROUND_NORMAL_PORTRAIT");
            }
        }
        return ret;
    }

    private static boolean isLargeScreen() {
        // Reads the live configuration on each call, so the answer follows configuration changes.
        // isSmartphone, by contrast, is fixed at startup.
        return (appContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private static boolean isXLargeScreen() {
        // Every getter below tests XLARGE before LARGE; a screen matches at most one of the two.
        return (appContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    public static boolean showPurchaseSuccessDialog() {
    	// Boolean.parseBoolean returns false for a missing key, so an absent flag in this group
    	// switches its feature off.
    	return Boolean.parseBoolean(defaultProperties.getProperty("PURCHASE_SHOW_SUCCESS_DIALOG"));
    }

    public static boolean showPurchaseFailedDialog() {
    	return Boolean.parseBoolean(defaultProperties.getProperty("PURCHASE_SHOW_FAILED_DIALOG"));
    }

    public static long getPurchaseTimeoutSeconds() {
    	// A missing or non-numeric value throws NumberFormatException; there is no default.
    	return Long.parseLong(defaultProperties.getProperty("PURCHASE_TIMEOUT_IN_SECONDS"));
    }

    public static String getTitleAddonIconPos() {
    	return defaultProperties.getProperty("TITLE_ADDON_ICON_POS");
	}

    public static String getRegion() {
        // Returns an empty string until setRegion stores a region.
        return prefs.getString("region", "");
    }

    public static String getRegionFullName() {
        return prefs.getString("REGIONFULLNAME", "");
    }

    public static int getNavigationStyle() {
        // The preference is stored as a string and parsed. The "0" default applies only when both
        // the preference and NAVIGATION_STYLE are absent, and a non-numeric value throws.
        return Integer.parseInt(prefs.getString("navigationStyle", defaultProperties.getProperty("NAVIGATION_STYLE", "0")));
    }

    public static boolean isThumbnailHalfSize() {
    	// The preference overrides THUMBNAIL_HALFSIZE; the property only supplies the default.
    	return prefs.getBoolean("thumbnailHalfsize", Boolean.parseBoolean(defaultProperties.getProperty("THUMBNAIL_HALFSIZE")));
    }

    public static boolean isPromoThumbnailHalfSize() {
    	return prefs.getBoolean("promoThumbnailHalfsize", Boolean.parseBoolean(defaultProperties.getProperty("PROMO_HALFSIZE")));
    }

    public static String getHelpUrl() {
        // Returns null when the key for the current size class is missing; the empty initial value
        // is always overwritten.
        String ret = "";
        if (APAWlApp.isXLargeScreen()) {
            ret = defaultProperties.getProperty("HELP_URL_XLARGE");
        } else if (APAWlApp.isLargeScreen()) {
            ret = defaultProperties.getProperty("HELP_URL_LARGE");
        } else {
            ret = defaultProperties.getProperty("HELP_URL_NORMAL");
        }
        return ret;
    }

    public static boolean showShelfIssueLabel() {
        // Uses the same size-class selection as the URL getters. A flag is false when its key is
        // absent.
        if (isXLargeScreen()) {
        	return Boolean.parseBoolean(defaultProperties.getProperty("SHOW_SHELF_ISSUE_LABEL_XLARGE"));
        } else if (isLargeScreen()) {
        	return Boolean.parseBoolean(defaultProperties.getProperty("SHOW_SHELF_ISSUE_LABEL_LARGE"));
        } else {
            return Boolean.parseBoolean(defaultProperties.getProperty("SHOW_SHELF_ISSUE_LABEL_NORMAL"));
        }
    }

    public static Integer getAvailableIssuesDays() {
        if (isXLargeScreen()) {
            // Each size class needs its own numeric key. A missing key throws
            // NumberFormatException instead of falling back to a default.
            return Integer.parseInt(defaultProperties.getProperty("AVAILABLE_ISSUES_DAYS_XLARGE"));
        } else if (isLargeScreen()) {
            return Integer.parseInt(defaultProperties.getProperty("AVAILABLE_ISSUES_DAYS_LARGE"));
        } else {
            return Integer.parseInt(defaultProperties.getProperty("AVAILABLE_ISSUES_DAYS_NORMAL"));
        }
    }

    public static String getAboUrl() {
        // Uses the same three-way size lookup as getHelpUrl and returns null if the key is
        // missing.
        String ret = "";
        if (APAWlApp.isXLargeScreen()) {
        	ret = defaultProperties.getProperty("ABO_URL_XLARGE");
        } else if (APAWlApp.isLargeScreen()) {
            ret = defaultProperties.getProperty("ABO_URL_LARGE");
        } else {
        	ret = defaultProperties.getProperty("ABO_URL_NORMAL");
        }
        return ret;
    }

    public static String getHelpPage() {
        // Uses the same lookup as getHelpUrl, but over the HELP_PAGE keys.
        String ret = "";
        if (APAWlApp.isXLargeScreen()) {
            ret = defaultProperties.getProperty("HELP_PAGE_XLARGE");
        } else if (APAWlApp.isLargeScreen()) {
            ret = defaultProperties.getProperty("HELP_PAGE_LARGE");
        } else {
            ret = defaultProperties.getProperty("HELP_PAGE_NORMAL");
        }
        return ret;
    }

    public static String getStartScreenHtmlPath(int orientation) {
        String ret = "";
        // Only LARGE gets the large asset pages; XLARGE, NORMAL and SMALL all take the normal
        // pages. Any orientation other than landscape counts as portrait.
        if (APAWlApp.isLargeScreen()) {
            if (orientation==Configuration.ORIENTATION_LANDSCAPE) {
                ret = "/android_asset/startscreen/start_large_landscape.html";
            } else {
                ret = "/android_asset/startscreen/start_large_portrait.html";
            }
        } else {
            if (orientation==Configuration.ORIENTATION_LANDSCAPE) {
                ret = "/android_asset/startscreen/start_normal_landscape.html";
            } else {
                ret = "/android_asset/startscreen/start_normal_portrait.html";
            }
        }
        return ret;
    }

    public static String getWebsiteButtonUrl() {
    	return defaultProperties.getProperty("WEBSITE_BUTTON_URL");
    }

    public static String getWebsiteButtonTitle() {
    	return defaultProperties.getProperty("WEBSITE_BUTTON_TITLE");
    }


    // config für help button im settings-fenster
    public static Boolean showSettingsHelpButton() {
    	// A missing key reads as false, so the boxed Boolean returned here is never null.
    	return Boolean.parseBoolean(defaultProperties.getProperty("SETTINGS_SHOW_HELP_BUTTON"));
    }

    public static Boolean shelfShowsWebsiteButton() {
    	return Boolean.parseBoolean(defaultProperties.getProperty("SHELF_SHOWS_WEBSITE_BUTTON"));
    }

    public static Boolean shelfShowsHelpButton() {
    	return Boolean.parseBoolean(defaultProperties.getProperty("SHELF_SHOWS_HELP_BUTTON"));
    }

    public static Boolean viewerShowsWebsiteButton() {
    	return Boolean.parseBoolean(defaultProperties.getProperty("VIEWER_SHOWS_WEBSITE_BUTTON"));
    }

    public static boolean viewerShowsHelpButton() {
    	return Boolean.parseBoolean(defaultProperties.getProperty("VIEWER_SHOWS_HELP_BUTTON"));
    }

    public static boolean viewerShowsChapterButton() {
    	return Boolean.parseBoolean(defaultProperties.getProperty("VIEWER_SHOWS_CHAPTER_BUTTON"));
    }

    public static boolean navPanelShowsGlobalBookmarks() {
    	return Boolean.parseBoolean(defaultProperties.getProperty("NAVPANEL_SHOW_GLOBAL_BOOKMARKS"));
    }

    public static boolean bookmarksGlobalShowIssue() {
    	return Boolean.parseBoolean(defaultProperties.getProperty("BOOKMARKS_GLOBAL_SHOW_ISSUE"));
    }

    public static boolean searchShowsIssue() {
    	return Boolean.parseBoolean(defaultProperties.getProperty("SEARCH_SHOW_ISSUE"));
    }

    public static boolean shelfShowsDaytimeSymbols() {
    	return Boolean.parseBoolean(defaultProperties.getProperty("SHELF_SHOW_DAYTIME_SYMBOLS"));
    }

    public static boolean viewerHidesShareButton() {
    	return Boolean.parseBoolean(defaultProperties.getProperty("VIEWER_HIDE_SHARE_BUTTON"));
    }

    public static String getServerBaseUrl() {
    	return defaultProperties.getProperty("SERVER_BASE_URL");
    }

    /** Liefert true zurück, wenn AR aktiviert und eine Kamera vorhanden ist. */
    public static boolean isArEnabled() {
    	boolean ret = false;
    	// The camera check comes first, so NAVPANEL_SHOW_AR is read only on devices that report
    	// FEATURE_CAMERA.
    	boolean existsCamera = appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    	if (existsCamera) {
    		ret = Boolean.parseBoolean(defaultProperties.getProperty("NAVPANEL_SHOW_AR", "false"));
    	}
    	
    	return ret;
    }
    
    public static boolean showSettingsNavPanel() {
		// These flags carry explicit defaults, so a missing key yields the given default instead
		// of false.
		return Boolean.parseBoolean(defaultProperties.getProperty("NAVPANEL_SHOW_SETTINGS", "true"));
    }
    
    public static boolean showSubissuesInMyIssues() {
    	return Boolean.parseBoolean(defaultProperties.getProperty("SHOW_SUBISSUES_STAPEL_IN_MYISSUES", "true"));
    }
    
    public static boolean liveContentShouldCache() {
		return Boolean.parseBoolean(defaultProperties.getProperty("LIVE_CONTENT_SHOULD_CACHE", "true"));
    }

    public static boolean liveContentShouldSendAboCredentials() {
    	return Boolean.parseBoolean(defaultProperties.getProperty("LIVE_CONTENT_SHOULD_SEND_ABO_NO_AND_ABO_PWD", "false"));
    }

    public static boolean shelfRequestsAvailableRegions() {
    	return Boolean.parseBoolean(defaultProperties.getProperty("SHELF_REQUEST_AVAILABLE_REGIONS"));
    }

    public static boolean isLiveContentActive() {
    	// LIVE_CONTENT_ENABLED is read only while the cache is null. After setLiveContentEnabled
    	// with a non-null value, that value wins until the process ends. Setting null makes the
    	// next call read the property again.
    	if (liveContentEnabled == null)
    	liveContentEnabled = Boolean.parseBoolean(getPropertyWithDefault("LIVE_CONTENT_ENABLED", "false"));
		return liveContentEnabled;
    }
    
    public static boolean showThumbHalfBottom() {
    	return Boolean.parseBoolean(defaultProperties.getProperty("SHOW_THUMB_HALF_BOTTOM"));
    }
    
    public static File getDownloadDirectory() {
        // Builds <external storage>/Android/data/<package>/files/Download and creates it, with any
        // parents, whenever it is missing. The mkdirs result is not checked, so the returned
        // folder may still be absent.
        File sdcard = Environment.getExternalStorageDirectory();
        File ret = new File(sdcard, "/Android/data/" + appPathPrefix + "files/Download");
        if (!ret.exists()) {
                ret.mkdirs();
        }
        return ret;
    }
    
    public static File getStartScreenDirectory() {
        // Only the parent folder gets created here; the startscreen subfolder itself is not made.
        return new File(getDownloadDirectory(), "startscreen");
    }

    public static File getCacheDirectory() {
        File sdcard = Environment.getExternalStorageDirectory();
        // Follows the same scheme as getDownloadDirectory, but the path ends in cache instead of
        // files/Download.
        File ret = new File(sdcard, "/Android/data/" + appPathPrefix + "cache");
        if (!ret.exists()) {
                ret.mkdirs();
        }
        return ret;
    }

    /** Gibt das Verzeichnis fuer lokalen Cache zurueck, derzeit nur ein alias fuer getCacheDirectory */
    public static File getDefaultCacheDirectory() {
    	return APAWlApp.getCacheDirectory();
    }

    public static File getIssueDirectory(Issue2 issue) {
        // Joins the download folder with issue.getDirectory(). The call also creates the download
        // folder if it is missing.
        return new File(getDownloadDirectory(), issue.getDirectory());
    }

    public static long getAvailableStorageBytes() {
        StatFs fs = new StatFs(getDownloadDirectory().getAbsolutePath());
        // Both factors are cast to long before multiplying. For example, 4096-byte blocks times
        // 1,000,000 free blocks gives 4,096,000,000 instead of overflowing int.
        return (long) fs.getBlockSize() * (long) fs.getAvailableBlocks();
    }

    public static SharedPreferences getPreferences() {
        return prefs;
    }

    public static DownloadManager getDownloadManager() {
        // Binding completes asynchronously, so the first call after a fresh start can still return
        // null. startDownloadService adds no second binding while one is pending.
        if (downloadManager == null) {
            startDownloadService();
        }
        return downloadManager;
    }

    public static BillingCancelService getBillingService() {
        // Each call while billingService is null issues another bind. The value returned right
        // away may still be null until the connection is delivered.
        if (billingService == null) {
            bindBillingService();
        }
        return billingService;
    }

    public static String getDeviceType() {
        return deviceType;
    }

    public static int getNetworkType() {
        // Returns a ConnectivityManager TYPE_ constant, or -1 when there is no active network.
        // Unlike connectionType, it is read fresh on each call.
        ConnectivityManager cm = (ConnectivityManager) appContext
                .getSystemService(CONNECTIVITY_SERVICE);
        int ret = -1;
        if (cm.getActiveNetworkInfo() != null) {
            ret = cm.getActiveNetworkInfo().getType();
        }
        return ret;
    }

    public static boolean isFeatureEnabled() {
    	return true;
    }

    public static void setAppKey(String appKey) {
        // commit writes synchronously, so getAppKey sees the new key as soon as this returns; the
        // other setters in this class behave the same way.
        SharedPreferences.Editor prefsEditor = APAWlApp.prefs.edit();
        prefsEditor.putString("appKey", appKey);
        prefsEditor.commit();
    }

    public static void setRegion(String region) {
        SharedPreferences.Editor prefsEditor = APAWlApp.prefs.edit();
        prefsEditor.putString("region", region);
        prefsEditor.commit();
    }

    public static void setRegionFullName(String regionName) {
        SharedPreferences.Editor prefsEditor = APAWlApp.prefs.edit();
        prefsEditor.putString("REGIONFULLNAME", regionName);
        prefsEditor.commit();
    }

    public static String getClientVersion() {
    	return defaultProperties.getProperty("CLIENT_VERSION");
    }

    /**
     * Liefert das property für key zurück.
     * Falls nicht vorhanden wird defaultValue zurückgegeben.
     * @param key
     * @param defaultValue
     */
    public static String getPropertyWithDefault(String key, String defaultValue) {
    	// Reads only defaultProperties, never the purchase or device-specific sets. A key that is
    	// present with an empty value is returned as empty and is not replaced by defaultValue.
    	String ret = null;
    	ret = defaultProperties.getProperty(key);
    	if(ret==null) {
    		ret = defaultValue;
    	}
    	return ret;
    }
    
    public static Services getWebService() {
        return webService;
    }
    public static void downloadIssue(SQLiteDatabase db, long id) {
        // Holds the SOAP fault, if one occurs, so it can be reported instead of a generic error.
        SoapFaultException fault = null;
        Issue2 issue = DatabaseHelper.loadIssue(db, id);
        /** issue vom webservice laden, wenn nicht gespeichert oder Verzeichnis fehlt */
        if (issue == null || issue.getAlreadyDownloaded() == 1 || !(new File(issue.getDirectoryPath()).exists())) {
            // The server is asked when no issue is stored, when the stored getAlreadyDownloaded
            // flag equals 1, or when its directory path does not exist. A fault leaves the
            // previously loaded value in place, so a null issue stays null.
            try {
                issue = webService.getIssueDetails(id);
            } catch (SoapFaultException e) {
                fault = e;
                Log.e(logTag, "####server eception cause: " + e.getMessage() + "####");
            }
        }
        // When neither source yields an issue, the download manager receives the fault or, if the
        // server returned null without one, an IllegalStateException naming the id. Nothing is
        // queued in that case.
        if (issue == null) {
            APAWlApp.getDownloadManager().notifyError(fault != null ? fault : new IllegalStateException("no issue " + id));
            return;
        }
        // Queueing goes through getDownloadManager, which needs the download service to be
        // connected by this point.
        APAWlApp.getDownloadManager().queueIssueDownload(issue);
    }
    public static boolean isSmartphone() {
        return isSmartphoneLayout;
    }

    public static boolean isSevenInchTablet() {
        return isSevenInchTablet;
    }

    public static ViewerType getViewerType() {
        return viewerType;
    }

    public static boolean isOnline() {
        /** Hack, andernfalls wird NetworkOnMainThreadException geworfen. */
    	try{
            // Uses the same reflection as onCreate, but installs the permitAll policy on whichever
            // thread calls this. That allows the blocking connect below on the main thread;
            // failures are logged and the check still runs.
            String clazz = "android.os.StrictMode";
            Class<?> strictModeClass = Class.forName(clazz, true, Thread.currentThread().getContextClassLoader());
        	clazz = "android.os.StrictMode$ThreadPolicy";
        	Class<?> tPolicy = Class.forName(clazz, true,
             Thread.currentThread().getContextClassLoader());
            clazz = "android.os.StrictMode$ThreadPolicy$Builder";
            Class<?> tPolicyBuilder = Class.forName(clazz, true,
             Thread.currentThread().getContextClassLoader());
            Method strictModeMethod =
            strictModeClass.getMethod("setThreadPolicy", tPolicy);
            Method permitAllMethod = tPolicyBuilder.getMethod("permitAll");
            Object policy = permitAllMethod.invoke(tPolicyBuilder.getConstructor()
             .newInstance());
            Method buildMethod = tPolicyBuilder.getMethod("build");
            policy = buildMethod.invoke(policy);
            strictModeMethod.invoke(strictModeClass, policy);
        	}catch(Exception e){
        	   Log.w(logTag, e);
        	}
        boolean ret = false;
        try {
            //check if online
            URL url = new URL(defaultProperties.getProperty("SERVER_BASE_URL"));
            HttpURLConnection urlc;
            if (url.toString().startsWith("https://")) {
		        urlc = (HttpsURLConnection) url.openConnection();
		        ((HttpsURLConnection)urlc).setHostnameVerifier(hostnameVerifier);
            } else {
                urlc = (HttpURLConnection) url.openConnection();
            }
            urlc.setRequestProperty("User-Agent", "Android Application:"
                    + getClientVersion());
            urlc.setRequestProperty("Connection", "close");
            // Sets a connect timeout of 30 seconds (1000 * 30 ms). No read timeout is set because
            // no response is read.
            urlc.setConnectTimeout(1000 * 30);
            // Only establishing the connection has to succeed. No response status is read, so
            // whatever the server answers, ret becomes true.
            urlc.connect();
            ret = true;
        } catch (Exception e) {
        	Log.e("Exception while checking if online", "" + e);
            ret = false;
        }
        return ret;
    }

    public static String getLocale() {
        // Returns the locale in Java's language_COUNTRY string form, for example de_AT.
        return Locale.getDefault().toString();
    }

    /**
     * Returns the last accessed issueId
     * @return String issueId
     */
    public static String getLastIssueId() {
        return prefs.getString("lastIssueId", "");
    }

    /**
     * Updates the last accessed issue's id
     * @return true, if modified (e.g. a different issueId has been passed), otherwise false
     */
    public static boolean updateLastIssueId(String issueId) {
        // true if prefs value has been modified
        boolean ret = false;
        // A null, empty or unchanged id writes nothing and returns false. For example, calling
        // twice with "42" returns true, then false.
        if (issueId != null && issueId.length() > 0 && !issueId.equals(APAWlApp.getLastIssueId())) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString("lastIssueId", issueId);
            prefsEditor.commit();
            ret = true;
        }
        return ret;
    }

    public static String getAppPrefix() {
    	return defaultProperties.getProperty("APP_PREFIX");
    }

    /**
     * Sets boolean value for 'admin'
     */
    public static void setAdmin(boolean isAdmin) {
        SharedPreferences.Editor prefsEditor = APAWlApp.prefs.edit();
        prefsEditor.putBoolean("admin", isAdmin);
        prefsEditor.commit();
    }

    public static void setAboMd5Salt(String salt) {
       SharedPreferences.Editor prefsEditor = APAWlApp.prefs.edit();
       prefsEditor.putString("aboMd5Salt", salt);
       prefsEditor.commit();

       // recalculate md5 hex-value
       String abo_pass = APAWlApp.prefs.getString("settings_abopassword", "");
       // The stored password is re-hashed right away so that ABO_PASSWORD_MD5 always matches the
       // salt just saved. The salt must be committed first because storeAboPasswordMd5 reads it
       // back from preferences.
       storeAboPasswordMd5(abo_pass);
    }

    public static void storeAboPasswordMd5(String abo_password) {
         // The salt is a template in which every "{password}" is replaced by the password. For
         // example, salt "a{password}b" with password "p" hashes "apb" via FileUtils.md5Hex. With
         // no salt stored, the password itself is saved unchanged under ABO_PASSWORD_MD5.
         String salt = APAWlApp.prefs.getString("aboMd5Salt", "");
         if(salt == null || salt.length() == 0) {
            SharedPreferences.Editor prefsEditor = APAWlApp.prefs.edit();
            prefsEditor.putString("ABO_PASSWORD_MD5", abo_password);
            prefsEditor.commit();
         }else {
             String replaceString = salt.replace("{password}", abo_password);
             SharedPreferences.Editor prefsEditor = APAWlApp.prefs.edit();
             prefsEditor.putString("ABO_PASSWORD_MD5", FileUtils.md5Hex(replaceString));
             prefsEditor.commit();
         }
    }

    public static String getAboPasswordMd5() {
        return APAWlApp.prefs.getString("ABO_PASSWORD_MD5", "");
    }

    public static String getAboNumber() {
        return prefs.getString("settings_abonumber", "");
    }

    public static String getAboPassword() {
        // Returns the raw settings_abopassword preference, the same value that setAboMd5Salt
        // re-hashes.
        return prefs.getString("settings_abopassword", "");
    }

    /**
     * Returns boolean value for 'admin'
     */
    public static boolean isAdmin() {
        return prefs.getBoolean("admin", false);
    }

    /**
     * Returns bool indicating whether titlebar logo in JPG viewer should be visible or not.
     */
    public static boolean showTitleBarJpgViewer() {
        // Orientation comes from the live configuration. The size class picks one portrait key and
        // one landscape key, and each counts only in its matching orientation. For example, a
        // LARGE screen in landscape returns SHOW_TITLE_BAR_JPG_VIEWER_LARGE_LANDSCAPE, while an
        // undefined orientation returns false.
        Configuration c = appContext.getResources().getConfiguration();

        return (((APAWlApp.isXLargeScreen() ?
        		Boolean.parseBoolean(defaultProperties.getProperty("SHOW_TITLE_BAR_JPG_VIEWER_XLARGE_PORTRAIT")) :
                        APAWlApp.isLargeScreen() ?
        						Boolean.parseBoolean(defaultProperties.
                                        getProperty("SHOW_TITLE_BAR_JPG_VIEWER_LARGE_PORTRAIT")) :
        	        					Boolean.parseBoolean(defaultProperties.
                                getProperty("SHOW_TITLE_BAR_JPG_VIEWER_NORMAL_PORTRAIT"))) &&
                                c.orientation == Configuration.ORIENTATION_PORTRAIT) ||
                ((APAWlApp.isXLargeScreen() ?
                		Boolean.parseBoolean(defaultProperties.getProperty("SHOW_TITLE_BAR_JPG_VIEWER_XLARGE_LANDSCAPE")) :
                        APAWlApp.isLargeScreen() ?
                                Boolean.parseBoolean(defaultProperties.
                                		getProperty("SHOW_TITLE_BAR_JPG_VIEWER_LARGE_LANDSCAPE")) :
                                Boolean.parseBoolean(defaultProperties.
                                getProperty("SHOW_TITLE_BAR_JPG_VIEWER_NORMAL_LANDSCAPE"))) &&
                        c.orientation == Configuration.ORIENTATION_LANDSCAPE));
    }

    //Config Zoomfaktor parsen
    public static float getDoubleTapZoom() {
    	// 0.0 is the fallback when the key for the size class is missing or is not a float.
    	// parseFloat throws in both cases, and the exception is caught and logged.
    	float result = 0.0f;
    	try {
	        if(isXLargeScreen()) {
                result = Float.parseFloat(defaultProperties.
        			getProperty("DOUBLE_TAP_ZOOM_XLARGE"));
	        } else if(isLargeScreen()) {
                result = Float.parseFloat(defaultProperties.getProperty("DOUBLE_TAP_ZOOM_LARGE"));
	        } else {
                result = Float.parseFloat(defaultProperties.getProperty("DOUBLE_TAP_ZOOM_NORMAL"));
	        }
    	}catch(Exception e) {
    		Log.e(logTag, "can't parse DOUBLE_TAB_ZOOM property to float", e);
    	}
        return result;
    }

    //Config übernehmen
    public static int getOverlayIconOpacity() {
    	// Has no default: a missing or non-numeric value throws.
    	return Integer.parseInt(defaultProperties.getProperty("OVERLAY_ICON_OPACITY"));
    }

    //Config übernehmen
    public static boolean isPromoAreaZoom() {
    	return Boolean.parseBoolean(defaultProperties.getProperty("PROMO_AREA_ZOOM"));
    }
    
    //Abo wurde mindestens einmal bestätigt
    public static Boolean isAboConfirmed() {
    	// Returns false until setAboConfirmed(true) has been stored.
    	return prefs.getBoolean("aboConfirmed", false);
    }
    
    //Abo wurde mindestens einmal bestätigt
    public static void setAboConfirmed(boolean isAbo) {
    	SharedPreferences.Editor prefsEditor = APAWlApp.prefs.edit();
        prefsEditor.putBoolean("aboConfirmed", isAbo);
        prefsEditor.commit();
    }

    public static void showLogoutDialog(Context ctx) {
        Resources r = ctx.getResources();
        // message is formatted with the labels for abo number and abo password
        String msg = String.format(r.getString(R.string.alert_dialog_logout_message),
                r.getString(R.string.settings_abo_abonumber), r.getString(R.string.settings_abo_abopassword));
        String closeText = r.getString(R.string.button_close_text);
        // The dialog is cancelable, so the back key also closes it; its single button uses
        // DismissOnClickListener.
        AlertDialog dialog = new AlertDialog.Builder(ctx).create();
        dialog.setTitle(R.string.alert_dialog_logout_title);
        dialog.setMessage(msg);
        dialog.setCancelable(true);
        dialog.setButton(closeText, new DismissOnClickListener());
        dialog.show();
    }

    public static float getInitStartScreenDuration() {
    	// A missing or non-numeric value throws. The number is returned as parsed, with no unit
    	// conversion.
    	return Float.parseFloat(defaultProperties.getProperty("INIT_START_SCREEN_DURATION"));
    }

    public static String withHttpScheme(String url) {
    	String ret = url;
    	if((url!=null) && (ret.length() > 0)) {
    		if(ret.indexOf("://")<0) {
    			ret = "http://" + ret;
    		}
    	}
    	return ret;
    }
    
    public static String getCustomerUrlParameterEncoding() {
    	return defaultProperties.getProperty("CUSTOMER_URL_PARAMETER_ENCODING");
    }
    
    public static void setPendingInAppIssueInfo(String value) {
    	SharedPreferences.Editor prefsEditor = APAWlApp.prefs.edit();
        prefsEditor.putString("PENDING_IN_APP_ISSUE_INFO", value);
        prefsEditor.commit();
    }
    
    public static String getPendingInAppIssueInfo() {
    	return prefs.getString("PENDING_IN_APP_ISSUE_INFO", "");
    }

    public static String getPurchaseKey() {
    	// Reads the KEY entry from purchase.properties, which is null if loading failed.
    	return purchaseProperties.getProperty("KEY");
    }

    public static String getAmazonKey() {
    	// Null unless the device-specific file was loaded in onCreate.
    	return amazonProperties.getProperty("KEY");
    }

    public static int getOrientation() {
    	return appContext.getResources().getConfiguration().orientation;
    }

    /** setzt updateflag für issue foreground color */
    public static void setUpdateFlag(long timestamp) {
        SharedPreferences.Editor prefsEditor = APAWlApp.prefs.edit();
        // Stored as a long preference; getUpdateFlag returns -1 until a value is set.
        prefsEditor.putLong("UPDATE_FLAG_FOR_ISSUE_FOREGROUND_COLOR", timestamp);
        prefsEditor.commit();
    }
    public static long getUpdateFlag() {
        return prefs.getLong("UPDATE_FLAG_FOR_ISSUE_FOREGROUND_COLOR", -1l);
    }

    public static void applyTypeface(String propertyName, TextView tv) {
        Typeface tf = null;
        // First tries the asset path stored under propertyName. Any failure here, including a
        // missing property, is swallowed so the fallback below can run.
        try{
            tf = Typeface.createFromAsset(appContext.getAssets(), APAWlApp.getPropertyWithDefault(propertyName, null));
        }catch(Exception e){
            // ignore, fallback below
        }
        // Fallbacks exist only for the four TYPEFACE_ names. For any other name with no loadable
        // font, the TextView keeps its current typeface.
        if(tf == null) {
            try{
                if(propertyName.equals("TYPEFACE_ROMAN")){
                    tf = Typeface.createFromAsset(appContext.getAssets(), APAWlApp.getPropertyWithDefault("fonts/HELVETICANEUELT-ROMAN.TTF", null));
                } else if(propertyName.equals("TYPEFACE_CONDENSED")){
                    tf = Typeface.createFromAsset(appContext.getAssets(), APAWlApp.getPropertyWithDefault("fonts/HELVETICANEUELT-CONDENSED.TTF", null));
                } else if(propertyName.equals("TYPEFACE_CONDENSEDBOLD")){
                    tf = Typeface.createFromAsset(appContext.getAssets(), APAWlApp.getPropertyWithDefault("fonts/HELVETICANEUELT-CONDENSED.TTF", null));
                } else if(propertyName.equals("TYPEFACE_BOLD")){
                    tf = Typeface.createFromAsset(appContext.getAssets(), APAWlApp.getPropertyWithDefault("fonts/HELVETICANEUELT-BOLD.TTF", null));
                }
            }catch(Exception e){
                // ignore, no typeface set
            }
        }
        // The view changes only when some font actually loaded.
        if(tf!=null) {
            tv.setTypeface(tf);
        }
    }

    public static int getTabletShelfLayoutMode() {

        int ret=0;

        // The value comes from an integer resource, so it can differ by resource qualifiers; the 0
        // default is always overwritten.
        ret = appContext.getResources().getInteger(R.integer.tablet_shelf_landscpae_layout_mode);

        return ret;
    }

    public static void setListener(LiveContentParser listener) {
        APAWlApp.listener = listener;
    }
    
    public static String normalizeUrlScheme(String url)
    {
    	// url must not be null. Each rule fires only when the string starts with that exact
    	// lowercase scheme, and replaceAll then rewrites every occurrence of the word in the whole
    	// string, not just the scheme. Rules run in order on the already changed string, so once
    	// one matches, the later lowercase prefixes no longer apply.
    	String urlRet=url;
    	
    	if(urlRet.startsWith("http//"))		{	urlRet = urlRet.replaceAll("http//", "http://");}
    	if(urlRet.startsWith("external://http//")){	urlRet = urlRet.replaceAll("external://http//", "external://http://");}
    	   	
    	if(urlRet.startsWith("nordtalertestapp://"))	{	urlRet = urlRet.replaceAll("nordtalertestapp", "NordtalerTestApp");}
    	if(urlRet.startsWith("nordtalerapp://"))	{ 	urlRet = urlRet.replaceAll("nordtalerapp", "NordtalerApp");}
    	
    	if(urlRet.startsWith("bergblickapptest://"))	{ 	urlRet = urlRet.replaceAll("bergblickapptest", "BergblickAppTest");}
    	if(urlRet.startsWith("bergblickapp://"))		{ 	urlRet = urlRet.replaceAll("bergblickapp", "BergblickApp");}
    	
    	if(urlRet.startsWith("flussboteapptest://"))	{ 	urlRet = urlRet.replaceAll("flussboteapptest", "FlussboteAppTest");}
    	if(urlRet.startsWith("flussboteapp://"))		{ 	urlRet = urlRet.replaceAll("flussboteapp", "FlussboteApp");}
    	
    	if(urlRet.startsWith("heidepostapptest://"))	{ 	urlRet = urlRet.replaceAll("heidepostapptest", "HeidepostAppTest");}
    	if(urlRet.startsWith("heidepostapp://"))		{ 	urlRet = urlRet.replaceAll("heidepostapp", "HeidepostApp");}
    	
    	if(urlRet.startsWith("wiesenanzeigerapptest://"))	{ 	urlRet = urlRet.replaceAll("wiesenanzeigerapptest", "WiesenanzeigerAppTest");}
    	if(urlRet.startsWith("wiesenanzeigerapp://"))			{ 	urlRet = urlRet.replaceAll("wiesenanzeigerapp", "WiesenanzeigerApp");}
    	
    	if(urlRet.startsWith("seeuferapptest://"))	{ 	urlRet = urlRet.replaceAll("seeuferapptest", "SeeuferAppTest");}
    	if(urlRet.startsWith("seeuferapp://"))			{ 	urlRet = urlRet.replaceAll("seeuferapp", "SeeuferApp");}
    	
    	if(urlRet.startsWith("moorlandapptest://"))	{ 	urlRet = urlRet.replaceAll("moorlandapptest", "MoorlandAppTest");}
    	if(urlRet.startsWith("moorlandapp://"))			{ 	urlRet = urlRet.replaceAll("moorlandapp", "MoorlandApp");}
    	
    	if(urlRet.startsWith("feldmarkapptest://"))	{ 	urlRet = urlRet.replaceAll("feldmarkapptest", "FeldmarkAppTest");}
    	if(urlRet.startsWith("feldmarkapp://"))		{ 	urlRet = urlRet.replaceAll("feldmarkapp", "FeldmarkApp");}
    	
    	if(urlRet.startsWith("turmstadtapptest://"))	{ 	urlRet = urlRet.replaceAll("turmstadtapptest", "TurmstadtAppTest");}
    	if(urlRet.startsWith("turmstadtapp://"))		{ 	urlRet = urlRet.replaceAll("turmstadtapp", "TurmstadtApp");}
    	
    	if(urlRet.startsWith("tagesfederapp://"))	{ 	urlRet = urlRet.replaceAll("tagesfederapp", "TagesfederApp");}
    	if(urlRet.startsWith("tagesfederapptest://"))	{ 	urlRet = urlRet.replaceAll("tagesfederapptest", "TagesfederAppTest");}
    	
    	if(urlRet.startsWith("lichtstadtapp://"))				{ 	urlRet = urlRet.replaceAll("lichtstadtapp", "LichtstadtApp");}
    	if(urlRet.startsWith("lichtstadtapptest://")) 			{ 	urlRet = urlRet.replaceAll("lichtstadtapptest", "LichtstadtAppTest");}
    	if(urlRet.startsWith("hochlandapp://")) { urlRet = urlRet.replaceAll("hochlandapp", "HochlandApp");}
    	if(urlRet.startsWith("hochlandapptest://"))	{ 	urlRet = urlRet.replaceAll("hochlandapptest", "HochlandAppTest");}
    	
    	if(urlRet.startsWith("eilboteapp://"))		{ 	urlRet = urlRet.replaceAll("eilboteapp", "EilboteApp");}
    	if(urlRet.startsWith("eilboteapptest://")) 	{ 	urlRet = urlRet.replaceAll("eilboteapptest", "EilboteAppTest");}
    	
    	if(urlRet.startsWith("bergechoapp://")) 		{ 	urlRet = urlRet.replaceAll("bergechoapp", "BergechoApp");}
    	if(urlRet.startsWith("bergechoapptest://")) 	{ 	urlRet = urlRet.replaceAll("bergechoapptest", "BergechoAppTest");}
    	
    	if(urlRet.startsWith("gipfelnetz://")) 		{ 	urlRet = urlRet.replaceAll("gipfelnetz", "Gipfelnetz");}
    	if(urlRet.startsWith("gipfelnetztest://")) 	{ 	urlRet = urlRet.replaceAll("gipfelnetztest", "GipfelnetzTest");}
    	
    	if(urlRet.startsWith("musterwertapp://")) 		{ 	urlRet = urlRet.replaceAll("musterwertapp", "MusterwertApp");}
    	if(urlRet.startsWith("musterwertapptest://")) 	{ 	urlRet = urlRet.replaceAll("musterwertapptest", "MusterwertAppTest");}
    	
    	if(urlRet.startsWith("waldgauapp://")) { 	urlRet = urlRet.replaceAll("waldgauapp", "WaldgauApp");}
    	if(urlRet.startsWith("waldgautestapp://")) { 	urlRet = urlRet.replaceAll("waldgautestapp", "WaldgauTestApp");}
    	
    	if(urlRet.startsWith("burgfeldapp://")) { 	urlRet = urlRet.replaceAll("burgfeldapp", "BurgfeldApp");}
    	if(urlRet.startsWith("burgfeldtestapp://")) { 	urlRet = urlRet.replaceAll("burgfeldtestapp", "BurgfeldTestApp");}
    	
    	if(urlRet.startsWith("xyapp://"))		{ 	urlRet = urlRet.replaceAll("xyapp", "XYApp");}
    	if(urlRet.startsWith("xyapptest://")) 	{ 	urlRet = urlRet.replaceAll("xyapptest", "XYAppTest");}


    	return urlRet;
    }

	public static int getLayoutMode() {
		return layoutMode;
	}

	/** The page mode is the screen's orientation: 1 portrait, 2 landscape. */
	public static int getPageMode() {
		return getOrientation();
	}

	public static long getMarkedIssueId() {
		return markedIssueId;
	}

	public static void setMarkedIssueId(long issueId) {
		APAWlApp.markedIssueId = issueId;
	}

	/** Longest page side in px. */
	public static int getPageHeightLimit() {
		// The 2048 default applies only when the key is missing; a non-numeric value throws.
		return Integer.parseInt(getPropertyWithDefault("PAGE_HEIGHT_LIMIT", "2048"));
	}

	public static void setLayoutMode(int viewerMode) {
		APAWlApp.layoutMode = viewerMode;
	}
	
    /**
     *  Liest die DeviceId aus der Datei in den Cache.
     */
    public static void readDeviceIdFile(File propertyFileID) {
        try {
            // Every line is appended with a trailing newline, so a one-line file "ABC" yields
            // "ABC\n"; getUdid strips those characters later. On an I/O error the cache keeps its
            // earlier value.
            FileInputStream fIn = new FileInputStream(propertyFileID);
            BufferedReader myReader = new BufferedReader(
                                    new InputStreamReader(fIn));
            String aDataRow = "";
            String aBuffer = "";
            while ((aDataRow = myReader.readLine()) != null) {
                    aBuffer += aDataRow + "\n";
            }
            // The cache is assigned only after the whole file has been read.
            APAWlApp.deviceIdCache = aBuffer;
            myReader.close();
        } catch (FileNotFoundException e) {
                    e.printStackTrace();
            } catch (IOException e) {
                    e.printStackTrace();
            }
    }

    // write to device id file
    public static void writeDeviceIdFile(String deviceId) {
        // assemble device id property file path
        File folder = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/Android/data/at.apa.pdfwlclient"
                + File.separator + APAWlApp.appPathPrefix + APAWlApp.deviceIdDirName);
        // create it if it doesn't exist
        if (!folder.exists()) {
                // The mkdirs result is ignored; a failure shows up as the IOException caught
                // below.
                folder.mkdirs();
        }
        // The path is external storage + /Android/data/at.apa.pdfwlclient/ + appPathPrefix +
        // deviceId/, so after onCreate the package name appears as a further subfolder.
        // getDeviceIdFile builds the identical path, and the two must stay in step.
        File dateFile = new File(folder, APAWlApp.deviceIdFileName);
        try {
            // FileWriter without append overwrites any existing file with just the given id.
            FileWriter devWriter = new FileWriter(dateFile);
            devWriter.append(deviceId);
            devWriter.flush();
            devWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static File getDeviceIdFile() {
        // Must build exactly the same folder as writeDeviceIdFile; otherwise getUdid sees no file
        // and computes the id again.
        File folder = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/Android/data/at.apa.pdfwlclient"
                + File.separator + APAWlApp.appPathPrefix + APAWlApp.deviceIdDirName);
        return new File(folder, APAWlApp.deviceIdFileName);
    }

    /** Liefert einen 32 Zeichen langen HexCode.*/
    @SuppressWarnings("deprecation")
	public static String getUdid() {
        // Sources are tried in order: the in-memory cache (rewriting the file if it was deleted),
        // then the device id file, and only then a newly computed MD5. The result always has
        // carriage returns and newlines removed.
        String ret = null;
        String imei = "";
        // deviceId aus Cache oder property File einlesen falls gesetzt
        if (APAWlApp.deviceIdCache != null) {
            ret = APAWlApp.deviceIdCache;
            if (!getDeviceIdFile().exists()) {
                writeDeviceIdFile(ret);
            }
        } else if (getDeviceIdFile().exists()) {
                // Reading the file fills deviceIdCache, so later calls take the first branch.
                readDeviceIdFile(getDeviceIdFile());
                ret = APAWlApp.deviceIdCache;
        } else {
            ret = APAWlApp.prefs.getString("androidId", null);
                if (ret != null) {
                        int len = ret.length();
                }
            // Id aus Build-Infos, MAC-Adresse, Telefonie-Ids und Seriennummer neu berechnen
            String mBoardLen = "" + Build.BOARD.length() % 10;
            // Each Build field contributes one digit, its length modulo 10; for example, a
            // 12-character brand gives "2". With the "35" prefix, the string assembled below is 15
            // digits long.
            String mBrandLen = "" + Build.BRAND.length() % 10;
            String mCpuAbiLen = "" + Build.CPU_ABI.length() % 10;
            String mDeviceLen = "" + Build.DEVICE.length() % 10;
            String mDisplayLen = "" + Build.DISPLAY.length() % 10;
            String mHostLen = "" + Build.HOST.length() % 10;
            String mIdLen = "" + Build.ID.length() % 10;
            String mManufacturerLen = "" + Build.MANUFACTURER.length() % 10;
            String mModelLen = "" + Build.MODEL.length() % 10;
            String mProductLen = "" + Build.PRODUCT.length() % 10;
            String mTagsLen = "" + Build.TAGS.length() % 10;
            String mTypeLen = "" + Build.TYPE.length() % 10;
            String mUserLen = "" + Build.USER.length() % 10;
            imei = "35"
                            + mBoardLen + mBrandLen + mCpuAbiLen + mDeviceLen
                            + mDisplayLen + mHostLen + mIdLen + mManufacturerLen
                            + mModelLen + mProductLen + mTagsLen + mTypeLen + mUserLen;
            // AndroidId
            String androidId = Settings.Secure.getString(appContext.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
            String mac = "None";
            // The MAC address from getConnectionInfo replaces the "None" default. It can be null,
            // and string concatenation then turns it into "null".
            WifiManager wifi = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            mac = info.getMacAddress();
            //IMEI
            TelephonyManager mTelephony = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            // Only deviceId is replaced by an empty string when null; a null subscriberId is later
            // concatenated as "null".
            String deviceId = mTelephony.getDeviceId();
            String subscriberId = mTelephony.getSubscriberId();
            if (deviceId == null) {
                deviceId = "";
            }
            int phoneType = mTelephony.getPhoneType();
            // The phone type adds a label; for example, a GSM device with id 123 yields "GSM:
            // IMEI=123". The CDMA branch keeps only the label.
            switch (phoneType) {
            case (TelephonyManager.PHONE_TYPE_NONE):
                deviceId = "NONE: " + deviceId;
                break;
            case (TelephonyManager.PHONE_TYPE_GSM):
                deviceId = "GSM: IMEI=" + deviceId;
                break;
            case (TelephonyManager.PHONE_TYPE_CDMA):
                deviceId = "CDMA: MEID/ESN=";
                break;
            default:
                deviceId = "UNKNOWN: ID=" + deviceId;
                break;
            }
            // Device Serial
            String serialNumber = "";
            try {
                    // Reads ro.serialno through SystemProperties by reflection, defaulting to
                    // "unknown". Any failure leaves the serial empty.
                    Class<?> c = Class.forName("android.os.SystemProperties");
                    Method get = c.getMethod("get", String.class, String.class);
                    serialNumber = (String) (get.invoke(c, "ro.serialno", "unknown"));
            } catch (Exception ignored) {
            }
            // The hash input joins the build digits, MAC, labelled device id, subscriber id and
            // serial, so the same hardware and SIM produce the same id.
            String tmId = imei + mac + deviceId + subscriberId
                            + serialNumber;
            MessageDigest m = null;
            try {
                    m = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
            }
            if (m != null) {
                    m.update(tmId.getBytes(), 0, tmId.length());
            }
            byte[] digest = m.digest();
            StringBuilder hexString = new StringBuilder();
            // MD5 yields 16 bytes, each written as two hex digits, for 32 characters in total. &
            // 0xFF turns a negative byte such as -1 into 255 ("ff"), and values 0 to 15 get a
            // leading zero, so 10 becomes "0a" and later "0A".
            for (int i = 0; i < digest.length; ++i) {
                int digest0AsInt = digest[i] & 0xFF;
                if (digest0AsInt <= 15) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(digest0AsInt));
            }
            ret = hexString.toString().toUpperCase();
            // The result is committed to the androidId preference and read back. This branch
            // neither sets deviceIdCache nor writes the file, so later calls with no cache and no
            // file compute the id again.
            SharedPreferences.Editor prefsEditor = APAWlApp.prefs.edit();
            prefsEditor.putString("androidId", ret);
            prefsEditor.commit();
            ret = APAWlApp.prefs.getString("androidId", null);
        }
        if (ret != null) {
            // Strips line breaks, including the trailing newline that readDeviceIdFile appends to
            // every line.
            ret = ret.replace("\r", "");
            ret = ret.replace("\n", "");
        }
        return ret;
    }

    public static void setLiveContentEnabled(Boolean enabled) {
            liveContentEnabled = enabled;
    }

    // testet auf test-keys und Installation von Superuser
    public static boolean isRooted() {
      boolean retval = false;
      // Returns true if the build tags contain "test-keys". Otherwise a fixed apk path under
      // /system/app is checked, and any Throwable from that check is ignored and leaves the result
      // false.
      String buildTags = android.os.Build.TAGS;
      if ((buildTags != null && buildTags.contains("test-keys"))) {
        retval = true;
      } else {
          try {
                  if (new File("/system/app/Superuser.apk").exists()) {
                      retval = true;
                  }
          } catch (Throwable e) {
                  // ignore
          }
      }
      return retval;
    }

    public static boolean isAmazonDevice() {
        boolean isAmazon = false;
        // Exact, case-sensitive match on Build.MANUFACTURER. The result decides whether onCreate
        // loads the device-specific properties file.
        if (android.os.Build.MANUFACTURER.equals("Amazon")) {
            isAmazon = true;
        }
        return isAmazon;
    }

    public static int getAmazonSoftKeyBarHeight() {
        int amazonBarHeightPixel = 0;
        // Exact Build.MODEL matches map to a pixel height; any other model returns 0.
        if((Build.MODEL.equals("KFOT"))) {
                amazonBarHeightPixel = 60;

        } else if((Build.MODEL.equals("KFTT"))) {
            amazonBarHeightPixel = 78;

        } else if((Build.MODEL.equals("KFJWI"))) {
            amazonBarHeightPixel = 90;

        } else if((Build.MODEL.equals("KFJWA"))) {
            amazonBarHeightPixel = 90;

        } else if((Build.MODEL.equals("Kindle Fire"))) {
            amazonBarHeightPixel = 60;
        }

        return amazonBarHeightPixel;
    }
}
