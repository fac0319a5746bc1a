/*
 * Holds one read of up to 1000 bytes from a stream as a list node, so data of unknown size can be
 * gathered, then joined.
 */
package com.lornevik.framework.cachemanager;

import java.io.IOException;
import java.io.InputStream;

final class DataChunk {
	final Downloader owner;
	byte[] data;
	int length;
	DataChunk next;
	
	
	DataChunk(Downloader owner, InputStream stream) {
		this.owner  = owner;
		this.data   = new byte[1000];
		this.length = 0;
		this.next   = null;
		try {
			// At end of stream read returns -1, so callers stop once length is not positive.
			this.length = stream.read(this.data);
		}
		catch (IOException e) {
			this.length = 0;
			this.data   = null;
	    }
	}
 
	
}
