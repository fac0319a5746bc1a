/*
 * Runs one Downloader's download on its own thread; download then reports back through
 * onDownloadFinished, which frees its slot and starts queued work.
 */
package com.lornevik.framework.cachemanager;

/*---------------- DOWNLOAD RUNNABLE CLASS -------------------*/


final class DownloadRunnable implements Runnable {

	// downloader to be run
	private final Downloader downloader;
	final CacheManager manager;

	
	DownloadRunnable(CacheManager manager, Downloader downloader) {
		this.manager = manager;
		this.downloader = downloader;
	}


	@Override
	public final void run() {
		
		this.downloader.download();
		
	}

}
