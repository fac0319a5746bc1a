// Stand-in for the e-paper backend (test use only): builds the files the app downloads (issue, page,
// add-on and start-screen ZIPs, images, live content, full-screen and popover ads) from
// stubs/data/epaper.properties.
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

final class EpaperData {

	static final class Issue {
		long id;
		int ageDays;
		String mutation, name, type, color;
		Issue parent;
		final List<Issue> subs = new ArrayList<>();
		final List<Page> pages = new ArrayList<>();
		byte[] zip;
		long allZips;

		LocalDate date() {
			return LocalDate.now(ZoneOffset.UTC).minusDays(ageDays);
		}
	}

	static final class Page {
		long id;
		Issue issue;
		byte[] zip;
	}

	static final class Addon {
		String name, type;
		Issue issue;
		byte[] bytes;
	}

	final Properties p;
	final String base;
	final List<Issue> issues = new ArrayList<>();
	final Map<Long, Issue> issueById = new HashMap<>();
	final Map<String, Addon> addons = new LinkedHashMap<>();
	final Map<String, String> regions = new LinkedHashMap<>();
	/** Files served by GET: path -> bytes. */
	final Map<String, byte[]> files = new HashMap<>();
	/** Paths only served to a udid entitled to this issue. */
	final Map<String, Long> owner = new HashMap<>();
	private final int pageW, pageH;

	EpaperData(Properties p) throws IOException {
		this.p = p;
		base = get("baseUrl");
		pageW = Integer.parseInt(get("pageWidth"));
		pageH = Integer.parseInt(get("pageHeight"));
		for (String r : list("regions", ",")) {
			regions.put(r, get("region." + r));
		}
		for (String s : list("issues", ",")) {
			Issue i = new Issue();
			i.id = Long.parseLong(s);
			i.ageDays = Integer.parseInt(get("issue." + s + ".ageDays"));
			i.mutation = get("issue." + s + ".mutation");
			i.name = get("issue." + s + ".name");
			i.type = get("issue." + s + ".type");
			i.color = get("issue." + s + ".color");
			issues.add(i);
			issueById.put(i.id, i);
		}
		for (Issue i : issues) {
			String parent = p.getProperty("issue." + i.id + ".parent");
			if (parent != null) {
				i.parent = issueById.get(Long.parseLong(parent));
				i.parent.subs.add(i);
			}
			for (String s : list("issue." + i.id + ".pages", ",")) {
				Page pg = new Page();
				pg.id = Long.parseLong(s);
				pg.issue = i;
				i.pages.add(pg);
			}
		}
		for (Issue i : issues) {
			for (Page pg : i.pages) {
				for (String b : list("page." + pg.id + ".blocks", ";")) {
					claimAddon(b.split(" ")[1], i);
				}
				for (String n : list("page." + pg.id + ".news", ",")) {
					for (String a : list("page." + pg.id + ".news." + n + ".addons", ",")) {
						claimAddon(a, i);
					}
				}
			}
		}
		for (Addon a : addons.values()) {
			buildAddon(a);
		}
		for (Issue i : issues) {
			buildIssue(i);
		}
		buildStartScreens();
		buildAd();
		buildLiveContent();
	}

	String get(String key) {
		String v = p.getProperty(key);
		if (v == null) {
			throw new IllegalArgumentException("missing data key " + key);
		}
		return v.trim();
	}

	List<String> list(String key, String sep) {
		String v = p.getProperty(key, "").trim();
		List<String> out = new ArrayList<>();
		for (String s : v.split(sep)) {
			if (!s.trim().isEmpty()) {
				out.add(s.trim());
			}
		}
		return out;
	}

	/** Newest top-level issue (smallest ageDays, first in data order). */
	Issue newest() {
		Issue n = null;
		for (Issue i : issues) {
			if (i.parent == null && (n == null || i.ageDays < n.ageDays)) {
				n = i;
			}
		}
		return n;
	}

	String dir(Issue i) {
		return String.valueOf(i.id);
	}

	private void claimAddon(String name, Issue i) {
		if (name.matches("\\d+") || addons.containsKey(name)) {
			return;
		}
		Addon a = new Addon();
		a.name = name;
		a.type = get("addon." + name + ".type");
		a.issue = i;
		addons.put(name, a);
	}

	// ---------------------------------------------------------------- add-ons

