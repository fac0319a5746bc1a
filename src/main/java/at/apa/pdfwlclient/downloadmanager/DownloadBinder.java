/*
 * Hands the running DownloadManager to bound clients: onBind returns this binder, and getService
 * returns the manager.
 */
package at.apa.pdfwlclient.downloadmanager;

import android.os.Binder;

/**
 * Download manager service binder
 *
 */
public final class DownloadBinder extends Binder {
	final DownloadManager manager;
	public DownloadBinder(final DownloadManager downloadManager) {
		this.manager = downloadManager;
	}
	public final DownloadManager getService() {
		return manager;
	}
}
