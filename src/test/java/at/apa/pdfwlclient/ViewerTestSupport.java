package at.apa.pdfwlclient;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.os.Looper;

import at.apa.pdfwlclient.db.DatabaseHelper;
import at.apa.pdfwlclient.downloadmanager.DownloadTask;
import at.apa.pdfwlclient.model.Issue2;

/**
 * Shared steps of the viewer tests: the stand-in server, a device with storage, and an issue that
 * a subscriber downloads through the app's own download manager.
 */
final class ViewerTestSupport {

	private ViewerTestSupport() {
	}

	/** Starts the stand-in server unless it already listens. */
	static void startServer() throws Exception {
		if (listening()) {
			return;
		}
		Process p = new ProcessBuilder("sh", "stubs/server/run.sh", "start").inheritIO().start();
		p.waitFor();
		if (!listening()) {
			throw new IllegalStateException("stand-in server not reachable on 127.0.0.1:18080");
		}
	}

	private static boolean listening() {
		try (Socket s = new Socket("127.0.0.1", 18080)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Logs a subscriber in and downloads the issue (XML and thumbnails, not the page ZIPs). The
	 * stand-in is shared, so a reset from elsewhere between login and download is retried.
	 */
	static Issue2 downloadIssue(long id) throws Exception {
		for (int attempt = 1; ; attempt++) {
			StandInServer.subscribe("4711", "secret", "pre-{password}-post");
			AppTestSupport.idle();
			APAWlApp.downloadIssue(APAWlApp.getDatabase(), id);
			try {
				AppTestSupport.waitFor(() -> {
					Issue2 issue = DatabaseHelper.loadIssue(APAWlApp.getDatabase(), id);
					return issue != null && issue.getZipBytes() > 0 && issue.getBytesLoaded() >= issue.getZipBytes();
				}, 10000);
				return DatabaseHelper.loadIssue(APAWlApp.getDatabase(), id);
			} catch (AssertionError e) {
				if (attempt == 4) {
					throw e;
				}
			}
		}
	}

	/**
	 * Asks for the issue details again right before the viewer opens, so the stand-in (shared with
	 * other test runs that reset it) lets this device load the page ZIPs.
	 */
	static void entitle(long id) throws Exception {
		StandInServer.subscriber("4711", "secret");
		APAWlApp.getWebService().getIssueDetails(id);
	}

	/** Opens the downloaded issue in the viewer and waits until its navigation panel is built. */
	static <T extends BaseJPGViewerActivity> ActivityController<T> open(Class<T> type, long issueId) throws Exception {
		entitle(issueId);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		intent.putExtra("ISSUE_ID", issueId);
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		T activity = controller.get();
		// the waiting dialog closes after a second, the navigation panel is built once laid out
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		AppTestSupport.waitFor(() -> activity.navigationBarController != null, 5000);
		return controller;
	}

	/** Points the page's ZIP URL in the downloaded issue XML at a file the server does not have. */
	static void breakPageZip(long issueId, String page) throws IOException {
		File xml = new File(new File(APAWlApp.getDownloadDirectory(), String.valueOf(issueId)),
				"issue_" + issueId + "_IMAGE.xml");
		String text = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
		Files.write(xml.toPath(), text.replace("/zip/" + page + ".zip", "/zip/missing.zip")
				.getBytes(StandardCharsets.UTF_8));
	}

	/** Leaves only the first pages of the downloaded issue, so its last page has no partner. */
	static void keepPages(long issueId, int count) throws Exception {
		File xml = new File(new File(APAWlApp.getDownloadDirectory(), String.valueOf(issueId)),
				"issue_" + issueId + "_IMAGE.xml");
		String text = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
		StringBuilder kept = new StringBuilder();
		int from = 0;
		for (int n = 0; ; n++) {
			int start = text.indexOf("<PAGE ", from);
			if (start < 0) {
				break;
			}
			int end = text.indexOf("/>", start) + 2;
			kept.append(text, from, n < count ? end : start);
			from = end;
		}
		kept.append(text.substring(from));
		Files.write(xml.toPath(), kept.toString().getBytes(StandardCharsets.UTF_8));
		Issue2 issue = DatabaseHelper.loadIssue(APAWlApp.getDatabase(), issueId);
		issue.setPageCount(count);
		DatabaseHelper.saveIssue(APAWlApp.getDatabase(), issue);
	}

	/**
	 * Keeps the download manager's worker busy until released, as a slow network would, so page
	 * ZIPs queued meanwhile arrive only after the screen is up.
	 */
	static CountDownLatch holdDownloads() {
		CountDownLatch release = new CountDownLatch(1);
		APAWlApp.getDownloadManager().getQueue().enqueueTask(new DownloadTask() {
			@Override
			public void run() {
				try {
					release.await(30, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}

			@Override
			public long getId() {
				return -42L;
			}

			@Override
			public long getIssueId() {
				return -42L;
			}

			@Override
			public void cancel() {
			}
		}, false);
		return release;
	}
}