	private void buildAddon(Addon a) throws IOException {
		String d = dir(a.issue) + "/" + a.name + "/";
		if (a.type.equals("slideshow")) {
			Map<String, byte[]> z = new LinkedHashMap<>();
			StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel>");
			int n = 0;
			for (String img : list("addon." + a.name + ".images", "\\|")) {
				String[] tc = img.split(":");
				n++;
				rss.append("<item><title>").append(x(tc[0])).append("</title><enclosure url=\"").append(a.name).append('/')
						.append(n).append(".png\" type=\"image/png\"/></item>");
				z.put(d + n + ".png", png(400, 300, tc[1]));
			}
			rss.append("</channel></rss>");
			z.put(d + "gallery.rss", utf8(rss.toString()));
			z.put(d + "gallery.done", new byte[0]);
			a.bytes = zip(z);
			serve("/zip/addon_" + a.name + ".zip", a.bytes, a.issue);
		} else if (a.type.equals("link")) {
			Map<String, byte[]> z = new LinkedHashMap<>();
			z.put(d + "index.html", utf8(html(get("addon." + a.name + ".title"), "<p>" + x(get("addon." + a.name + ".body")) + "</p>")));
			z.put(d + "link.done", new byte[0]);
			a.bytes = zip(z);
			serve("/zip/addon_" + a.name + ".zip", a.bytes, a.issue);
		} else if (a.type.equals("video")) {
			// the player streams the address without udid: served to anyone
			a.bytes = video(get("addon." + a.name + ".title"));
			files.put("/media/" + a.name + ".mp4", a.bytes);
		} else if (!a.type.equals("fslink")) {
			throw new IllegalArgumentException("unknown add-on type " + a.type);
		}
	}

	private String addonXml(String name) {
		Addon a = addons.get(name);
		StringBuilder b = new StringBuilder("<ADDON type=\"").append(a.type).append('"');
		boolean offline = Boolean.parseBoolean(p.getProperty("addon." + name + ".offline", "false"));
		if (a.type.equals("slideshow")) {
			b.append(" filename=\"").append(name).append("/gallery.rss\" url=\"").append(base).append("/zip/addon_").append(name)
					.append(".zip?udid={UDID}\" offline=\"").append(offline).append("\" bytesOfAddon=\"").append(a.bytes.length)
					.append("\" doneFile=\"").append(name).append("/gallery.done\"");
		} else if (a.type.equals("link")) {
			b.append(" filename=\"").append(name).append("/index.html\" url=\"").append(base).append("/zip/addon_").append(name)
					.append(".zip?udid={UDID}\" offline=\"").append(offline).append("\" bytesOfAddon=\"").append(a.bytes.length)
					.append("\" doneFile=\"").append(name).append("/link.done\"");
		} else if (a.type.equals("video")) {
			b.append(" filename=\"").append(base).append("/media/").append(name).append(".mp4\" url=\"").append(base)
					.append("/media/").append(name).append(".mp4?udid={UDID}\" offline=\"").append(offline).append("\" bytesOfAddon=\"").append(a.bytes.length)
					.append("\" doneFile=\"\"");
		} else {
			b.append(" filename=\"").append(base).append("/ad/ad.xml\" url=\"\" offline=\"false\" bytesOfAddon=\"0\" doneFile=\"\"");
		}
		return b.append("/>").toString();
	}

	// ---------------------------------------------------------------- pages and issues

