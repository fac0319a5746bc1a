/*
 * IMMEDIATE downloads may fill the whole download limit; QUEUE only a fraction.
 */
package com.lornevik.framework.cachemanager;

public enum DownloadPriority {
	  IMMEDIATE,
	  QUEUE;
}
