/*
 * Tests that drive the shelf from a tap on an issue to an opened viewer: subscribe, tap a grid
 * cell, wait for the started viewer intent, then check the stored issue XML, the database row and
 * the page done files. Robolectric records started activities instead of launching them, so some
 * tests build the viewer from the captured intent to get the page downloads going. Other tests
 * register a DownloadObserver on the download manager to stall a download or record failed pages.
 * Tests that skip subscribe() check that the unpaid path shows a web view dialog and writes
 * nothing.
 */
package at.apa.pdfwlclient.shelf;

import static at.apa.pdfwlclient.StandInServer.downloadIssue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.StandInServer;
import at.apa.pdfwlclient.db.DatabaseHelper;
import at.apa.pdfwlclient.dialog.JpgViewerWebViewDialog;
import at.apa.pdfwlclient.downloadmanager.DownloadObserver;
import at.apa.pdfwlclient.model.Issue2;
import at.apa.pdfwlclient.model.Page;
import at.apa.pdfwlclient.model.SubIssue;
import at.apa.pdfwlclient.wiblatt.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Issue 7: a tap on the shelf downloads the issue behind the subscription check and opens the viewer. */
@RunWith(RobolectricTestRunner.class)
public class DownloadIssueTest extends ShelfTestSupport {

    /**
     * getNextStartedActivity consumes the intent it returns, so the lambda stores it on the poll
     * that sees it. A one-element array holds it because a lambda cannot assign a local variable.
     */
    private static Intent waitForStartedActivity(final Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor("an activity started", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Flattens the attachments of every section, in section order, into one list of pages.
     */
    private static Iterable<Page> pages(Issue2 issue) {
        java.util.List<Page> pages = new java.util.ArrayList<Page>();
        for (SubIssue s : issue.getSections()) {
            pages.addAll(s.getAttachments());
        }
        return pages;
    }

    @Test
    public void tapDownloadsIssueAndOpensViewerWithPages() throws Exception {
        ShelfActivity shelf = startShelf();
        waitForList(shelf);
        subscribe();

        View cell = tapGridIssue(shelf, 1000L);

        // progress on the cell while the issue ZIP loads
        assertEquals(View.VISIBLE, cell.findViewById(R.id.issue_progress_spinning).getVisibility());
        // Waits for the viewer intent, which is only started once the issue ZIP has loaded.
        Intent viewer = waitForStartedActivity(shelf);
        assertTrue(viewer.getComponent().getClassName().endsWith("JPGViewerActivity"));
        assertEquals(1000L, viewer.getLongExtra("ISSUE_ID", -1L));
        // The issue XML is already on disk before any viewer runs.
        assertTrue(new File(issueFolder(1000L), "issue_1000_IMAGE.xml").isFile());

        // the viewer loads the pages
        Robolectric.buildActivity(Class.forName(viewer.getComponent().getClassName()).asSubclass(Activity.class), viewer).setup();
        // Each poll reloads the row from the database, because the page downloads update it in the
        // background.
        waitFor("issue row complete", () -> DatabaseHelper.loadIssue(APAWlApp.getDatabase(), 1000L).isComplete());
        Issue2 stored = DatabaseHelper.loadIssue(APAWlApp.getDatabase(), 1000L);
        int count = 0;
        for (Page p : pages(stored)) {
            assertTrue("page " + p.getUniqueID() + " done", p.hasDoneFile());
            count++;
        }
        // Exactly three pages across all sections, each with its done file.
        assertEquals(3, count);
        // Bytes loaded must reach the issue's total ZIP bytes, not just the first ZIP.
        assertEquals(stored.getZipBytesTotal(), stored.getBytesLoaded());
    }

    @Test
    public void loadedIssueCellIsNoLongerDarkened() throws Exception {
        ShelfActivity shelf = startShelf();
        waitForList(shelf);
        subscribe();

        View cell = tapGridIssue(shelf, 1000L);
        ImageView thumb = (ImageView) cell.findViewById(R.id.shelf_grid_issue_image);
        // not yet loaded: darkened
        assertEquals(shelf.getResources().getInteger(R.integer.alpha_transparency_shelf), thumb.getImageAlpha());
        Intent viewer = waitForStartedActivity(shelf);
        // the viewer loads the pages; the shelf hears the issue is complete
        Robolectric.buildActivity(Class.forName(viewer.getComponent().getClassName()).asSubclass(Activity.class), viewer).setup();
        // The test waits for the shelf entry's getDownloaded() to turn false, and takes that
        // change as the sign that the issue loaded.
        waitFor("issue loaded", () -> !gridEntry(shelf, 1000L).getDownloaded());

        // the grid binds the same row again for the loaded issue
        shelf.adapter.getView(gridPosition(shelf, 1000L), cell, shelf.shelfGrid);
        // A loaded issue is fully opaque (255) and has no background.
        assertEquals(255, thumb.getImageAlpha());
        assertNull(thumb.getBackground());
    }

    @Test
    public void unpaidShowsAboDialogAndDownloadsNothing() throws Exception {
        ShelfActivity shelf = startShelf();
        waitForList(shelf);

        tapGridIssue(shelf, 1000L);

        waitFor("abo page dialog", () -> ShadowDialog.getLatestDialog() instanceof JpgViewerWebViewDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(shelf).getNextStartedActivity());
        assertNull(DatabaseHelper.loadIssue(APAWlApp.getDatabase(), 1000L));
        assertFalse(issueFolder(1000L).exists());
        // Nothing was downloaded or queued: no viewer intent, no row, no folder, no active
        // download.
        assertFalse(APAWlApp.getDownloadManager().hasActiveDownloads());
    }

    @Test
    public void stopButtonStopsDownload() throws Exception {
        ShelfActivity shelf = startShelf();
        waitForList(shelf);
        subscribe();

        // loading opens at the first progress callback. The test opens stopped after the stop,
        // which releases the stalled download thread.
        final CountDownLatch loading = new CountDownLatch(1);
        final CountDownLatch stopped = new CountDownLatch(1);
        // Set by onIssueProgress or onError, which the test treats as the loading thread's last
        // report.
        final AtomicBoolean ended = new AtomicBoolean();
        DownloadObserver slowLine = new DownloadObserver() {
            public void onPartProgress(Page part) {
                // the ZIP's first bytes are in: the line stalls until the stop is given
                loading.countDown();
                try {
                    // The wait ends after 20 seconds even if the test fails before it releases the
                    // stall, so the download thread cannot hang forever.
                    stopped.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }

            public void onPartCompleted(Page part) {
            }

            public void onPartFailed(Page part) {
            }

            public void onIssueProgress(long issueId) {
                ended.set(true);
            }

            public void onError(Throwable throwable) {
                ended.set(true);
            }
        };
        View cell;
        // no progress is reported before the stalling observer is in
        synchronized (APAWlApp.getDownloadManager().observers) {
            cell = tapGridIssue(shelf, 1000L);
            // The tap comes first because it starts the download. The observer is added inside the
            // same lock, so it is in place before any report can go out.
            APAWlApp.getDownloadManager().registerObserver(slowLine);
        }
        waitFor("issue ZIP loading", () -> loading.getCount() == 0);
        View pause = cell.findViewById(R.id.shelf_grid_issue_pause);
        assertEquals(View.VISIBLE, pause.getVisibility());
        // The pause button is visible only while the ZIP loads. Clicking it stops the download.
        pause.performClick();
        waitFor("download stopped", () -> !APAWlApp.getDownloadManager().hasActiveDownloads());
        // The stall is released only after no download is active, so the thread resumes into an
        // already stopped download.
        stopped.countDown();

        waitFor("loading thread ended", ended::get);
        // A stopped download leaves no queued task, no viewer, no database row and a hidden
        // spinner.
        assertFalse(APAWlApp.getDownloadManager().getQueue().hasTaskForIssue(1000L));
        assertNull(shadowOf(shelf).getNextStartedActivity());
        assertNull(DatabaseHelper.loadIssue(APAWlApp.getDatabase(), 1000L));
        assertEquals(View.INVISIBLE, cell.findViewById(R.id.issue_progress_spinning).getVisibility());
    }

    @Test
    public void refusedPageIsRetriedThenReportedToListener() throws Exception {
        subscribe();
        // Fetches the issue first, with a 20-second limit, so that its XML exists before it is
        // edited.
        downloadIssue(1000L, 20000);
        // the second page's ZIP now lies at an address of an issue this device is not entitled to
        File xml = new File(issueFolder(1000L), "issue_1000_IMAGE.xml");
        String text = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
        // Checks that the old address is present, so that the replace below cannot silently do
        // nothing.
        assertTrue(text.contains("/zip/page_100002.zip"));
        Files.write(xml.toPath(), text.replace("/zip/page_100002.zip", "/zip/page_200102.zip").getBytes(StandardCharsets.UTF_8));

        // A concurrent set, because the observer's callbacks come from download threads. The set
        // also collapses repeated reports of the same page on each retry.
        final Set<Long> failedWithoutPage = ConcurrentHashMap.newKeySet();
        DownloadObserver pageView = new DownloadObserver() {
            public void onPartProgress(Page part) {
            }

            public void onPartCompleted(Page part) {
            }

            public void onPartFailed(Page part) {
                // Only failures of pages that have no done file are counted.
                if (!part.hasDoneFile()) {
                    failedWithoutPage.add(part.getUniqueID());
                }
            }

            public void onIssueProgress(long issueId) {
            }

            public void onError(Throwable throwable) {
            }
        };
        Issue2 issue = DatabaseHelper.loadIssue(APAWlApp.getDatabase(), 1000L);
        APAWlApp.getDownloadManager().registerListener(pageView);
        // Queues every section of the stored issue, which reads the edited XML.
        APAWlApp.getDownloadManager().queueSubIssues(issue.getSections(), true);

        waitFor("refused page reported", () -> failedWithoutPage.contains(100002L));
        // The refused page can fail several times. The final checks run only after the retries
        // have stopped.
        waitFor("retries stopped", () -> !APAWlApp.getDownloadManager().hasActiveDownloads());
        // 100002 is the only page reported; no other page failed.
        assertEquals(Set.of(100002L), failedWithoutPage);
        Issue2 stored = DatabaseHelper.loadIssue(APAWlApp.getDatabase(), 1000L);
        assertFalse(stored.isComplete());
        for (Page p : pages(stored)) {
            // Every page except 100002 has its done file, so the issue stays incomplete.
            assertEquals(p.getUniqueID() != 100002L, p.hasDoneFile());
        }
    }

    @Test
    public void subIssueChosenInTheOverlayDownloads() throws Exception {
        ShelfActivity shelf = startShelf();
        waitForList(shelf);
        subscribe();

        // the promo issue 1001 has the sub-issue 1002: a tap offers both in the overlay
        shelf.getIssueImage().performClick();
        Dialog overlay = ShadowDialog.getLatestDialog();
        Gallery gallery = (Gallery) overlay.findViewById(R.id.shelf_subissues_gallery);
        assertEquals(1002L, ((ShelfAdapter) gallery.getAdapter()).getIssue(1).getFileId());
        // Position 1 is the sub-issue 1002. The click passes the view built for that position, as
        // a real tap would.
        gallery.performItemClick(gallery.getAdapter().getView(1, null, gallery), 1, 1);

        assertEquals(1002L, waitForStartedActivity(shelf).getLongExtra("ISSUE_ID", -1L));
        assertTrue(new File(issueFolder(1002L), "issue_1002_IMAGE.xml").isFile());
        // Choosing a sub-issue also dismisses the overlay.
        assertFalse(overlay.isShowing());
    }

    @Test
    public void reloginFaultDialogConfirmsAndDownloadsOnThisDevice() throws Exception {
        ShelfActivity shelf = startShelf();
        waitForList(shelf);
        subscribe();
        // the subscription was last used on another device
        StandInServer.post("/services/Services2", "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                + "<issueDetails><udid>0THERDEVICE</udid><aboNo>" + APAWlApp.getAboNumber() + "</aboNo><aboPwd>"
                + APAWlApp.getAboPasswordMd5() + "</aboPwd><issueId>1000</issueId></issueDetails></s:Body></s:Envelope>",
                "Services2Impl#issueDetails");

        tapGridIssue(shelf, 1000L);
        waitFor("relogin dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's message must equal the reloginMessage entry of standInData().
        assertEquals(standInData().getProperty("reloginMessage"), shadowOf(dialog).getMessage().toString());
        // The positive button confirms the move to this device.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // confirmed, the shelf requests the issue again, which binds this device
        assertEquals(1000L, waitForStartedActivity(shelf).getLongExtra("ISSUE_ID", -1L));
    }
}