	private void buildIssue(Issue i) throws IOException {
		String d = dir(i) + "/";
		long pagesTotal = 0;
		StringBuilder pagesXml = new StringBuilder();
		int number = 0;
		for (Page pg : i.pages) {
			number++;
			String pre = "page." + pg.id + ".";
			String name = "page_" + pg.id;
			String color = get(pre + "color");
			Map<String, byte[]> z = new LinkedHashMap<>();
			z.put(d + name + ".xml", utf8(pageXml(pg, z, d)));
			z.put(d + name + ".png", png(pageW, pageH, color));
			z.put(d + name + "_t.png", png(pageW / 5, pageH / 5, color));
			z.put(d + name + ".zip.done", new byte[0]);
			pg.zip = zip(z);
			serve("/zip/" + name + ".zip", pg.zip, i);
			pagesTotal += pg.zip.length;
			pagesXml.append("<PAGE id=\"").append(pg.id).append("\" number=\"").append(number).append("\" chapter=\"")
					.append(x(get(pre + "chapter"))).append("\" width=\"").append(pageW).append("\" height=\"").append(pageH)
					.append("\" thumbnail=\"").append(name).append("_t.png\" pdf=\"").append(name).append(".png\" pageXml=\"")
					.append(name).append(".xml\" bytesOfPageZip=\"").append(pg.zip.length).append("\" urlOfPageZip=\"").append(base)
					.append("/zip/").append(name).append(".zip?udid={UDID}\" isAdPage=\"false\"/>");
		}
		// ISSUE@bytesOfAllZips counts the issue ZIP itself, so rebuild until the size is stable.
		long guess = pagesTotal;
		for (int round = 0; ; round++) {
			Map<String, byte[]> z = new LinkedHashMap<>();
			String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ISSUES><ISSUE id=\"" + i.id + "\" directory=\"" + dir(i)
					+ "\" bytesOfAllZips=\"" + guess + "\">" + pagesXml + "</ISSUE></ISSUES>";
			z.put(d + "issue_" + i.id + "_IMAGE.xml", utf8(xml));
			for (Page pg : i.pages) {
				z.put(d + "page_" + pg.id + "_t.png", png(pageW / 5, pageH / 5, get("page." + pg.id + ".color")));
			}
			i.zip = zip(z);
			if (i.zip.length + pagesTotal == guess) {
				break;
			}
			if (round > 20) {
				throw new IllegalStateException("issue ZIP size of " + i.id + " does not settle");
			}
			guess = i.zip.length + pagesTotal;
		}
		i.allZips = guess;
		serve("/zip/issue_" + i.id + ".zip", i.zip, i);
		String first = "page." + i.pages.get(0).id + ".color";
		files.put("/thumb/" + i.id + ".png", png(pageW / 5, pageH / 5, get(first)));
		files.put("/banderole/" + i.id + ".png", png(pageW / 2, pageH / 20, i.color));
	}

