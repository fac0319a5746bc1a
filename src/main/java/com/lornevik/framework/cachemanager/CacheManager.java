package com.lornevik.framework.cachemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Properties;

/*
 * Main class
 * 	- downloads files and caches them in the app's files directory; a cached file is
 * 	  downloaded again when it is older than its refresh interval
 * 	- allows simultaneous downloads of files
 * 		-> simple check if a download is already running to ensure that file is only downloaded once
 * 	  IMMEDIATE priority downloads will be executed in up to downloadLimit simultaneous downloads.
 *    QUEUE priority downloads only start while fewer than downloadLimit * queueFactor downloads are running.
 * 	- local file name is the MD5 hash of the URL
 * 	- main function is 'download(...)'
 */
public class CacheManager extends BroadcastReceiver {
	
	/**
	 * Single shared instance. getInstance builds one without a context if init was not called
	 * first; init replaces such an instance and does nothing once one with a context exists.
	 */
	private static CacheManager 	instance;
	
	private Context         		context;
	private NetworkInfo				networkInfo;
	
	/**
	 * Downloaders waiting for a free slot. The immediate list is always drained before the queued
	 * one.
	 */
	private LinkedList 				immediateQueue;
	private LinkedList 				queuedDownloads;
	private LinkedList 				runningDownloads;
	/**
	 * URL -> LinkedList of downloaders waiting for that URL. A key exists only from startDownload
	 * until onDownloadFinished, and its first entry is the running downloader itself.
	 */
	private HashMap					pendingByUrl;
	
	private Properties				properties;

	
	public static CacheManager getInstance() {
		if (CacheManager.instance==null) {
			CacheManager.instance = new CacheManager(null);
		}
		return CacheManager.instance;
	}

	public static void init(Context context) {
		if (CacheManager.instance==null || CacheManager.instance.context==null) {
			CacheManager.instance = new CacheManager(context);
		}
	}
	
	
	
// METHODS START

	public CacheManager() {
	}

	private CacheManager(Context context) {
		this.context         	= context;
		this.immediateQueue 	= new LinkedList();
		this.queuedDownloads 	= new LinkedList();
		this.runningDownloads 	= new LinkedList();
		this.pendingByUrl       = new HashMap();

		// get the current network state
	    if (this.context!=null) {
	    	ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    	this.networkInfo = connMgr.getActiveNetworkInfo();
	    }
	    // without a context there is no cache directory and no assets
	    if (this.context==null) {
	    	return;
	    }
		
		// ensure that target directory for caching is there
	    new File(this.getCacheDirectory()).mkdirs();
	    // return value of mkdirs() only true if path did not exist
	  
	    // load cachemanager.properties
	    AssetManager am = this.context.getResources().getAssets();
	    InputStream in;
	    try {
		    in = am.open("cachemanager.properties");
		    this.properties = new Properties();
		    this.properties.load(in);
	    }
	    catch (IOException e) {
	    	this.properties = null;
	    }
	}
	

	/**
	 * A non-numeric value in the properties file makes parseInt throw NumberFormatException.
	 */
	private int getDownloadLimit() {
		// either from cachemanager.properties or from default, 20
		return this.properties==null?20:Integer.parseInt(this.properties.getProperty("downloadLimit", "20"));
	}


	/**
	 * With the defaults, QUEUE downloads start only while fewer than 20 * 0.6 = 12 downloads are
	 * running.
	 */
	private float getQueueFactor() {
		// either from cachemanager.properties or from default, 0.6 (60%)
		return this.properties==null?0.6F:Float.parseFloat(this.properties.getProperty("queueFactor", "0.6"));
	}
	

	public final boolean isConnectionAvailable() {
		// no connection assumed if network info is unknown
		if (this.networkInfo!=null) {
			// return true if just connected to some network, no matter which type
			return this.networkInfo.getState()==NetworkInfo.State.CONNECTED;
		}
		else {
			return false;
		}
	}
	
	
	

