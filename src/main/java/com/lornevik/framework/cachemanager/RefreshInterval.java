/*
 * Cache lifetime in hours; a file older than getHours() times 3,600,000 ms counts as stale.
 */
package com.lornevik.framework.cachemanager;

public enum RefreshInterval {
	ALWAYS,
	HOURLY,
	DAILY,
	WEEKLY;
	
	public double getHours() {
		switch (this) {
			case ALWAYS  : return 0.0;
			case HOURLY  : return 1.0;
			case DAILY   : return 24.0;
			case WEEKLY  : return 168.0;
			default      : return 24.0;
		}
	}
	
}
