package com.lornevik.framework.cachemanager;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

/**
 * One request for one URL. It is answered either straight from the cache file or through the
 * CacheManager queues.
 */
public final class Downloader {
	
	private DownloadListener listener;
	private String url;
	private HashMap callbackData;
	private RefreshInterval refreshInterval;
	private DownloadPriority priority;
	
	private boolean headOnly = false;
	
// METHODS START

	public Downloader(DownloadListener listener, String url, RefreshInterval refreshInterval, DownloadPriority priority, HashMap callbackData) {
		this.listener        = listener;
		this.url             = url;
		this.callbackData    = callbackData;
		this.refreshInterval = refreshInterval;
		this.priority        = priority;
	}
	
	
	public final void loadOrDownload() {
		
		boolean download = this.isStale();
		
		// Without a connection, the cached file is used if one exists.
		if (!CacheManager.getInstance().isConnectionAvailable()) {
			download = false;
		}
		
		// if a cached file exists and the refresh interval is not ALWAYS, only check the server's modification date
		if (this.refreshInterval!=RefreshInterval.ALWAYS && new File(CacheManager.getInstance().getCachePath(url)).exists()) {
			// An existing file only needs a HEAD request to compare modification dates, unless the
			// interval is ALWAYS.
			this.headOnly = true;
		}
		
		// use the CacheManager to throttle the downloads (if there is a connection)
		if (download) {
			// register with downloadCache, if connection available.
			CacheManager.getInstance().register(this);
		}
		else {
			// A stale or missing file with no connection still registers, so the request waits in
			// a queue until the connection returns.
			if (CacheManager.getInstance().isDownloading(this.url)) {
				CacheManager.getInstance().register(this);
			}
			else { if (!new File(CacheManager.getInstance().getCachePath(url)).exists()) {
					CacheManager.getInstance().register(this);
				}
				else {
					// load file from cache directly
					try {
						if (this.listener!=null) {
							// This read runs on the caller's thread.
							byte[] data = this.readCache();
							if (data!=null && data.length>0) {
								this.listener.cacheManagerDownloaderFinished(data, this.callbackData);
							}
							else {
								this.listener.cacheManagerDownloaderFinishedWithError(this.callbackData, DownloadError.DEFAULT);
							}
						}
					}
					catch (OutOfMemoryError e) {
						this.listener.cacheManagerDownloaderFinishedWithError(this.callbackData, DownloadError.OUT_OF_MEMORY);
					}
				}
			}
		}
	}
	
	
	/**
	 * ALWAYS is always stale. A missing, empty or unopenable file is deleted and counts as stale.
	 * Otherwise, for DAILY, a file is stale if it was last modified more than 3.6E06 * 24 =
	 * 86,400,000 ms ago.
	 */
	private boolean isStale() {
		
		// always stale if refresh interval is ALWAYS
		if (this.refreshInterval==RefreshInterval.ALWAYS) {
			return true;
		}
		
		else {
			String filename = CacheManager.getInstance().getCachePath(url);
			File   f        = new File(filename);
		
		
			// if cache file is empty or unreadable then delete file
			FileInputStream fis = null;
			try {
				if(f.exists()){
					fis = new FileInputStream(f);
					// A zero-byte file is treated like a missing one.
					if (fis.available()<=0) {
						f.delete();
						return true;
					}
				}
				else {
					return true;
				}
			}
			catch (Exception e) {
				f.delete();
				return true;
			}
			finally {
				try {
					if (fis!=null) {
						fis.close();
					}
				}
				catch (IOException e) {}
			}
	
	
			return f.lastModified() < System.currentTimeMillis() - 3.6E06 * this.refreshInterval.getHours();
		}
	}
	
	
	/**
	 * The file size is not known in advance, so the file is read into a chain of 1000-byte chunks
	 * and then copied into one array. Returns null for a missing or empty file, a read error or
	 * lack of memory.
	 */
	private byte[] readCache() {
		FileInputStream fis = null;
		String filePath = CacheManager.getInstance().getCachePath(this.url);
		byte[] result = null;

		try {
			fis = new FileInputStream(filePath);
		}
		catch (FileNotFoundException e2) {
			return result;
		}
		
		try {
			DataChunk firstPart = null;
			DataChunk currentPart = null;
			
			while (true) {
				DataChunk newPart = new DataChunk(this, fis);
				// A read of -1 (end of stream) or 0 ends the chain.
				if (newPart.length>0) {
					if (currentPart!=null) {
						currentPart.next = newPart;
					}
					else {
						firstPart = newPart;
					}
					currentPart = newPart;
				}				
				if (newPart.length>0) {
					continue;
				}
				else {
					break;
				}
			}
			
			// now copy the non-continuous array into one big array
			if (firstPart!=null) {
				int resultSize = 0;
				currentPart = firstPart;
				while (currentPart!=null) {
					resultSize += currentPart.length;
					currentPart = currentPart.next;
				}
					
				if (resultSize>0) {
					result = new byte[resultSize];
					int pos = 0;
					currentPart = firstPart;
					while (currentPart!=null) {
						System.arraycopy(currentPart.data, 0, result, pos, currentPart.length);
						// help gc
						currentPart.data = null;
						pos += currentPart.length;
						currentPart.length = 0;
						// jump to next and help gc
						DataChunk oldPart = currentPart;
						currentPart = oldPart.next;
						oldPart.next = null;
					}
				}
			}
		}
		catch (OutOfMemoryError e) {
			// no error as result is initialized with null
		}
		catch (Exception e) {
			// no error as result is initialized with null
		}
		finally {
			try {
				fis.close();
			}
			catch (IOException e) {}
		}
		
		return result;
	}
	