	private String pageXml(Page pg, Map<String, byte[]> z, String d) throws IOException {
		String pre = "page." + pg.id + ".";
		// a page's popover ad: its text as a page the stand-in serves
		String popover = p.getProperty(pre + "popover") == null ? "" : base + "/popover/" + pg.id + ".html";
		if (!popover.isEmpty()) {
			files.put("/popover/" + pg.id + ".html", utf8(html(get("ad.title"), "<p>" + x(get(pre + "popover")) + "</p>")));
		}
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><PAGE popover=\"" + popover + "\">");
		for (String n : list(pre + "news", ",")) {
			String np = pre + "news." + n + ".";
			String file = "page_" + pg.id + "_n" + n;
			String title = get(np + "title"), lead = get(np + "lead"), body = get(np + "body");
			b.append("<NEWSITEM id=\"").append(newsId(pg, n)).append("\" title=\"").append(x(title)).append("\" html=\"")
					.append(file).append(".html\" text=\"").append(file).append(".txt\" sidebar=\"").append(file)
					.append("_side.png\"><LEAD>").append(x(lead)).append("</LEAD>");
			for (String a : list(np + "addons", ",")) {
				b.append(addonXml(a));
			}
			b.append("</NEWSITEM>");
			z.put(d + file + ".html", utf8(html(title, "<p><b>" + x(lead) + "</b></p><p>" + x(body) + "</p><img src=\"" + file
					+ "_side.png\"/>")));
			z.put(d + file + ".txt", utf8(title + "\n" + lead + "\n" + body + "\n"));
			z.put(d + file + "_side.png", png(120, 90, get(pre + "color")));
		}
		List<String> blocks = list(pre + "blocks", ";");
		for (int k = 0; k < blocks.size(); k++) {
			String[] t = blocks.get(k).split(" ");
			float y1 = (float) k / blocks.size(), y2 = (float) (k + 1) / blocks.size();
			b.append("<BLOCK type=\"").append(t[0]).append("\" coords=\"")
					.append(String.format(Locale.US, "0.05,%.3f,0.95,%.3f,0.95,%.3f,0.05,%.3f", y1, y1, y2, y2))
					.append("\" firstBlock=\"").append(k == 0).append('"');
			if (t[1].matches("\\d+")) {
				b.append(" assignedNewsItem=\"").append(newsId(pg, t[1])).append("\"/>");
			} else {
				b.append('>').append(addonXml(t[1])).append("</BLOCK>");
			}
		}
		return b.append("</PAGE>").toString();
	}

	private static String newsId(Page pg, String n) {
		return "n" + pg.id + "_" + n;
	}

	// ---------------------------------------------------------------- other files

	private void buildStartScreens() throws IOException {
		for (String o : new String[] { "landscape", "portrait" }) {
			String up = o.toUpperCase(Locale.US);
			Map<String, byte[]> z = new LinkedHashMap<>();
			z.put(up + ".html", utf8(html(get("startscreen.title"), "<img src=\"" + o + ".png\"/>")));
			z.put(o + ".png", o.equals("portrait") ? png(pageW, pageH, get("startscreen.color"))
					: png(pageH, pageW, get("startscreen.color")));
			files.put("/startscreen/" + o + ".zip", zip(z));
		}
	}

	private void buildAd() throws IOException {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><fullscreenPages>");
		for (String device : new String[] { "iPad", "iPhone" }) {
			b.append("<fullscreenPage deviceType=\"").append(device).append("\"><portrait useForLandscape=\"YES\"><url>").append(base)
					.append("/ad/index.html</url><closeImage x=\"10\" y=\"10\" width=\"44\" height=\"44\">").append(base)
					.append("/ad/close.png</closeImage></portrait></fullscreenPage>");
		}
		files.put("/ad/ad.xml", utf8(b.append("</fullscreenPages>").toString()));
		files.put("/ad/index.html", utf8(html(get("ad.title"), "<p>" + x(get("ad.body")) + "</p>")));
		files.put("/ad/close.png", png(44, 44, get("ad.closeColor")));
	}

	private void buildLiveContent() {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><live_content>");
		String today = LocalDate.now(ZoneOffset.UTC).toString();
		for (String c : list("live.channels", ",")) {
			String pre = "live." + c + ".";
			b.append("<channel><description>").append(x(get(pre + "description"))).append("</description><font_color>")
					.append(get(pre + "fontColor")).append("</font_color><font_type>").append(get(pre + "fontType"))
					.append("</font_type><font_size>").append(get(pre + "fontSize")).append("</font_size><background_color_low>")
					.append(get(pre + "colorLow")).append("</background_color_low><background_color_high>").append(get(pre + "colorHigh"))
					.append("</background_color_high><loc>").append(base).append("/live/").append(c).append(".html</loc><lastmod>")
					.append(today).append("</lastmod></channel>");
			files.put("/live/" + c + ".html", utf8(html(get(pre + "description"), "<p>" + x(get(pre + "body")) + "</p>")));
		}
		files.put("/live_content.xml", utf8(b.append("</live_content>").toString()));
	}

	private void serve(String path, byte[] bytes, Issue i) {
		files.put(path, bytes);
		owner.put(path, i.id);
	}

	// ---------------------------------------------------------------- helpers

	static String x(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + x(title) + "</title></head><body><h1>" + x(title)
				+ "</h1>" + body + "</body></html>";
	}

	private static final Map<String, byte[]> PNGS = new HashMap<>();

	/** A solid-colour PNG (colour RRGGBB). */
	static synchronized byte[] png(int w, int h, String rgb) throws IOException {
		String key = w + "x" + h + "#" + rgb;
		byte[] cached = PNGS.get(key);
		if (cached == null) {
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			int[] row = new int[w];
			Arrays.fill(row, Integer.parseInt(rgb, 16));
			for (int y = 0; y < h; y++) {
				img.setRGB(0, y, w, 1, row, 0, w);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			cached = out.toByteArray();
			PNGS.put(key, cached);
		}
		return cached;
	}

	/** An MP4 container header (ftyp box) followed by a free box with the title: not a playable stream. */
	static byte[] video(String title) {
		byte[] t = utf8(title);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] ftyp = { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1' };
		out.write(ftyp, 0, ftyp.length);
		int size = 8 + t.length;
		out.write(new byte[] { (byte) (size >>> 24), (byte) (size >>> 16), (byte) (size >>> 8), (byte) size, 'f', 'r', 'e', 'e' }, 0, 8);
		out.write(t, 0, t.length);
		return out.toByteArray();
	}

	private static final LocalDateTime ZIP_TIME = LocalDateTime.of(2020, 1, 1, 0, 0);

	/** Deterministic ZIP: entries in the given order, fixed times; XML entries stored, the rest deflated. */
	static byte[] zip(Map<String, byte[]> entries) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ZipOutputStream zos = new ZipOutputStream(bos)) {
			for (Map.Entry<String, byte[]> e : entries.entrySet()) {
				ZipEntry ze = new ZipEntry(e.getKey());
				ze.setTimeLocal(ZIP_TIME);
				if (e.getKey().endsWith(".xml")) {
					CRC32 crc = new CRC32();
					crc.update(e.getValue());
					ze.setMethod(ZipEntry.STORED);
					ze.setSize(e.getValue().length);
					ze.setCrc(crc.getValue());
				}
				zos.putNextEntry(ze);
				zos.write(e.getValue());
				zos.closeEntry();
			}
		}
		return bos.toByteArray();
	}
}
