/*
 * Failure kinds passed to the listener's error callback.
 */
package com.lornevik.framework.cachemanager;

public enum DownloadError {
	  DEFAULT,
	  OUT_OF_MEMORY;
}
