/*
 * Static helpers for files and streams: extracting zip archives into a directory, copying and
 * reading streams and files, downloading a URL into memory and writing a buffer to disk. Cache
 * file names come from hashing strings to hex with SHA-1, and md5Hex gives an MD5 hex string.
 * purgeDocuments ties the database and the disk together: it loads all issues, deletes page files
 * that belong only to the purged issues, removes download subdirectories left without page XML
 * files, and then resets the purged issues in the database. Toasts are posted to the main looper,
 * and favorites are sorted with the shared comparator from ComparatorHolder.
 */
package at.apa.pdfwlclient.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.db.DatabaseHelper;
import at.apa.pdfwlclient.model.Issue2;
import at.apa.pdfwlclient.model.Page;
import at.apa.pdfwlclient.model.SubIssue;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {
	private static final String tag = FileUtils.class.getName();

	/**
	 * Reads entries in stream order and writes each one under dest; the input stream is consumed
	 * and then closed through the ZipInputStream in the finally block.
	 */
	private static void unzipStream(final InputStream is, final File dest)
			throws IOException {
		ZipInputStream zis = null;
		FileOutputStream fos = null;
		try {
			zis = new ZipInputStream(new BufferedInputStream(is));
			final String destPath = dest.getCanonicalPath();
			// The trailing separator stops a sibling such as /data/x2 from passing as being inside
			// /data/x.
			final String destPrefix = destPath.endsWith(File.separator) ? destPath
					: destPath + File.separator;
			for (ZipEntry ze; (ze = zis.getNextEntry()) != null;) {
				final File file = new File(dest, ze.getName());
				final String filePath = file.getCanonicalPath();
				// An entry whose canonical path lies outside dest stops extraction with an
				// IOException; for dest /data/x, entry ../y resolves to /data/y, which lacks the
				// prefix /data/x/. Files written for earlier entries remain.
				if (!filePath.equals(destPath)
						&& !filePath.startsWith(destPrefix))
					throw new IOException("Zip entry outside target directory: "
							+ ze.getName());
				if (ze.isDirectory())
					file.mkdirs();
				else {
					// Archives may list a file before its directory entry, so parent directories
					// are created for every file.
					file.getParentFile().mkdirs();
					final int BUFFER = 2048;
					final byte data[] = new byte[BUFFER];
					fos = new FileOutputStream(file);
					BufferedOutputStream out = new BufferedOutputStream(fos,
							data.length);
					int count;
					while ((count = zis.read(data, 0, data.length)) > 0)
						out.write(data, 0, count);
					out.flush();
					// Closing the buffered stream also closes this entry's fos; the variable keeps
					// pointing at the last one for the finally block.
					out.close();
				}

			}
		} finally {
			if (zis != null) {
				zis.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
	}

	/**
	 * Extract all entries of the zip file <code>zipFile</code> into directory
	 * <code>dest</code>. Subdirectories of the archive are created as needed.
	 */
	public static void unzipFile(final File zipFile, final File dest)
			throws IOException {
		final InputStream is = new FileInputStream(zipFile);
		unzipStream(is, dest);
	}

	/**
	 * Copy data from one stream to another.
	 */
	public static void copyStream(final InputStream input,
			final OutputStream output) throws IOException {
		int n;
		byte[] buffer = new byte[1024 * 4];
		// Reads until end of stream; neither stream is flushed or closed, which is left to the
		// caller.
		while ((n = input.read(buffer)) != -1)
			output.write(buffer, 0, n);
	}

	/**
	 * Return file name for thumbnail image. Return null if the name cannot be
	 * computed.
	 */
	public static File getThumbnailFile(final String thumbnailXmlFileName) {
		try {
			final String documentsUrl = thumbnailXmlFileName;
			// The cache name is the 40-character SHA-1 hex of the given string, so the same input
			// always maps to the same file.
			final String sha1Name = sha1Hex(documentsUrl);
			final File sha1File = new File(APAWlApp.getDefaultCacheDirectory(),
					sha1Name);
			return sha1File;
		} catch (Exception e) {
			// Any failure, including a missing SHA1 provider, is logged and reported as null.
			Log.e(APAWlApp.logTag, "accessThumbnail failed", e);
			return null;
		}
	}

	/**
	 * Return true if date parameter is same day as now.
	 */
	public static boolean isSameDay(Date date) {
		final Calendar today = Calendar.getInstance();
		today.setTime(new Date());
		final Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Fields are read in the default time zone, so same day follows the device's local
		// calendar.
		return c.get(Calendar.YEAR) == today.get(Calendar.YEAR)
				&& c.get(Calendar.MONTH) == today.get(Calendar.MONTH)
				&& c.get(Calendar.DAY_OF_MONTH) == today
						.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Depth-first, because a non-empty directory cannot be deleted; failed deletions are ignored.
	 */
	public static void deleteRecursively(File directory) {
		final File files[] = directory.listFiles();
		// listFiles returns null for a plain file or an I/O error; the final delete still runs, so
		// a plain file argument is simply deleted.
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory())
					deleteRecursively(f);
				else if (f.isFile())
					f.delete();
			}
		}
		directory.delete();
	}

	public static String sha1Hex(final String text)
			throws NoSuchAlgorithmException {
		java.security.MessageDigest d = java.security.MessageDigest
				.getInstance("SHA1");
		// The digest covers the string returned by Base64Encoder.encode, in the platform default
		// charset, not the raw text.
		byte[] buf = Base64Encoder.encode(text).getBytes();
		d.update(buf);
		byte[] cryptograph = d.digest();
		String result = "";
		// Adding 0x100 forces three hex digits and substring(1) drops the leading 1, which keeps
		// leading zeros: byte 0x0a becomes 0x10a, then "10a", then "0a".
		for (int i = 0; i < cryptograph.length; ++i)
			result += Integer.toString((cryptograph[i] & 0xff) + 0x100, 16)
					.substring(1);
		return result;
	}

	public static final String md5Hex(final String in) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(in.getBytes());
			byte[] md5Array = digest.digest();
			StringBuffer md5 = new StringBuffer();
			for (int i = 0; i < md5Array.length; ++i) {
				String out = Integer.toHexString((int) md5Array[i] & 0xFF);
				// Pads single-digit values, so 0x05 gives "5" and then "05"; a successful result
				// has 32 characters.
				while (out.length() < 2) {
					out = "0" + out;
				}
				md5.append(out);
			}
			return md5.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only when MD5 is unavailable; an empty string is returned instead of throwing.
		return "";
	}

	/**
	 * Run recursive delete of issue page content and database ids.
	 */
	public static void deleteDocuments(final SQLiteDatabase db,
			final List<Issue2> issues) {

		List<Long> purgeIds = new ArrayList<Long>();
		for (Issue2 i : issues) {
			purgeIds.add(i.getId());
		}

		purgeDocuments(db, purgeIds);

	}

	/**
	 * Run recursive delete of issue page content and database ids.
	 */
	public static void purgeDocuments(final SQLiteDatabase db,
			final List<Long> purgeIds) {

		// Every stored issue starts in keepIssue; purged ids are moved out into deleteIssue, so
		// what is left describes the surviving issues.
		List<Issue2> releaseList = DatabaseHelper.getIssues(db);

		Map<Long, Issue2> keepIssue = new HashMap<Long, Issue2>();
		for (Issue2 i : releaseList)
			keepIssue.put(i.getId(), i);

		List<Issue2> deleteIssue = new ArrayList<Issue2>();
		for (Long id : purgeIds) {
			// Any running download of the issue is cancelled before its files are touched.
			if (APAWlApp.getDownloadManager() != null)
				APAWlApp.getDownloadManager().cancelIssueDownload(id);

			deleteIssue.add(keepIssue.get(id));
			keepIssue.remove(id);
		}

		List<Page> deletePage = new ArrayList<Page>();
		for (Issue2 i : deleteIssue)
			for (SubIssue s : i.getSections())
				for (Page page : s.getAttachments())
					deletePage.add(page);

		// Unique ids from surviving issues, so the loop below can test whether a page is still
		// referenced.
		List<Long> keepPageId = new ArrayList<Long>();
		for (Issue2 i : keepIssue.values())
			for (SubIssue s : i.getSections())
				for (Page page : s.getAttachments())
					keepPageId.add(page.getUniqueID());

		// only remove files of pages not shared with a remaining issue
		for (Page page : deletePage) {
			if (!keepPageId.contains(page.getUniqueID()))
				page.deleteFiles();
		}

		// Second pass over the disk: a download subdirectory with no file named page*xml is
		// removed with all its contents, whichever issue it belonged to.
		File[] dirs = APAWlApp.getDownloadDirectory().listFiles(
				new DirectoryFilter());
		for (File dir : dirs) {
			File[] pageXmlFiles = dir.listFiles(new PrefixSuffixFilter("page", "xml"));
			boolean del = (pageXmlFiles == null || pageXmlFiles.length <= 0);

			if (del)
				deleteRecursively(dir);
		}

		// Database rows are reset only after the files are handled; the id is passed as a decimal
		// string.
		for (Issue2 d : deleteIssue) {
			DatabaseHelper.resetIssueById(db, Long.toString(d.getId()));
		}
	}

	public static final InputStream toUtf8Stream(final String s) {
		InputStream result = null;
		try {
			result = new ByteArrayInputStream(s.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String readText(InputStream inputStream) throws IOException {
		// A null stream gives an empty string; otherwise the stream is decoded as UTF-8 and closed
		// in finally, even when reading fails.
		if (inputStream != null) {
			Writer writer = new StringWriter();

			char[] buffer = new char[1024];
			try {
				Reader reader = new BufferedReader(new InputStreamReader(
						inputStream, "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				inputStream.close();
			}
			return writer.toString();
		} else {
			return "";
		}
	}

	public static void showToast(final Context context, final String text) {
		final int duration = Toast.LENGTH_LONG;
		// callers may run on threads without a Looper (GCM service), so the toast is made on the main thread
		new Handler(Looper.getMainLooper()).post(new ShowToastRunnable(context, text, duration));
	}

	public static String readFileText(String filename) throws IOException {
		StringBuffer sb = new StringBuffer(1000);
		// FileReader decodes with the platform default charset, unlike readText, which uses UTF-8.
		BufferedReader reader = new BufferedReader(new FileReader(filename));
		char[] chars = new char[1024];
		int numRead = 0;
		while ((numRead = reader.read(chars)) != -1) {
			sb.append(chars, 0, numRead);
		}
		reader.close();
		return sb.toString();

	}

	public static ByteBuffer downloadToBuffer(String httpLocation)
			throws IOException {
		URL url = new URL(httpLocation);
		URLConnection urlConn = url.openConnection();

		InputStream inStream = urlConn.getInputStream();

		// Content-Length is -1 when the server omits it; the size only sets the starting capacity,
		// and the buffer still grows as needed.
		int fileSize = urlConn.getContentLength();
		ByteArrayOutputStream byteOut;
		if (fileSize != -1) {
			byteOut = new ByteArrayOutputStream(fileSize);
		} else {
			byteOut = new ByteArrayOutputStream(16384);
		}
		byte[] buffer = new byte[512];
		int len = 0;

		while ((len = inStream.read(buffer)) != -1)
			byteOut.write(buffer, 0, len);

		inStream.close();
		byteOut.close();

		// The wrapped buffer has position 0 and limit equal to the bytes received, ready to pass
		// to writeToFile.
		return ByteBuffer.wrap(byteOut.toByteArray());
	}

	/**
	 * Write ByteBuffer to file directly. The file is always overwritten; the
	 * append flag is not used.
	 */
	public static void writeToFile(ByteBuffer content, File file, boolean append)
			throws IOException {
		// The write starts at the buffer's position and advances it, so a caller reusing the
		// buffer must rewind it first.
		FileChannel fc = new FileOutputStream(file, false).getChannel();
		fc.write(content);
		fc.close();
	}

	/**
	 * Sort favorites by unique id descending, then by issue id ascending.
	 */
	public static ArrayList sortEntries(ArrayList list) {
		// Sorts in place and returns the same list; a non-numeric id in any Favorite raises
		// NumberFormatException from the comparator.
		Collections.sort(list, ComparatorHolder.comparator);
		return list;
	}
}
