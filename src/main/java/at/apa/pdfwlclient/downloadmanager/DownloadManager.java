/*
 * Android service that owns the download queue and its background worker thread, fetches add-ons
 * and start screens directly, and reports to two sets of DownloadObserver. Clients bind through
 * DownloadBinder and hand it issues and pages. It turns them into IssueDownloadTask or
 * PageDownloader tasks on the DownloadQueue, whose worker runs them; IssueDownloadTask streams
 * through copyIssueStream and reports through the notify methods. The observers set receives
 * completion, progress, issue progress and errors, while the listeners set receives only
 * onPartFailed. Loaded sizes and completion flags are derived from done files on disk and written
 * to the database through DatabaseHelper.
 */
package at.apa.pdfwlclient.downloadmanager;

import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.util.Log;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.db.DatabaseHelper;
import at.apa.pdfwlclient.model.MediaDownload;
import at.apa.pdfwlclient.model.Issue2;
import at.apa.pdfwlclient.model.PageGroup;
import at.apa.pdfwlclient.model.Page;
import at.apa.pdfwlclient.model.PageRegion;
import at.apa.pdfwlclient.model.SubIssue;
import at.apa.pdfwlclient.model.ValuePair;
import at.apa.pdfwlclient.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Main entry point for all downloads
 */
public class DownloadManager extends Service {

	private String logTag = DownloadManager.class.getName();
	/** Local binder instance */
	private final IBinder binder = new DownloadBinder(this);
	private SQLiteDatabase db;

	/** Retry counts with Page identities as keys */
	private HashMap retryCounts = new HashMap();

	/** Observers notified of progress, completion and errors */
	public Set observers = new HashSet();

	/**
	 * Listeners waiting on single pages; only notifyListenersPartFailed calls them, and
	 * clearObservers empties them along with the observers.
	 */
	public Set listeners = new HashSet();

	private File downloadDirectory;
	private File cacheDirectory;

	/** Queue of pending download requests */
	private DownloadQueue queue;


	/**
	 * Prepare the download queue worker thread
	 */
	public DownloadManager() {
		downloadDirectory = APAWlApp.getDownloadDirectory();
		cacheDirectory = APAWlApp.getCacheDirectory();

		// The queue is created and its worker started at minimum priority as soon as the service
		// object is constructed, before any command or bind.
		queue = new DownloadQueue(this);
		// start the download thread
		final Thread thread = new Thread(queue, "DownloadWorkerThread");
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();

		db = APAWlApp.getDatabase();
	}


	/**
	 * Download the add-ons of all regions and news items of a page
	 */
	public final void enqueueOfflineDownloads(final Page part) {

		// the result is not used, offline download is always allowed here
		APAWlApp.isFeatureEnabled();

		Log.i(APAWlApp.logTag, "Offline download for current network type activated:" + true);

		// Add-ons download synchronously on the calling thread, one after another; a failing
		// add-on is logged and the loop continues.
		for (final PageRegion region : (Vector<PageRegion>) part.getBlocks()) {
			downloadAddOns(region.getLinks(), true);
		}

		// news items download
		for (final PageGroup group : (Vector<PageGroup>) part.getNewsItems()) {
			downloadAddOns(group.getImages(), true);
		}
	}


	/**
	 * Recomputes progress from disk state: bytes loaded start at the issue zip size and add the
	 * page zip size of each page with a done file, and the issue is complete only if every page
	 * has one. Example: zip 1000, one done page of 200 and one pending page of 300 give 1200 bytes
	 * loaded and complete false. The method is synchronized on the manager, so concurrent callers
	 * never interleave their totals and database writes.
	 */
	public final synchronized void updateIssueTotals(final Issue2 issue) {
		long bytesLoaded = issue.getZipBytes();
		boolean complete = true;
		for (final Iterator iterator = issue.getSections().iterator(); iterator.hasNext();) {
			for (final Iterator iterator2 = ((SubIssue) iterator.next()).getAttachments().iterator(); iterator2.hasNext();) {
				final Page page = (Page) iterator2.next();
				if (!page.hasDoneFile()) {
					complete = false;
				} else {
					bytesLoaded += page.getBytesOfPageZip();
				}
			}
		}
		issue.setBytesLoaded(bytesLoaded);
		issue.setComplete(complete);
		DatabaseHelper.updateIssueProgress(db, issue);
	}


