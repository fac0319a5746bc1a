package at.apa.pdfwlclient;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import at.apa.pdfwlclient.downloadmanager.DownloadObserver;
import at.apa.pdfwlclient.model.Section;
import at.apa.pdfwlclient.model.Settings2;
import at.apa.pdfwlclient.model.ValuePair;
import at.apa.pdfwlclient.soap.SoapFaultException;
import at.apa.pdfwlclient.network.Services;

import java.util.Vector;

/**
 *         Description:
 *			Loads the startdata
 */
final class StartScreenTask extends AsyncTask {

	/**
	 * reference to the current activity
	 */
	final BaseActivity activity;
	
	/**
	 * Milliseconds the start-screen downloader sleeps before fetching. The fraction is dropped by
	 * the cast to long. The same value is also handed to activity.showStartScreen.
	 */
	final float waitTime;
	
	final SharedPreferences preferences;

	StartScreenTask(BaseActivity activity,float waitTime,SharedPreferences preferences) {
		this.activity = activity;
		this.waitTime = waitTime;
		this.preferences = preferences;
	}

	/**
	 * Loads the start data in the background.
	 */
	@Override
	public final Object doInBackground(Object[] params) {
		// Runs on a background thread. It returns null when getSetting throws, and in that case
		// the fault is left in activity.lastException.
		return this.loadStartData();
	}

	/**
	 * Applies the start data and starts the download of the newest issue.
	 */
	@Override
	protected final void onPostExecute(Object result) {
		final Settings2 data = (Settings2) result;
		// Checked before data is touched, because data is null whenever loadStartData caught a
		// fault.
		if (activity.lastException != null) {
			activity.showErrorDialog(activity.lastException);
		} else {
			activity.showStartScreen(this.waitTime);
			APAWlApp.setAboMd5Salt(data.getUserId());
			APAWlApp.updateLastIssueId(data.getLastIssueId());
			APAWlApp.setAdmin(data.isAdmin());
			
			/* load the current Issue if a section data found */
			final Vector sections = data.getIssues();

			/* save the wait times from the web service */
			final SharedPreferences.Editor editor = this.preferences.edit();
            // Both values are stored as floats for later start-screen waits.
            editor.putFloat("waitTimeStartScreen", data.getStartScreenDuration()); //save the string
            editor.putFloat("furtherWaitTimeStartScreen", data.getFurtherStartScreenDuration()); //save the string
			// commit writes synchronously, here on the UI thread.
			editor.commit();  // apply changes
			/* check if a start-screen was set */
			if (data.getLandscapeUrl() != null && data.getLandscapeUrl().length() != 0) {
				// The start screen is only downloaded when both URLs are non-null and non-empty.
				if (data.getPortraitUrl() != null && data.getPortraitUrl().length() != 0) {
					final ValuePair request = new ValuePair(data.getLandscapeUrl(),
							data.getPortraitUrl());

					/* plan download of the start-screen */
					new Thread(new StartScreenDownloader(this,request)).start();
				}
			}
			// if a section data is set, plan the download of the newest issue
			if (sections != null && (!sections.isEmpty())) {
				// plan download of newest Issue
				synchronized(activity) {
					// Written while holding the activity's monitor, so other threads that lock the
					// same object see the update.
					activity.billingReady = true;
				}
				if (activity instanceof DownloadObserver && APAWlApp.getDownloadManager() != null) {
					APAWlApp.getDownloadManager().registerObserver((DownloadObserver) activity);
				}
				// Only the first section's id is used.
				APAWlApp.downloadIssue(APAWlApp.getDatabase(),((Section) sections.get(0)).getId());
			}
		}
	}

	/**
	 * loads the start data
	 * 
	 * @return the start data, or null if loading failed
	 */
	private final Settings2 loadStartData() {
		final Services webService = APAWlApp.getWebService();
		
		// The device id comes from the web service only when the file is missing. A fault there is
		// printed, and loading the start data still goes on.
		if (!APAWlApp.getDeviceIdFile().exists()) {
			try {
				// if the file not exists load the device id from the webservice
				webService.getDeviceId();
			} catch (SoapFaultException e) {
				e.printStackTrace();
			}
		} else {
			// load the device id from the file system.
			APAWlApp.readDeviceIdFile(APAWlApp.getDeviceIdFile());
		}
		
		// Stays null if getSetting throws. onPostExecute then shows the error instead of using the
		// data.
		Settings2 data = null;
		try {
			
			//get the start data
			data = webService.init();
		} catch (SoapFaultException e) {
			activity.lastException = e;
		}
		return data;
	}

}
