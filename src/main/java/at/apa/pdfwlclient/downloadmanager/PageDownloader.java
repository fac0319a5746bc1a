/*
 * Downloads one page's zip into the cache directory, unzips it into the download directory, then
 * queues offline downloads and updates the issue's byte totals, reporting the outcome to the
 * DownloadManager. `run` and `cancel` can be called from different threads and share the `stopped`
 * flag and the `stream` under the object lock, so a cancel closes the stream and makes `run` skip
 * its remaining steps. Whatever happens, the finally block closes the stream and asks the manager
 * to retry the page if it still has no done file.
 */
package at.apa.pdfwlclient.downloadmanager;

import android.util.Log;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.model.Issue2;
import at.apa.pdfwlclient.model.Page;
import at.apa.pdfwlclient.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class PageDownloader implements DownloadTask {
	private DownloadManager manager;
	private Page page;
	private InputStream stream;
	private boolean priority;
	/**
	 * Written by both `run` and `cancel`; read and written only inside blocks synchronized on this
	 * task.
	 */
	private boolean stopped = false;

	public PageDownloader(DownloadManager manager, Page page, boolean priority) {
		this.manager = manager;
		this.page = page;
		this.priority = priority;
	}

	@Override
	public final long getId() {
		return page.getUniqueID();
	}

	@Override
	public final void run() {
		try {
			synchronized (this) {
				// Cleared at each start, so a cancel that arrived before this run began does not
				// stop it.
				this.stopped = false;
			}
			
			String pageZipUrl = this.page.getUrlOfPageZip();
			// With no URL, or with the done file already present, nothing is fetched, but
			// completion is still reported below and the finally block does not retry.
			if (pageZipUrl != null && pageZipUrl.length() > 0 && !this.page.hasDoneFile()) {
				this.stream = DownloadManager.openUrlStream(pageZipUrl);

				synchronized (this) {
					// `cancel` may have run while `openUrlStream` was blocking; returning here
					// still passes through the finally block.
					if (this.stopped) {
						return;
					}
				}

				// The cache file name is derived from the URL, so one URL always maps to the same
				// cache file.
				String filename = FileUtils.sha1Hex(pageZipUrl);
				File pageZipFile = new File(manager.getCacheDir(), filename);
				manager.copyPartStream(stream, pageZipFile, page);

				// Unzipping is skipped after a cancel, but the cached zip is deleted either way.
				synchronized (this) {
					if (!this.stopped) {
						FileUtils.unzipFile(pageZipFile, manager.getDownloadDirectory());
					}
				}
				pageZipFile.delete();

				synchronized (this) {
					if (this.stopped) {
						return;
					}
				}

				manager.enqueueOfflineDownloads(page);

				Issue2 issue = this.page.getSubIssue().getIssue();

				Log.i(APAWlApp.logTag,"Bytes Loaded:"+issue.getBytesLoaded()+"/"+ issue.getZipBytesTotal());
				manager.updateIssueTotals(issue);
			}
			
			// Priority pages report a finished page, the rest a finished part.
			if (this.priority) {
				manager.notifyPageCompleted(this.page);	
			}
			else
				manager.notifyPartCompleted(this.page);
		} catch (Throwable e) {
			manager.notifyError(e);			
		} finally {
			synchronized (this) {
				if (this.stream != null) {
					try {
						this.stream.close();
					} catch (Exception ex) {
						// closing failed, nothing left to do
					}
				}
				
 				// Any run that ends without a done file asks for a retry, whether it was
 				// cancelled, failed or skipped unzipping.
 				if (!this.page.hasDoneFile())
					manager.retryPartDownload(this.page, true, true);				
			}
		}		
	}

	@Override
	public final synchronized void cancel() {
		try {
			this.stopped = true;
			if (this.stream != null) {
				stream.close();
				this.stream = null;
			}
		} catch (IOException e) {
			Log.w(APAWlApp.logTag, "Stopping download failed", e);
		}
	}

	@Override
	public final String toString() {
		return "Page " + page.getNumber();
	}

	@Override
	public final long getIssueId() {
		return page.getSubIssue().getIssue().getId();
	}
}
