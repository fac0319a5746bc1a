/*
 * Callbacks for one download: progress (total may be -1 when unknown), the finished bytes, or an
 * error, each with the caller's callbackData.
 */
package com.lornevik.framework.cachemanager;

import java.util.HashMap;

public interface DownloadListener {
	public void cacheManagerDownloaderReceivedData   (int loaded, int total, HashMap callbackData);
	public void cacheManagerDownloaderFinished       (byte[] data, HashMap callbackData);
	public void cacheManagerDownloaderFinishedWithError (HashMap callbackData, DownloadError e);
}