	// BroadcastReceiver
	@Override
	public void onReceive(final Context context, final Intent intent) {

		// Cache Manager method called statically after application was terminated?
	    if (CacheManager.instance==null) {
	    	// re-initialize CacheManager
	    	CacheManager.init(context);
	    }
	    // Android may create a new receiver object for each broadcast, so calls are forwarded to
	    // the shared instance, which owns the network state and the queues.
	    if (this!=CacheManager.instance) {
	    	CacheManager.instance.onReceive(context, intent); // CacheManager.instance is bound variable for Broadcast Receiver: each instantiation receives broadcast
	    }

	    // CacheManager.instance receives all broadcasts
	    else {
		    // getActiveNetworkInfo can return null, and isConnectionAvailable then reports no
		    // connection.
		    final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    // get active network info (caution: may be null if no network is active)
		    this.networkInfo = connMgr.getActiveNetworkInfo();
		    Log.i("CacheManager", "active network changed");
		    
		    // start downloads in queue
		    // we don't have to worry about other running downloads as startQueuedDownloads will limit run
		    // and downloads are hashed by URL
		    if (this.isConnectionAvailable()) {
		     	this.startQueuedDownloads();
		    }
	    }
	}
	

	public final String getCachePath(String filename) {
		return this.getCacheDirectory()+md5Hex(filename)+".cache";
	}
	
	
	private String getCacheDirectory() {
		// Every cache file lives here as md5Hex(url) + ".cache".
		return this.context.getFilesDir().getPath()+"/cachemanager/";
	}
	
	
	
/*--------------  static utility methods -------------- */


	private static String md5Hex (String input) {
		// toHexString does not pad, so a byte such as 0x0a adds "a" rather than "0a". Names range
		// from 16 to 32 characters, and existing cache files are only found again if this naming
		// stays exactly as it is.
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(input.getBytes());
			byte[] bytes = md.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i=0; i<bytes.length; i++) {
				String hex = Integer.toHexString(0xff & bytes[i]);
		     	hexString.append(hex);
		    }
		    return hexString.toString();
		}
		
		catch (NoSuchAlgorithmException e) {
			// debug
			e.printStackTrace();
			
			return "";
		}
	}


	
	
