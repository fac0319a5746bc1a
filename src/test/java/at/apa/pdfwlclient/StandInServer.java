package at.apa.pdfwlclient;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Test-side calls to the stand-in e-paper server (stubs/server, 127.0.0.1:18080): its /test paths and raw SOAP.
 */
final class StandInServer {

	static final String BASE = "http://127.0.0.1:18080";

	private StandInServer() {
	}

	static void reset() throws Exception {
		post("/test/reset", "", null);
	}

	static void subscriber(String aboNo, String password) throws Exception {
		post("/test/subscriber", "aboNo=" + aboNo + "&password=" + password, null);
	}

	static void receipt(String receipt) throws Exception {
		post("/test/receipt", receipt, null);
	}

	static void minClientVersion(String version) throws Exception {
		post("/test/min-client-version", version, null);
	}

	/** Posts a body; soapAction non-null sends it as a SOAP call. Returns the answer text. */
	static String post(String path, String body, String soapAction) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		if (soapAction != null) {
			c.setRequestProperty("SOAPAction", soapAction);
			c.setRequestProperty("Content-type", "text/xml");
		}
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(path, 200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			in.transferTo(b);
			return b.toString("UTF-8");
		}
	}
}
