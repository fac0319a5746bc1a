package at.apa.pdfwlclient;

import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import at.apa.pdfwlclient.db.DatabaseHelper;
import at.apa.pdfwlclient.downloadmanager.DownloadManager;
import at.apa.pdfwlclient.downloadmanager.IssueDownloadTask;
import at.apa.pdfwlclient.downloadmanager.PageDownloader;
import at.apa.pdfwlclient.model.Issue2;
import at.apa.pdfwlclient.model.Page;
import at.apa.pdfwlclient.model.SubIssue;
import at.apa.pdfwlclient.soap.AboLoginException;

/**
 * Test data: issues downloaded from the stand-in server (127.0.0.1:18080) through the app's own
 * web service client and download tasks, as a subscriber of the stand-in.
 */
final class StandInIssues {

	static final String BASE = "http://localhost:18080";

	private static final String ABO_NO = "471113";

	private StandInIssues() {
	}

	/** Mounted external storage with free space (the download directory lives there). */
	static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
		ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalFilesDir(null), 1000000, 500000, 500000);
	}

	/** Logs in as a subscriber of the stand-in and downloads the issue with all its pages. */
	static Issue2 download(long id) throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("settings_abonumber", ABO_NO).putString("settings_abopassword", "geheim").commit();
		APAWlApp.setAboMd5Salt("pre-{password}-post");

		// other test classes may reset the stand-in meanwhile (subscriber and entitlement gone):
		// register again and download again
		Issue2 stored = null;
		for (int i = 0; i < 3 && (stored == null || !stored.isComplete()); i++) {
			post("/test/subscriber", "aboNo=" + ABO_NO + "&password=geheim");
			Issue2 issue;
			try {
				issue = APAWlApp.getWebService().getIssueDetails(id);
			} catch (AboLoginException e) {
				if (i == 2) {
					throw e;
				}
				continue;
			}
			DownloadManager manager = downloadManager();
			new IssueDownloadTask(issue).run();
			stored = DatabaseHelper.loadIssue(APAWlApp.getDatabase(), id);
			for (SubIssue section : stored.getSections()) {
				for (Object page : section.getAttachments()) {
					new PageDownloader(manager, (Page) page, false).run();
				}
			}
			stored = DatabaseHelper.loadIssue(APAWlApp.getDatabase(), id);
		}
		return stored;
	}

	static DownloadManager downloadManager() {
		for (int i = 0; i < 50 && APAWlApp.getDownloadManager() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		return APAWlApp.getDownloadManager();
	}

	static void post(String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		if (c.getResponseCode() != 200) {
			throw new IllegalStateException(path + " answered " + c.getResponseCode());
		}
		c.getInputStream().close();
	}
}