	/**
	 * isAllowed gates every add-on, and only add-ons marked offline are fetched.
	 */
	private void downloadAddOns(final Vector addOns, final boolean isAllowed) {
		for (final MediaDownload addOn : (Vector<MediaDownload>) addOns) {
			if (addOn.isOffline() && isAllowed) {
				try {
					this.downloadAddOn(addOn);
				} catch (final Exception e) {
					Log.w(APAWlApp.logTag, "Downloading AddOn failed", e);
				}
			}
		}
	}


	public final void queueIssueDownload(final Issue2 issue) {
		// Skips the request when a task for this issue is already queued or running. Otherwise a
		// partly loaded issue is queued at the front, and one whose loaded bytes already reach its
		// zip size only triggers an issue progress notification.
		if (!queue.hasPendingWork() || !queue.hasTaskForIssue(issue.getId())) {
			if (issue.getZipBytes() > issue.getBytesLoaded()) {
				final IssueDownloadTask downloadTask = new IssueDownloadTask(issue);
				queue.enqueueTask(downloadTask, true);
			} else {
				notifyIssueProgress(issue);
			}
		}
	}


	/**
	 * Unlike updateIssueTotals, adds every page's zip size whether or not it is done, giving the
	 * full expected size. Example: zip 1000 plus pages of 200 and 300 gives 1500.
	 */
	public static void computeIssueSize(final Issue2 issue) {
		final Vector<SubIssue> sections = issue.getSections();
		long total = issue.getZipBytes();
		for (final SubIssue section : sections) {
			for (final Page page : (Vector<Page>) section.getAttachments()) {
				total += page.getBytesOfPageZip();
			}
		}
		issue.setZipBytesTotal(total);
	}


	public final void queueSubIssues(final Vector sections, final boolean removeOthers) {

		final ArrayList<Page> parts = new ArrayList<Page>();

		try {
			if (sections == null) {
				Log.e(logTag, "No SubIssues found");
			} else {
				for (final SubIssue subIssue : ((Vector<SubIssue>)sections)) {
					subIssue.createDirectory();

					if (subIssue.getAttachments() != null) {
						parts.addAll(subIssue.getAttachments());
					}
				}
			}
		} catch (final Exception ee) {
			// failures while collecting sections are ignored, the parts found so far are still queued
		}

		final ArrayList<DownloadTask> downloads = new ArrayList<DownloadTask>();

		// The issue is taken from the first page, so all sections are expected to belong to one
		// issue. Only pages without a done file are queued, as one batch moved to the front, and
		// totals are recomputed right after; null or empty sections queue nothing.
		if (parts.size() > 0) {
			final Issue2 issue = parts.get(0).getSubIssue().getIssue();
			for (final Page part : parts) {
				if (!part.hasDoneFile()) {
					downloads.add(new PageDownloader(this, part, true));
				}
			}
			queue.enqueueTasks(downloads, true);
			updateIssueTotals(issue);
		}
	}


	/**
	 * Retry loading a part some limited number of times
	 */
	public final void retryPartDownload(final Page part, final boolean removeOthers, final boolean retryOnFailure) {

		// With retryOnFailure each call adds one to the stored count: the first failure stores 1,
		// and the fourth stores 4, which stops requeuing. Without it the count stays 0, and the
		// page is always requeued or reported complete.
		int retryCount = 0;
		if (retryOnFailure) {
			retryCount += 1;
			if (retryCounts.get(part.getUniqueID()) != null) {
				retryCount += (Integer) retryCounts.get(part.getUniqueID());
			}
			retryCounts.put(part.getUniqueID(), retryCount);
		}

		if (!retryOnFailure || (retryOnFailure && retryCount <= 3)) {
			if (!part.hasDoneFile()) {
				final PageDownloader downloadTask = new PageDownloader(this, part, true);
				queue.enqueueTask(downloadTask, true);
			} else {
				updateIssueTotals(part.getSubIssue().getIssue());
				// it is already loaded, so notify observers that it is ready
				notifyPartCompleted(part);
			}
		}
		// Every later failing call reports the failure again, because the stored count only grows.
		if (retryCount > 3) {
			// the page failed for good: the waiting views stop waiting
			notifyListenersPartFailed(part);
		}
	}


