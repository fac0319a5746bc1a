package at.apa.pdfwlclient;

import at.apa.pdfwlclient.db.DatabaseHelper;
import at.apa.pdfwlclient.downloadmanager.DownloadManager;
import at.apa.pdfwlclient.downloadmanager.IssueDownloadTask;
import at.apa.pdfwlclient.downloadmanager.PageDownloader;
import at.apa.pdfwlclient.model.Issue2;
import at.apa.pdfwlclient.model.Page;
import at.apa.pdfwlclient.model.SubIssue;
import at.apa.pdfwlclient.soap.AboLoginException;

/**
 * Test data: issues downloaded from the stand-in server (127.0.0.1:18080) through the app's own
 * web service client and download tasks, as a subscriber of the stand-in.
 */
final class StandInIssues {

	private static final String ABO_NO = "471113";

	private StandInIssues() {
	}

	/** Logs in as a subscriber of the stand-in and downloads the issue with all its pages. */
	static Issue2 download(long id) throws Exception {
		// other test classes may reset the stand-in meanwhile (subscriber and entitlement gone):
		// register again and download again
		Issue2 stored = null;
		for (int i = 0; i < 3 && (stored == null || !stored.isComplete()); i++) {
			StandInServer.subscribe(ABO_NO, "geheim", "pre-{password}-post");
			Issue2 issue;
			try {
				issue = APAWlApp.getWebService().getIssueDetails(id);
			} catch (AboLoginException e) {
				if (i == 2) {
					throw e;
				}
				continue;
			}
			DownloadManager manager = downloadManager();
			new IssueDownloadTask(issue).run();
			stored = DatabaseHelper.loadIssue(APAWlApp.getDatabase(), id);
			for (SubIssue section : stored.getSections()) {
				for (Object page : section.getAttachments()) {
					new PageDownloader(manager, (Page) page, false).run();
				}
			}
			stored = DatabaseHelper.loadIssue(APAWlApp.getDatabase(), id);
		}
		return stored;
	}

	static DownloadManager downloadManager() {
		for (int i = 0; i < 50 && APAWlApp.getDownloadManager() == null; i++) {
			AppTestSupport.idle();
		}
		return APAWlApp.getDownloadManager();
	}
}
