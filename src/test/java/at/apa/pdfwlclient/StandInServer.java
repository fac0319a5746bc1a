/*
 * Static HTTP helpers for tests: they configure the local server at BASE through its /test paths,
 * post raw SOAP, fetch served files, and prepare a subscriber and a downloaded issue through
 * APAWlApp. Every request asserts a 200 answer, so an unreachable server or a rejected call fails
 * the test at that call.
 */
package at.apa.pdfwlclient;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import at.apa.pdfwlclient.db.DatabaseHelper;
import at.apa.pdfwlclient.model.Issue2;

/**
 * Test-side calls to the stand-in e-paper server (stubs/server, 127.0.0.1:18080): its /test paths and raw SOAP,
 * and a subscriber who downloads an issue from it through the app's own code.
 */
public final class StandInServer {

	/**
	 * Fixed loopback address and port; the server must already be running before any test calls
	 * these helpers.
	 */
	public static final String BASE = "http://127.0.0.1:18080";

	private StandInServer() {
	}

	public static void reset() throws Exception {
		// An empty body is sent and the answer text is discarded.
		post("/test/reset", "", null);
	}

	public static void subscriber(String aboNo, String password) throws Exception {
		// Sent as a form-style body, for example aboNo=4711&password=secret.
		post("/test/subscriber", "aboNo=" + aboNo + "&password=" + password, null);
	}

	public static void receipt(String receipt) throws Exception {
		post("/test/receipt", receipt, null);
	}

	public static void minClientVersion(String version) throws Exception {
		post("/test/min-client-version", version, null);
	}

	/** Posts a body to one of the stand-in's /test paths. Returns the answer text. */
	public static String post(String path, String body) throws Exception {
		return post(path, body, null);
	}

	/** Posts a body; soapAction non-null sends it as a SOAP call. Returns the answer text. */
	public static String post(String path, String body, String soapAction) throws Exception {
		// Every call opens its own connection; nothing is shared between requests.
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		// Without a soapAction, no SOAPAction or content-type header is set.
		if (soapAction != null) {
			c.setRequestProperty("SOAPAction", soapAction);
			c.setRequestProperty("Content-type", "text/xml");
		}
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		// The path is used as the assertion message, so a failure names the call; any non-200
		// status stops here, before the body is read.
		assertEquals(path, 200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			in.transferTo(b);
			// The whole answer is buffered and decoded as UTF-8.
			return b.toString("UTF-8");
		}
	}

	/** Registers the subscriber with the stand-in and stores its credentials and the salt as the app does. */
	public static void subscribe(String aboNo, String password, String salt) throws Exception {
		subscriber(aboNo, password);
		// commit() writes the credentials synchronously, so later calls read them at once.
		APAWlApp.getPreferences().edit().putString("settings_abonumber", aboNo)
				.putString("settings_abopassword", password).commit();
		APAWlApp.setAboMd5Salt(salt);
	}

	/**
	 * Downloads an issue's ZIP as the app does (APAWlApp.downloadIssue: the server's details, then the
	 * download manager's queue; a subscriber is needed); returns the stored issue.
	 */
	public static Issue2 downloadIssue(long issueId, long millis) throws Exception {
		// the download service connection arrives through the main looper
		AppTestSupport.waitFor(() -> APAWlApp.getDownloadManager() != null, millis);
		// Queues the download through the app's own path; the poll below waits for the bytes.
		APAWlApp.downloadIssue(APAWlApp.getDatabase(), issueId);
		AppTestSupport.waitFor(() -> {
			Issue2 stored = DatabaseHelper.loadIssue(APAWlApp.getDatabase(), issueId);
			// Done once the stored issue's loaded bytes reach its ZIP size; the issue is then
			// loaded again from the database and returned.
			return stored != null && stored.getBytesLoaded() >= stored.getZipBytes();
		}, millis);
		return DatabaseHelper.loadIssue(APAWlApp.getDatabase(), issueId);
	}

	/** GETs an address the stand-in serves (a page, a video); fails unless it answers 200. Returns the body. */
	public static String fetch(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// The URL is the failure message; only a 200 lets the body be read as UTF-8.
		assertEquals(url, 200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
