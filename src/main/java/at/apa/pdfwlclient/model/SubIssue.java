/*
 * Describes one sub-issue: its Issue2 owner, the directory under APAWlApp's download directory
 * where its files live, and its page and attachment lists. Page uses getDirectory as its fallback
 * directory, and createDirectory makes that directory on disk. setDirName therefore has to be
 * called before either method.
 */
package at.apa.pdfwlclient.model;

import at.apa.pdfwlclient.APAWlApp;

import java.io.File;
import java.io.Serializable;
import java.util.Vector;

@SuppressWarnings("unused")
public final class SubIssue implements Serializable {

	private Issue2 issue;
	private String dirName;
	private long bytes;
	
	/**
	 * Stays -1 until setTimestamp is called.
	 */
	private long timestamp = -1;
	public final long getTimestamp() { return this.timestamp; }
	public final void setTimestamp(long timestamp) { this.timestamp = timestamp; }
	
	/**
	 * setChapters and getChapters share this Vector by reference, so changes through either side are
	 * visible to the other.
	 */
	private Vector pages = new Vector();
	public final void setChapters(Vector v) {
		this.pages = v;
	}
	private Vector attachments = new Vector();
	
	/** ISSUE@id. */
	private int id;
	public final void setId(int id) { this.id = id; }

	public SubIssue() { }
	
	public SubIssue(Issue2 issue) {
		this.issue = issue;
	}
	
	
	/**
	 * Resolved fresh on every call from the download directory and dirName; a null dirName makes
	 * the File constructor throw.
	 */
	public final File getDirectory() {
		File result = new File(APAWlApp.getDownloadDirectory(), this.dirName);
		return result;
	}

	public final void createDirectory() {
		File dir = this.getDirectory();
		// The boolean result of mkdirs is ignored; it is also false when the directory already
		// exists.
		dir.mkdirs();
	}
	
	
	/**
	 * The raw Vector is returned as Vector<Page> without any check, so the element types are
	 * whatever setAttachments was given.
	 */
	public final Vector<Page> getAttachments() {
		return this.attachments;
	}
	
	public final void setAttachments(Vector attachments) {
		this.attachments = attachments;
	}
	
	public final void setDirName(String dirName) {
		this.dirName = dirName;
	}
	
	public final Issue2 getIssue() {
		return this.issue;
	}


	public final void setBytes(long bytes) {
		this.bytes = bytes;
	}

	public final Vector getChapters() {
		return pages;
	}
	
}
