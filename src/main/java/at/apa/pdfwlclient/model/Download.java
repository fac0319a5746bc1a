/*
 * Immutable record of one downloadable item: its name, size, path, checksum and the PageGroup that
 * owns it. Each value is set once by the constructor and is only read back through the getters.
 */
package at.apa.pdfwlclient.model;

import java.io.Serializable;

public final class Download implements Serializable {
	private String name;
	/**
	 * Held as an int, so sizes above Integer.MAX_VALUE cannot be represented.
	 */
	private int size;
	private String path;
	private PageGroup owner;
	private String checksum;
	
	public Download(String name, int size, String path, PageGroup owner, String checksum) {
		this.name = name;
		this.size = size;
		this.path = path;
		this.owner = owner;
		this.checksum = checksum;
	}
	
	public final String getName() {
		return this.name;
	}
	
	public final int getSize() {
		return this.size;
	}
	
	public final String getPath() {
		return this.path;
	}
	
	public final PageGroup getOwner() {
		return this.owner;
	}
	
	public final String getChecksum() {
		return this.checksum;
	}
}
