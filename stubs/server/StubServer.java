// Stand-in for the e-paper backend and the AR/stats hosts (test use only): one process, plain JDK
// com.sun.net.httpserver. 127.0.0.1:18080 serves the SOAP service (services/Services2), the files the
// app downloads and the /test/* control paths; 127.0.0.1:80 serves adview.example and stats.example
// (ArHosts). Data: stubs/data/*.properties.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class StubServer {

	private static final String ENV_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>";
	private static final String ENV_TAIL = "</soapenv:Body></soapenv:Envelope>";
	private static final DateTimeFormatter RFC1123 = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);

	private final EpaperData data;
	private final ArHosts ar;

	// state (guarded by this)
	private final Map<String, String> subscribers = new HashMap<>(); // aboNo -> password
	private final Map<String, String> boundUdid = new HashMap<>(); // aboNo -> udid
	private final Set<String> receipts = new HashSet<>();
	private final Set<String> entitled = new HashSet<>(); // udid + " " + issueId
	private final Set<String> purchased = new HashSet<>(); // udid + " " + issueId, bought with an accepted receipt
	private final Set<String> knownDevices = new HashSet<>();
	private final Map<String, String> pushTokens = new TreeMap<>(); // udid -> token and ranges
	private String minClientVersion;

	StubServer(EpaperData data, ArHosts ar) {
		this.data = data;
		this.ar = ar;
		this.minClientVersion = data.get("minClientVersion");
	}

	public static void main(String[] args) throws Exception {
		String dataDir = args.length > 0 ? args[0] : "stubs/data";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 18080;
		int arPort = args.length > 2 ? Integer.parseInt(args[2]) : 80;
		ArHosts ar = new ArHosts(load(dataDir + "/ar.properties"));
		StubServer s = new StubServer(new EpaperData(load(dataDir + "/epaper.properties")), ar);
		HttpServer main = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		main.createContext("/", s::handle);
		main.setExecutor(Executors.newFixedThreadPool(8));
		HttpServer arServer = HttpServer.create(new InetSocketAddress("127.0.0.1", arPort), 50);
		arServer.createContext("/", ar::handle);
		arServer.setExecutor(Executors.newFixedThreadPool(4));
		arServer.start();
		main.start();
		System.out.println("stub server: e-paper on 127.0.0.1:" + port + ", AR/stats hosts on 127.0.0.1:" + arPort);
	}

	static Properties load(String file) throws IOException {
		Properties p = new Properties();
		try (Reader r = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
			p.load(r);
		}
		return p;
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String method = ex.getRequestMethod();
		try {
			if (path.equals("/services/Services2") && method.equals("POST")) {
				soap(ex);
			} else if (path.startsWith("/test/")) {
				test(ex, path, method);
			} else if (method.equals("GET") || method.equals("HEAD")) {
				get(ex, path);
			} else {
				send(ex, 405, "text/plain", EpaperData.utf8("method not allowed\n"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", EpaperData.utf8(e + "\n"));
		}
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI() + " -> " + status);
		ex.getResponseHeaders().set("Content-Type", type);
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.getResponseHeaders().set("Content-length", String.valueOf(body.length));
			ex.sendResponseHeaders(status, -1);
		} else {
			ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			try (OutputStream o = ex.getResponseBody()) {
				o.write(body);
			}
		}
		ex.close();
	}

	static String type(String path) {
		if (path.endsWith(".zip")) return "application/zip";
		if (path.endsWith(".png")) return "image/png";
		if (path.endsWith(".mp4")) return "video/mp4";
		if (path.endsWith(".xml")) return "text/xml; charset=utf-8";
		if (path.endsWith(".dat")) return "application/octet-stream";
		return "text/html; charset=utf-8";
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				int eq = kv.indexOf('=');
				if (eq > 0) {
					q.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	private void get(HttpExchange ex, String path) throws IOException {
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		byte[] body = data.files.get(path);
		if (body != null) {
			Long issueId = data.owner.get(path);
			if (issueId != null && !isEntitled(q.get("udid"), issueId)) {
				send(ex, 403, "text/plain", EpaperData.utf8("udid " + q.get("udid") + " is not entitled to issue " + issueId + "\n"));
			} else {
				send(ex, 200, type(path), body);
			}
			return;
		}
		String page = path.equals("/") ? "website" : path.matches("/(promo|abo|help|update)/index\\.html") ? path.split("/")[1] : null;
		if (page == null) {
			send(ex, 404, "text/plain", EpaperData.utf8("not found: " + path + "\n"));
			return;
		}
		// A web page (shown in a WebView or browser): its title from the data, the query it was called with.
		StringBuilder b = new StringBuilder("<p>" + EpaperData.x(data.get("web." + page + ".text")) + "</p>");
		// The links the app acts on (shelf/ShelfWebViewClient, dialog/UrlOverrideClient): buy the query's issue,
		// log out a subscriber.
		String issueId = q.get("issueId"), app = data.get("appPrefix") + page + "?action=";
		String buy = issueId == null ? "" : "&productId=" + data.get("productId").replace("{issueId}", issueId) + "&issueId=" + issueId;
		for (String action : data.list("web." + page + ".links", ",")) {
			if (action.startsWith("buy") ? issueId != null : !q.getOrDefault("aboNo", "").isEmpty()) {
				b.append("<p><a href=\"").append(EpaperData.x(app + action + (action.startsWith("buy") ? buy : ""))).append("\">")
						.append(EpaperData.x(data.get("web.link." + action))).append("</a></p>");
			}
		}
		b.append("<dl>");
		for (Map.Entry<String, String> e : q.entrySet()) {
			b.append("<dt>").append(EpaperData.x(e.getKey())).append("</dt><dd>").append(EpaperData.x(e.getValue())).append("</dd>");
		}
		send(ex, 200, type(path), EpaperData.utf8(EpaperData.html(data.get("web." + page + ".title"), b.append("</dl>").toString())));
	}

	// ---------------------------------------------------------------- test control

	private void test(HttpExchange ex, String path, String method) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).replaceAll("[\r\n]+$", "");
		StringBuilder out = new StringBuilder();
		synchronized (this) {
			if (method.equals("POST") && path.equals("/test/subscriber")) {
				Map<String, String> f = query(body);
				if (f.get("aboNo") == null || f.get("password") == null) {
					send(ex, 400, "text/plain", EpaperData.utf8("form fields aboNo and password needed\n"));
					return;
				}
				subscribers.put(f.get("aboNo"), f.get("password"));
				boundUdid.remove(f.get("aboNo"));
			} else if (method.equals("POST") && path.equals("/test/receipt")) {
				receipts.add(body);
			} else if (method.equals("POST") && path.equals("/test/min-client-version")) {
				minClientVersion = body.trim();
			} else if (method.equals("POST") && path.equals("/test/reset")) {
				subscribers.clear();
				boundUdid.clear();
				receipts.clear();
				entitled.clear();
				purchased.clear();
				knownDevices.clear();
				pushTokens.clear();
				minClientVersion = data.get("minClientVersion");
				ar.reset();
			} else if (method.equals("POST") && path.equals("/test/ar-fail")) {
				ar.failNext(body.isEmpty() ? 1 : Integer.parseInt(body.trim()));
			} else if (method.equals("GET") && path.equals("/test/push-tokens")) {
				for (Map.Entry<String, String> e : pushTokens.entrySet()) {
					out.append(e.getKey()).append('\t').append(e.getValue()).append('\n');
				}
			} else if (method.equals("GET") && path.equals("/test/stats")) {
				for (String s : ar.pings()) {
					out.append(s).append('\n');
				}
			} else {
				send(ex, 404, "text/plain", EpaperData.utf8("no such test path: " + method + " " + path + "\n"));
				return;
			}
		}
		send(ex, 200, "text/plain; charset=utf-8", EpaperData.utf8(method.equals("GET") ? out.toString() : "ok\n"));
	}

	private synchronized boolean isEntitled(String udid, long issueId) {
		return udid != null && entitled.contains(udid + " " + issueId);
	}

	// ---------------------------------------------------------------- SOAP

	private void soap(HttpExchange ex) throws Exception {
		String action = String.valueOf(ex.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
		String op = action.substring(action.indexOf('#') + 1);
		byte[] raw = ex.getRequestBody().readAllBytes();
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(raw));
		Element opEl = null;
		NodeList bodies = doc.getElementsByTagNameNS("*", "Body");
		if (bodies.getLength() > 0) {
			for (Node n = bodies.item(0).getFirstChild(); n != null && opEl == null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					opEl = (Element) n;
				}
			}
		}
		if (opEl == null || !op.equals(opEl.getLocalName())) {
			send(ex, 500, "text/xml; charset=utf-8", EpaperData.utf8(ENV_HEAD + "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>SOAPAction "
					+ EpaperData.x(action) + " does not match the body</faultstring></soapenv:Fault>" + ENV_TAIL));
			return;
		}
		Map<String, String> v = new HashMap<>();
		NodeList all = opEl.getElementsByTagNameNS("*", "*");
		for (int k = 0; k < all.getLength(); k++) {
			v.putIfAbsent(all.item(k).getLocalName(), all.item(k).getTextContent().trim());
		}
		String answer;
		synchronized (this) {
			// updatePushToken sends no clientVersion: the gate applies to the requests that carry one.
			if (v.containsKey("clientVersion") && compareVersions(v.get("clientVersion"), minClientVersion) < 0) {
				answer = "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>ClientVersionExpiredException</faultstring><detail>"
						+ "<ns:ClientVersionExpiredException xmlns:ns=\"http://pdfwlserver.apa.at\"><clientUpdateUrl>" + data.base
						+ "/update/index.html</clientUpdateUrl><clientVersionExpiredMessage>" + EpaperData.x(data.get("clientVersionExpiredMessage"))
						+ "</clientVersionExpiredMessage><message>client version " + EpaperData.x(v.getOrDefault("clientVersion", ""))
						+ " is below " + EpaperData.x(minClientVersion) + "</message></ns:ClientVersionExpiredException></detail></soapenv:Fault>";
			} else if (op.equals("getDeviceId")) {
				answer = response(op, getDeviceId(v));
			} else if (op.equals("init")) {
				answer = response(op, init(v));
			} else if (op.equals("issueDetails")) {
				answer = issueDetails(v);
			} else if (op.equals("availableMutationsInPeriod")) {
				answer = response(op, mutations(v));
			} else if (op.equals("availableRegions")) {
				StringBuilder b = new StringBuilder();
				for (Map.Entry<String, String> r : data.regions.entrySet()) {
					b.append("<ns:return><name>").append(EpaperData.x(r.getValue())).append("</name><shortcut>").append(r.getKey())
							.append("</shortcut></ns:return>");
				}
				answer = "<ns:availableRegionsResponse xmlns:ns=\"http://pdfwlserver.apa.at\">" + b + "</ns:availableRegionsResponse>";
			} else if (op.equals("updatePushToken")) {
				pushTokens.put(v.getOrDefault("udid", ""), v.getOrDefault("pushToken", "") + "\t" + v.get("sendPushNotificationsImmediately")
						+ "\t" + v.get("from") + "\t" + v.get("to"));
				answer = "<ns:updatePushTokenResponse xmlns:ns=\"http://pdfwlserver.apa.at\"/>";
			} else {
				answer = "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>unknown operation " + EpaperData.x(op)
						+ "</faultstring></soapenv:Fault>";
			}
		}
		send(ex, 200, "text/xml; charset=utf-8", EpaperData.utf8(ENV_HEAD + answer + ENV_TAIL));
	}

	private static String response(String op, String content) {
		return "<ns:" + op + "Response xmlns:ns=\"http://pdfwlserver.apa.at\"><ns:return>" + content + "</ns:return></ns:" + op + "Response>";
	}

	/** Dotted versions compared part by part, numerically where both parts are numbers. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int k = 0; k < Math.max(x.length, y.length); k++) {
			String p = k < x.length ? x[k] : "0", q = k < y.length ? y[k] : "0";
			int c = p.matches("\\d+") && q.matches("\\d+") ? Long.compare(Long.parseLong(p), Long.parseLong(q)) : p.compareTo(q);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	static String md5(String s) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte d : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			b.append(String.format("%02x", d));
		}
		return b.toString();
	}

	private String getDeviceId(Map<String, String> v) throws Exception {
		String udid = v.getOrDefault("udid", "");
		// Same udid, same id; a device without udid gets a fresh one.
		String id = md5("device:" + (udid.isEmpty() ? "new-" + System.nanoTime() : udid)).toUpperCase(Locale.US);
		boolean isNew = knownDevices.add(id);
		return "<deviceId>" + id + "</deviceId><isNewDevice>" + isNew + "</isNewDevice><isNewId>" + !id.equals(udid) + "</isNewId>";
	}

	private String init(Map<String, String> v) {
		EpaperData.Issue newest = data.newest();
		StringBuilder b = new StringBuilder();
		b.append("<currentAppKey>").append(EpaperData.x(v.getOrDefault("appKey", ""))).append("</currentAppKey><admin>false</admin>");
		b.append("<startScreenDuration>").append(data.get("startScreenDuration")).append("</startScreenDuration>");
		b.append("<furtherStartScreenDuration>").append(data.get("furtherStartScreenDuration")).append("</furtherStartScreenDuration>");
		b.append("<startScreenHtmlLandscapeUrl>").append(data.base).append("/startscreen/landscape.zip</startScreenHtmlLandscapeUrl>");
		b.append("<startScreenHtmlPortraitUrl>").append(data.base).append("/startscreen/portrait.zip</startScreenHtmlPortraitUrl>");
		b.append("<lastIssueId>").append(newest.id).append("</lastIssueId>");
		b.append("<aboMd5Salt>").append(EpaperData.x(data.get("salt"))).append("</aboMd5Salt>");
		if (isEntitled(v.get("udid"), newest.id)) {
			b.append("<issue><id>").append(newest.id).append("</id></issue>");
		}
		return b.toString();
	}

	private String issueDetails(Map<String, String> v) throws Exception {
		String udid = v.getOrDefault("udid", "");
		EpaperData.Issue i = data.issueById.get(Long.parseLong(v.getOrDefault("issueId", "0")));
		if (i == null) {
			return "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>unknown issue " + EpaperData.x(v.get("issueId"))
					+ "</faultstring></soapenv:Fault>";
		}
		String receipt = v.getOrDefault("paymentReceipt", "");
		String aboNo = v.getOrDefault("aboNo", "");
		String password = subscribers.get(aboNo);
		// a udid that bought the issue with an accepted receipt keeps it
		boolean authorized = purchased.contains(udid + " " + i.id);
		if (!receipt.isEmpty()) {
			authorized = receipts.contains(receipt);
			if (authorized) {
				purchased.add(udid + " " + i.id);
			}
		} else if (password != null && md5(data.get("salt").replace("{password}", password)).equals(v.get("aboPwd"))) {
			String bound = boundUdid.get(aboNo);
			if (bound != null && !bound.equals(udid) && !"true".equals(v.get("aboConfirmed"))) {
				return "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>ReloginException</faultstring><detail>"
						+ "<ns:ReloginException xmlns:ns=\"http://pdfwlserver.apa.at\"><message>" + EpaperData.x(data.get("reloginMessage"))
						+ "</message></ns:ReloginException></detail></soapenv:Fault>";
			}
			boundUdid.put(aboNo, udid);
			authorized = true;
		}
		String date = RFC1123.format(i.date().atStartOfDay(ZoneOffset.UTC));
		StringBuilder b = new StringBuilder("<authorized>").append(authorized).append("</authorized>");
		if (!authorized) {
			b.append("<aboLoginErrorMessage>").append(EpaperData.x(data.get("aboLoginErrorMessage"))).append("</aboLoginErrorMessage>");
			b.append("<id>").append(i.id).append("</id><date>").append(date).append("</date><mutation>").append(i.mutation).append("</mutation>");
			return response("issueDetails", b.toString());
		}
		entitled.add(udid + " " + i.id);
		b.append("<id>").append(i.id).append("</id><date>").append(date).append("</date><directory>").append(data.dir(i)).append("</directory>");
		b.append("<issueZipUrl>").append(data.base).append("/zip/issue_").append(i.id).append(".zip?udid=")
				.append(URLEncoder.encode(udid, StandardCharsets.UTF_8)).append("</issueZipUrl>");
		b.append("<bytesOfIssueZip>").append(i.zip.length).append("</bytesOfIssueZip><bytesOfAllZips>").append(i.allZips).append("</bytesOfAllZips>");
		b.append("<mutation>").append(i.mutation).append("</mutation><mutationName>").append(EpaperData.x(i.name)).append("</mutationName>");
		b.append("<numberOfPages>").append(i.pages.size()).append("</numberOfPages>");
		b.append("<urlOfFirstPageThumbnail>").append(data.base).append("/thumb/").append(i.id).append(".png</urlOfFirstPageThumbnail>");
		b.append("<urlOfBanderole>").append(data.base).append("/banderole/").append(i.id).append(".png</urlOfBanderole>");
		return response("issueDetails", b.toString());
	}

	private String mutations(Map<String, String> v) {
		LocalDate from = LocalDate.parse(v.getOrDefault("localFromDate", ""));
		LocalDate to = LocalDate.parse(v.getOrDefault("localToDate", ""));
		String region = v.getOrDefault("region", "");
		String udid = v.getOrDefault("udid", "");
		// one results block per date, newest date first, data order within a date
		Map<LocalDate, List<EpaperData.Issue>> byDate = new TreeMap<>((a, c) -> c.compareTo(a));
		for (EpaperData.Issue i : data.issues) {
			LocalDate d = i.date();
			if (i.parent == null && !d.isBefore(from) && !d.isAfter(to) && (region.isEmpty() || region.equals(i.mutation))) {
				byDate.computeIfAbsent(d, k -> new ArrayList<>()).add(i);
			}
		}
		StringBuilder b = new StringBuilder("<currentAppKey>").append(EpaperData.x(v.getOrDefault("appKey", ""))).append("</currentAppKey>");
		for (Map.Entry<LocalDate, List<EpaperData.Issue>> e : byDate.entrySet()) {
			b.append("<results>");
			for (EpaperData.Issue i : e.getValue()) {
				b.append("<availableMutations>").append(mutation(i, udid));
				for (EpaperData.Issue s : i.subs) {
					b.append("<subMutations>").append(mutation(s, udid)).append("</subMutations>");
				}
				b.append("</availableMutations>");
			}
			b.append("<currentDate>").append(e.getKey()).append("</currentDate></results>");
		}
		return b.toString();
	}

	private String mutation(EpaperData.Issue i, String udid) {
		return "<issueId>" + i.id + "</issueId><name>" + EpaperData.x(i.name) + "</name><shortcut>" + i.mutation + "</shortcut><type>"
				+ i.type + "</type><mutationAvailable>true</mutationAvailable><alreadyPurchased>" + isEntitled(udid, i.id)
				+ "</alreadyPurchased><bytesOfAllZips>" + i.allZips + "</bytesOfAllZips><firstPageThumbnailUrl>" + data.base + "/thumb/"
				+ i.id + ".png</firstPageThumbnailUrl><banderoleUrl>" + data.base + "/banderole/" + i.id + ".png</banderoleUrl>";
	}
}
