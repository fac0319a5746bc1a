// Stand-in for the AR hosts adview.example (scenario document, data set, overlays, gallery images,
// video, link page) and stats.example (records each stats ping), test use only; served by StubServer
// on 127.0.0.1:80, reached through the hosts file stubs/server/hosts. Data: stubs/data/ar.properties.
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ArHosts {

	private static final Pattern STATS = Pattern.compile("/api/publisher/+stats/(\\d+)");
	private static final String LAST_MODIFIED = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC));

	private final Properties p;
	private final String base, adHost, statsHost;
	private final Map<String, byte[]> files = new HashMap<>();
	private final List<String> markerIds = new ArrayList<>();
	private final List<String> pings = new ArrayList<>();
	private int failNext;

	ArHosts(Properties p) throws IOException {
		this.p = p;
		base = get("baseUrl");
		adHost = base.replaceFirst("^https?://", "").replaceFirst("[:/].*$", "");
		statsHost = get("statsHost");
		StringBuilder doc = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><scenario><qualcommVersionNr>")
				.append(get("qualcommVersionNr")).append("</qualcommVersionNr><versionNr>").append(get("versionNr"))
				.append("</versionNr><name>").append(EpaperData.x(get("name"))).append("</name><xmllink>").append(base)
				.append("/media/dataset.xml</xmllink><datfile>").append(base).append("/media/dataset.dat</datfile>");
		StringBuilder dataset = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><QCARConfig><Tracking>");
		for (String id : get("markers").split(",")) {
			id = id.trim();
			markerIds.add(id);
			String pre = "marker." + id + ".";
			String name = get(pre + "name"), type = get(pre + "asset.type");
			String size = get(pre + "width") + " " + get(pre + "height");
			dataset.append("<ImageTarget name=\"").append(EpaperData.x(name)).append("\" size=\"").append(size).append("\"/>");
			files.put("/media/ov" + id + ".png", EpaperData.png(Integer.parseInt(get(pre + "width")), Integer.parseInt(get(pre + "height")),
					get(pre + "color")));
			doc.append("<marker><markerId>").append(id).append("</markerId><name>").append(EpaperData.x(name)).append("</name><xmlWidth>")
					.append(get(pre + "width")).append("</xmlWidth><xmlHeight>").append(get(pre + "height")).append("</xmlHeight><overlayimage>")
					.append(base).append("/media/ov").append(id).append(".png</overlayimage><asset><assetId>").append(id).append("0</assetId><type>")
					.append(type).append("</type><name>").append(EpaperData.x(get(pre + "asset.name"))).append("</name><link>");
			if (type.equals("video")) {
				doc.append(base).append("/media/clip").append(id).append(".mp4");
				files.put("/media/clip" + id + ".mp4", EpaperData.video(get(pre + "asset.name")));
			} else if (type.equals("link")) {
				doc.append(base).append("/web/").append(id).append(".html");
				files.put("/web/" + id + ".html", EpaperData.utf8(EpaperData.html(get(pre + "asset.name"), "<p>" + EpaperData.x(get(pre + "asset.text")) + "</p>")));
			} else if (type.equals("youtube")) {
				doc.append(EpaperData.x(get(pre + "asset.link")));
			}
			doc.append("</link><images>");
			int n = 0;
			for (String img : p.getProperty(pre + "asset.images", "").split("\\|")) {
				if (img.trim().isEmpty()) {
					continue;
				}
				String[] tc = img.trim().split(":");
				n++;
				doc.append("<item><imageId>").append(n).append("</imageId><name>").append(EpaperData.x(tc[0])).append("</name><sort>").append(n)
						.append("</sort><image>").append(base).append("/media/g").append(id).append('_').append(n).append(".png</image></item>");
				files.put("/media/g" + id + "_" + n + ".png", EpaperData.png(480, 360, tc[1]));
			}
			doc.append("</images></asset></marker>");
		}
		files.put("/api/newspaper/active", EpaperData.utf8(doc.append("</scenario>").toString()));
		files.put("/media/dataset.xml", EpaperData.utf8(dataset.append("</Tracking></QCARConfig>").toString()));
		// The .dat file is only stored by the app and checked for existence by the engine stand-in.
		files.put("/media/dataset.dat", EpaperData.utf8("QCAR dataset stand-in: " + String.join(",", markerIds) + "\n"));
	}

	private String get(String key) {
		String v = p.getProperty(key);
		if (v == null) {
			throw new IllegalArgumentException("missing AR data key " + key);
		}
		return v.trim();
	}

	synchronized void reset() {
		pings.clear();
		failNext = 0;
	}

	synchronized void failNext(int n) {
		failNext = n;
	}

	synchronized List<String> pings() {
		return new ArrayList<>(pings);
	}

	void handle(HttpExchange ex) throws IOException {
		String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase(Locale.US);
		String path = ex.getRequestURI().getPath();
		String method = ex.getRequestMethod();
		try {
			if (!method.equals("GET") && !method.equals("HEAD")) {
				StubServer.send(ex, 405, "text/plain", EpaperData.utf8("method not allowed\n"));
			} else if (host.equals(statsHost)) {
				Matcher m = STATS.matcher(path);
				if (m.matches() && markerIds.contains(m.group(1))) {
					Map<String, String> q = StubServer.query(ex.getRequestURI().getRawQuery());
					synchronized (this) {
						pings.add(m.group(1) + "\tos=" + q.get("os") + "\tdevice=" + q.get("device") + "\tdeviceId=" + q.get("deviceId"));
					}
					StubServer.send(ex, 200, "text/plain", EpaperData.utf8("recorded ping for marker " + m.group(1) + "\n"));
				} else {
					StubServer.send(ex, 404, "text/plain", EpaperData.utf8("no such marker: " + path + "\n"));
				}
			} else if (host.equals(adHost) && files.containsKey(path)) {
				boolean fail;
				synchronized (this) {
					fail = path.equals("/api/newspaper/active") && failNext > 0;
					if (fail) {
						failNext--;
					}
				}
				if (fail) {
					StubServer.send(ex, 503, "text/plain", EpaperData.utf8("scenario unavailable (test)\n"));
				} else {
					ex.getResponseHeaders().set("Last-Modified", LAST_MODIFIED);
					StubServer.send(ex, 200, path.equals("/api/newspaper/active") ? "text/xml; charset=utf-8" : StubServer.type(path), files.get(path));
				}
			} else {
				StubServer.send(ex, 404, "text/plain", EpaperData.utf8("not found: " + host + path + "\n"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			StubServer.send(ex, 500, "text/plain", EpaperData.utf8(e + "\n"));
		}
	}
}