/*----------------- REGISTER/CANCELLING/START ------------------ */


	public final synchronized void register (Downloader downloader) {
		
		// If a download for this URL is already running, the downloader only joins its pending
		// list and gets the cache file when that download finishes. It takes no slot and is not
		// queued.
		LinkedList pending = (LinkedList) this.pendingByUrl.get(downloader.getUrl());
		if (pending!=null) {
			// add to pending downloads so it gets delivered
			pending.add(downloader);
		}
		else {
			// allow check on simultaneous downloads
			int concurrencyLimit = this.getDownloadLimit();
			int queuedAllowed = concurrencyLimit;
			// throttle queue downloads
			if (DownloadPriority.QUEUE==downloader.getPriority()) {
				// The cast truncates: 20 * 0.6 gives 12.
				queuedAllowed = (int)(concurrencyLimit * this.getQueueFactor());
			}

			// start if there is room and a connection, otherwise add to queue
			if (this.runningDownloads.size() < queuedAllowed && this.isConnectionAvailable()) {
				this.startDownload( downloader );
			}
			else {
				// check on Priority
				switch (downloader.getPriority()) {
					case IMMEDIATE :
					this.immediateQueue.add(downloader);
					break;
					
					case QUEUE :
					this.queuedDownloads.add(downloader);
					break;
				}
			}
		}
	}


	/**
	 * pendingByUrl is not touched here, so a downloader that joined a pending list still gets
	 * deliverCache.
	 */
	public final synchronized void cancel (Downloader downloader) {
		
		// remove from all queues
		this.runningDownloads.remove(downloader);
		this.immediateQueue.remove(downloader);
		this.queuedDownloads.remove(downloader);
	}

	
	// callback from loading from web thread, see DownloadRunnable
	public final synchronized void onDownloadFinished(Downloader downloader) {

		// remove from all queues
		// (will not be in immediate queue but still who knows)
		this.runningDownloads.remove(downloader);
		this.immediateQueue.remove(downloader);
		this.queuedDownloads.remove(downloader);
		
		// check if pending downloaders, then deliver cache to them
		LinkedList pending = (LinkedList) this.pendingByUrl.remove(downloader.getUrl());
		if (pending!=null) {
			for (Object downloaderObject : pending) {
				Downloader d = (Downloader) downloaderObject;
				if (d!=null) {
					// call deliverCache, which will read cache from file 
					d.deliverCache(); // deliver cache file and call cacheManagerDownloaderFinished()
				}
			}
		}
		
		System.gc(); // collect deallocated memory - large memory allocation is costly and fails easily.
	    
		// start queued downloads
		startQueuedDownloads();
	}
	
	
	/**
	 * Immediate downloads may fill up to downloadLimit slots, and queued ones only up to
	 * downloadLimit * queueFactor. A dequeued downloader whose URL is already running joins that
	 * pending list and takes no slot.
	 */
	private synchronized void startQueuedDownloads() {
		
		int concurrencyLimit = this.getDownloadLimit();
		double factor = this.getQueueFactor();
		
	    // start queued ones
		if (this.runningDownloads.size() < concurrencyLimit) {
			// allow check on connection availability
			if (this.isConnectionAvailable()) {
				// first take remove from immediate queue (as long as there is room in network)
				while (this.runningDownloads.size() < concurrencyLimit && this.immediateQueue.size() > 0) {
					// remove from queue
					Downloader dd = (Downloader)this.immediateQueue.removeFirst();
					
					// only start download if no other download running for given URL
					LinkedList pending = (LinkedList) this.pendingByUrl.get(dd.getUrl());
					if (pending==null) {
						this.startDownload(dd);
					}
					else {
						pending.add(dd);
					}
				}
				// then check normal queue
				while (this.runningDownloads.size() < concurrencyLimit*factor && this.queuedDownloads.size() > 0) {
					// remove from queue
					Downloader dd = (Downloader)this.queuedDownloads.removeFirst();
					
					// only start download if no other download running for given URL
					LinkedList pending = (LinkedList) this.pendingByUrl.get(dd.getUrl());
					if (pending==null) {
						this.startDownload(dd);
					}
					else {
						pending.add(dd);
					}
				}
			}
		}
		return; 
	}
	
	
	private void startDownload(Downloader downloader) {
		
		// Both the running list and pendingByUrl are updated before the thread starts, so
		// onDownloadFinished always finds this downloader.
		this.runningDownloads.add(downloader);
		
		// check if pending
		LinkedList pending = (LinkedList) this.pendingByUrl.get(downloader.getUrl());
		if (pending==null) {
			pending = new LinkedList();
		}
		pending.add(downloader);
		// add pending downloaders to hash
		this.pendingByUrl.put(downloader.getUrl(), pending);

		// java Thread to start download
		Thread downloadThread = new Thread(new DownloadRunnable (this, downloader));
		downloadThread.start();
	}
	

	/**
	 * True from startDownload until onDownloadFinished for that URL.
	 */
	public final synchronized boolean isDownloading(String url) {
		// check if already downloading for URL
		return this.pendingByUrl.containsKey(url)?true:false;
	}

	
	/* --------------------- STATIC METHODS -----------------------*/
	
	
	/*----------------- STATIC DOWNLOAD METHODS (called by Downloading Classes) -------------*/
	
	public static void download (DownloadListener listener, String url, RefreshInterval refreshInterval, DownloadPriority priority, HashMap callbackData) {
		
		// create downloader
		Downloader downloader = new Downloader(listener, url, refreshInterval, priority, callbackData);
		
		// Either serves a cached file on the caller's thread or hands the downloader to the
		// manager.
		downloader.loadOrDownload();
		
		System.gc(); // collect deallocated memory - large memory allocation is costly and fails easily.
	}

}