	/**
	 * Slideshow and link add-ons, matched ignoring case, are downloaded to a cache file, unzipped
	 * into the download directory and skipped when their done file exists. Video add-ons, matched
	 * exactly as "video", are stored as they are in their video cache file.
	 */
	public final void downloadAddOn(final MediaDownload addOn) throws IOException, NoSuchAlgorithmException {
		final String type = addOn.getType();
		if (type.equalsIgnoreCase("slideshow") || type.equalsIgnoreCase("link")) {
			final String doneFilePath = addOn.resolvePath(addOn.getDoneFile());
			if (!new File(doneFilePath).exists()) {
				// only download if not already present
				final String urlString = addOn.getUrl();
				final File cacheFile = cacheFileFor(urlString);
				final InputStream inputStream = openUrlStream(urlString);
				copyStream(inputStream, cacheFile);
				FileUtils.unzipFile(cacheFile, downloadDirectory);
				cacheFile.delete();
			}
		}
		if (type.equals("video")) {
			final File videoFile = addOn.getVideoCacheFile();
			// A video file of any other length is downloaded again, overwriting the file.
			if (videoFile.exists() && videoFile.length() == addOn.getBytesOfAddon()) {
				// skip if present in valid size
			} else {
				final InputStream inputStream = DownloadManager.openUrlStream(addOn.getUrl());
				copyStream(inputStream, videoFile);
			}
		}
	}

	public final void downloadStartScreen(final ValuePair url) throws IOException, NoSuchAlgorithmException {
		final File screenStoreLandscape = new File(this.downloadDirectory, "startscreen/landscape");
		final File screenStorePortrait = new File(this.downloadDirectory, "startscreen/portrait");
		final File cacheLandscape = cacheFileFor(url.key);
		final File cachePortrait = cacheFileFor(url.value);
		// Both archives are downloaded before the old startscreen directory is deleted, so a
		// failed download leaves the previous screens in place. url.key holds the landscape
		// archive and url.value the portrait one.
		copyStream(openUrlStream(url.key), cacheLandscape);
		copyStream(openUrlStream(url.value), cachePortrait);

		FileUtils.deleteRecursively(new File(downloadDirectory, "startscreen"));
		FileUtils.unzipFile(cacheLandscape, screenStoreLandscape);
		FileUtils.unzipFile(cachePortrait, screenStorePortrait);

		cacheLandscape.delete();
		cachePortrait.delete();
	}


	/**
	 * Cancel all pending downloads
	 */
	public final void stopAllDownloads() {
		queue.cancelAll();
	}


	public final void cancelIssueDownload(final long issue) {
		queue.cancelIssue(issue);
	}


	public final void registerObserver(final DownloadObserver observer) {
		synchronized (observers) {
			observers.add(observer);
		}
	}


	public final void registerListener(final DownloadObserver observer) {
		synchronized (listeners) {
			listeners.add(observer);
		}
	}


	/**
	 * Empties both sets, unlike unregisterObservers, which keeps the listeners.
	 */
	public final void clearObservers() {
		synchronized (observers) {
			observers.clear();
		}
		clearListeners();
	}


	/**
	 * Clears the observers that a viewer's onResume registers; the page views' download listeners
	 * stay.
	 */
	public final void unregisterObservers() {
		synchronized (observers) {
			observers.clear();
		}
	}


	public final void unregisterListener(final DownloadObserver observer) {
		synchronized (listeners) {
			listeners.remove(observer);
		}
	}


	private void clearListeners() {
		synchronized (listeners) {
			listeners.clear();
		}
	}


	/**
	 * Notify registered observers that a download has completed
	 */
	public final void notifyPartCompleted(final Page part) {
		// Callbacks run synchronously on the notifying thread while the set's lock is held, so
		// registering or unregistering from another thread waits until they return.
		synchronized (observers) {
			final Iterator it = observers.iterator();
			while (it.hasNext()) {
				((DownloadObserver) it.next()).onPartCompleted(part);
			}
		}
	}


	/**
	 * If a part cannot be loaded properly we must make sure to notify any listeners that might be waiting
	 */
	public final void notifyListenersPartFailed(final Page part) {
		synchronized (listeners) {
			final Iterator it = listeners.iterator();
			while (it.hasNext()) {
				((DownloadObserver) it.next()).onPartFailed(part);
			}
		}
	}

	/**
	 * A priority page has arrived: observers get the progress, and waiting page views refresh
	 * through onPartFailed.
	 */
	public final void notifyPageCompleted(final Page part) {
		notifyPartCompleted(part);
		notifyListenersPartFailed(part);
	}

