/*
 * Queued download: getId deduplicates, getIssueId selects for cancellation, cancel stops.
 */
package at.apa.pdfwlclient.downloadmanager;

public interface DownloadTask extends Runnable {

	public long getId();

	public long getIssueId();

	public void cancel();

}