	// getters
	public final DownloadPriority getPriority() {
		return this.priority;
	}
	
	public final String getUrl() {
		return this.url;
	}
	
	
	protected final void deliverCache() {
		if (this.listener!=null) {
			// read cached file
			byte[] data = this.readCache();
			if (data!=null && data.length>0) {
				this.listener.cacheManagerDownloaderFinished(data, this.callbackData);
			}
			else {
				this.listener.cacheManagerDownloaderFinishedWithError(this.callbackData, DownloadError.DEFAULT);
			}
		}
	}
	
	/**
	 * Runs on the download thread. The finally block always reports to the manager, which delivers
	 * the cache file to every downloader pending for this URL.
	 */
	protected final void download() {
		
		try {
			URL urlinstance;
			
	  	// deliver from cache if it is not stale
	  	
	  	if (!this.isStale()) {
				if (this.listener==null) {
					return; 
		  	}
	  	
	  	byte[] data = this.readCache();
	  	if (data!=null && data.length>0) {
	  		this.listener.cacheManagerDownloaderFinished(data, this.callbackData);
	  	}
	  	else {
		this.listener.cacheManagerDownloaderFinishedWithError(this.callbackData, DownloadError.DEFAULT);
	  	}
	  	
	  	CacheManager.getInstance().cancel(this);
	  	return;
	  }
	  
	  
			// open URL connection
			urlinstance = new URL(this.url);

			HttpURLConnection connection = (HttpURLConnection) urlinstance.openConnection();
			
			// if HEAD only then check if document is newer than cache, only works for http/https
			if (this.headOnly) {
				// HEAD is used only when a cached file already exists.
				connection.setRequestMethod("HEAD");
			}
			else {
				connection.setRequestMethod("GET");
			}
			
			// Each timeout is 10 seconds.
			int readTimeout    = 10000; // milliseconds
			int connectTimeout = 10000; // milliseconds
			connection.setReadTimeout(readTimeout);
			connection.setConnectTimeout(connectTimeout);
			connection.connect();
			
			if (this.headOnly) {
				// get last date modified and compare
				long lastModified = connection.getLastModified();
				
				// get file modified
				File f = new File(CacheManager.getInstance().getCachePath(this.url));
				
				connection.disconnect();
				
				// cache is up to date
				if (f.exists() && lastModified!=0 && f.lastModified()>lastModified) {
					return;
				}
				
				// redo as not up to date
				this.headOnly = false;
				download();
				return;
			}
			else {
				// read the contents and buffer it
				File newCacheFile = new File(CacheManager.getInstance().getCachePath(this.url));
				// create cache file
				newCacheFile.createNewFile();
				FileOutputStream outputSteam = new FileOutputStream(newCacheFile);
				InputStream inputStream  = new BufferedInputStream(connection.getInputStream());
				// -1 when the server sends no Content-Length; the value is passed to the listener
				// unchanged.
				int fileLength = connection.getContentLength();
				byte data[] = new byte[1024];
				int total = 0;
				int count;
				while ((count = inputStream.read(data)) > 0) {
					// write data into stream (within chunks of length read)
					outputSteam.write(data, 0, count);
					total += count;
					// notify listener
					if (listener!=null) {
						listener.cacheManagerDownloaderReceivedData(total, fileLength, this.callbackData);
					}
				}
				// cleanup
				outputSteam.close();
				connection.disconnect();
			}
			return;
			
		}
		
		catch ( MalformedURLException e ) {
			// The file is deleted so the next isStale sees no file.
			File f = new File(CacheManager.getInstance().getCachePath(this.url));
			f.delete();
			// debug
			Log.e("CacheManager", "malformed URL: "+this.url);
			if (this.listener!=null) {
				this.listener.cacheManagerDownloaderFinishedWithError(this.callbackData, DownloadError.DEFAULT);
			}
			e.printStackTrace();
			return;
		}
		
		catch ( IOException e ) {
			// cleanup if failed
			File f = new File(CacheManager.getInstance().getCachePath(this.url));
			// A partly written file is deleted so it is never served as a cache file.
			f.delete();
			if (listener!=null) {
				this.listener.cacheManagerDownloaderFinishedWithError(this.callbackData, DownloadError.DEFAULT);
			}
			// debug
			Log.e("CacheManager", "IOException for URL: "+this.url);
			e.printStackTrace();
			return;
		}
		
		
		finally {
			CacheManager.getInstance().onDownloadFinished(this);
		}
	}
	

}