	public final void notifyIssueProgress(final Issue2 issue) {
		synchronized (observers) {
			final Iterator it = observers.iterator();
			while (it.hasNext()) {
				((DownloadObserver) it.next()).onIssueProgress(issue.getId());
			}
		}
	}

	public final void notifyError(final Throwable ex) {
		synchronized (observers) {
			final Iterator it = observers.iterator();
			while (it.hasNext()) {
				((DownloadObserver) it.next()).onError(ex);
			}
		}
	}


	private void notifyPartProgress(final Page part) {
		synchronized (observers) {
			final Iterator it = observers.iterator();
			while (it.hasNext()) {
				((DownloadObserver) it.next()).onPartProgress(part);
			}
		}
	}

	/**
	 * Simple utility method to open a connection to an URL and get the input stream for it
	 */
	public static InputStream openUrlStream(final String urlString) throws IOException {
		final URL url = new URL(urlString);
		final URLConnection urlConnection = url.openConnection();
		return urlConnection.getInputStream();
	}


	/**
	 * Both streams are closed even when reading or writing fails; the file may then hold a partial
	 * copy.
	 */
	private static void copyStream(final InputStream inputStream, final File file) throws IOException {
		final FileOutputStream outputStream = new FileOutputStream(file);
		try {
			final byte[] buf = new byte[4096];
			int len;
			while ((len = inputStream.read(buf)) != -1) {
				outputStream.write(buf, 0, len);
			}
		} finally {
			outputStream.close();
			inputStream.close();
		}
	}


	public final void copyPartStream(final InputStream inputStream, final File file, final Page part) throws IOException {
		int numBytesCopied = 0;
		final FileOutputStream outputStream = new FileOutputStream(file);
		try {
			final byte[] buf = new byte[4096];
			int len;
			while ((len = inputStream.read(buf)) != -1) {
				// numBytesCopied counts read calls, not bytes: with the 4096-byte buffer, progress
				// goes out at most every 25 reads, about 100 KB.
				numBytesCopied++;
				outputStream.write(buf, 0, len);
				// The bytes are added to both the page and its issue, so issue progress rises
				// while pages load.
				part.setBytesLoaded(part.getBytesLoaded() + len);
				part.getSubIssue().getIssue().setBytesLoaded(part.getSubIssue().getIssue().getBytesLoaded() + len);
				// only dispatch progress notifications every few steps
				if (numBytesCopied % 25 == 0) {
					notifyPartProgress(part);
				}
			}
		} finally {
			outputStream.close();
			inputStream.close();
			// make sure part progress is always notified
			notifyPartProgress(part);
		}
	}

	public final void copyIssueStream(final InputStream inStream, final File file, final Issue2 issue) throws IOException {
		final FileOutputStream outputStream = new FileOutputStream(file);
		// A placeholder Page on a new SubIssue of the issue carries the progress callback, because
		// observers only take a Page.
		final SubIssue subIssue = new SubIssue(issue);
		final Page dummy = new Page(subIssue);

		try {
			final byte[] buf = new byte[4096];
			int len;
			long loaded = 0;
			while ((len = inStream.read(buf)) != -1) {
				outputStream.write(buf, 0, len);
				loaded += len;
				// The issue's loaded bytes count from zero for this stream and are set, not added.
				// Progress goes out on every read.
				issue.setBytesLoaded(loaded);
				notifyPartProgress(dummy);
			}
		} finally {
			outputStream.close();
			inStream.close();
			// make sure part progress is always notified
			notifyPartProgress(dummy);
		}
	}

	public final File cacheFileFor(final String url) throws NoSuchAlgorithmException {
		// The file name is derived from the URL by FileUtils.sha1Hex, so equal URLs share a cache
		// file.
		return new File(cacheDirectory, FileUtils.sha1Hex(url));
	}

	public final File getDownloadDirectory() {
		return downloadDirectory;
	}

	public final DownloadQueue getQueue() {
		return queue;
	}

	public final SQLiteDatabase getDatabase() {
		return db;
	}


	@Override
	public int onStartCommand(final Intent intent, final int intFlags, final int intStartId) {
		// START_STICKY asks the system to recreate the service if its process is killed.
		return Service.START_STICKY;
	}


	@Override
	public IBinder onBind(final Intent intent) {
		return binder;
	}

	public final boolean hasActiveDownloads() {
		return queue.hasPendingWork();
	}

	@Override
	public void onDestroy() {
		// Only queued tasks are cancelled; cancelAll leaves a running task alone.
		queue.cancelAll();
		super.onDestroy();
	}
}
