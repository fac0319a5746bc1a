/*
 * Shared setup and helpers for the shelf tests, built on AppTestSupport. Before each test
 * prepareDevice mounts storage, idles the main looper so the download service binds, clears the
 * first-download hint and stores region W, which fixes the issue list every test starts from. The
 * helpers start a shelf, keep the main looper running while the app's own threads work, find and
 * tap grid cells by issue id, fake free space for the download directory, and register subscribers
 * or inspect issue folders and database rows.
 */
package at.apa.pdfwlclient.shelf;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.AppTestSupport;
import at.apa.pdfwlclient.StandInServer;
import at.apa.pdfwlclient.adapter.DownloadEntry;
import at.apa.pdfwlclient.db.DatabaseHelper;
import at.apa.pdfwlclient.model.Issue2;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

/**
 * What the shelf tests share: the device state the host gives the app (mounted storage, free space),
 * the stand-in server at 127.0.0.1:18080 (stubs/server/run.sh start) and waiting for the app's threads.
 * Issues of the stand-in (stubs/data/epaper.properties): region W has 1001 (today, sub-issue 1002) and
 * 1000 (yesterday); region G has 2001 (today).
 */
abstract class ShelfTestSupport extends AppTestSupport {

    @Before
    public void prepareDevice() throws Exception {
        mountStorage();
        // the download service connection arrives through the main looper
        idle();
        assertNotNull("download manager bound", APAWlApp.getDownloadManager());
        // Tests that want the first-download hint set this back to true themselves.
        APAWlApp.getPreferences().edit().putBoolean("first_download", false).commit();
        APAWlApp.setRegion("W");
    }

    /**
     * ShadowStatFs reports 100000 total blocks for the download directory with the given count as
     * both free and available blocks; 0 means no room at all.
     */
    static void freeSpace(int blocks) {
        ShadowStatFs.registerStats(APAWlApp.getDownloadDirectory(), 100000, blocks, blocks);
    }

    /** Runs the main looper (posted and delayed work) while the app's own threads work, until done. */
    static void waitFor(String what, Callable<Boolean> done) throws Exception {
        // Checks once before looping, so an already met condition returns without running the
        // looper; otherwise runUntil gets up to 20000 as its limit.
        assertTrue("timed out waiting for " + what, done.call() || runUntil(done, 20000));
    }

    static ShelfActivity startShelf() throws InterruptedException {
        // setup() runs create, start, postCreate, resume and visible; the extra carries -1 as
        // ISSUE_ID. The activity is returned without waiting, so callers that need the list call
        // waitForList.
        ActivityController<ShelfActivity> controller = Robolectric.buildActivity(ShelfActivity.class,
                new Intent().putExtra("ISSUE_ID", -1L)).setup();
        final ShelfActivity shelf = controller.get();
        return shelf;
    }

    /** Waits until the list is shown: the promo issue has its thumbnail and the grid its entries. */
    static void waitForList(final ShelfActivity shelf) throws Exception {
        // The promo image's issueId tag is set last, once the list and the promo thumbnail are
        // there, so it serves as the signal.
        waitFor("issue list and promo thumbnail", () -> shelf.getIssueImage().getTag(at.apa.pdfwlclient.wiblatt.R.id.issueId) != null);
    }

    static DownloadEntry gridEntry(ShelfActivity shelf, long issueId) {
        for (Object o : shelf.adapter.getIssues()) {
            DownloadEntry e = (DownloadEntry) o;
            // Only entries with isAvailable false and a matching file id count; returns null when
            // no entry matches.
            if (!e.isAvailable() && e.getFileId() == issueId) {
                return e;
            }
        }
        return null;
    }

    static int gridPosition(BaseShelfActivity activity, long issueId) {
        for (int i = 0; i < activity.adapter.getCount(); i++) {
            DownloadEntry e = activity.adapter.getIssue(i);
            if (!e.isAvailable() && e.getFileId() == issueId) {
                return i;
            }
        }
        // -1 when not found; tapGridIssue passes it on unchecked, so callers must tap an id that
        // is in the grid.
        return -1;
    }

    /** Taps the grid cell of the issue, as a finger would. */
    static View tapGridIssue(BaseShelfActivity activity, long issueId) {
        GridView grid = activity.shelfGrid;
        int pos = gridPosition(activity, issueId);
        // Builds the cell through the adapter instead of looking it up in the grid, and uses the
        // position as both position and row id for the click.
        View cell = activity.adapter.getView(pos, null, grid);
        grid.performItemClick(cell, pos, pos);
        return cell;
    }

    /** Registers a subscriber with the stand-in and stores its credentials as the settings screen does. */
    static void subscribe() throws Exception {
        // nanoTime suffixes make each subscriber number and password new, so repeated
        // registrations on the server do not collide.
        String aboNo = "shelf" + System.nanoTime();
        String password = "pw" + System.nanoTime();
        // the salt the stand-in sends in its init answer
        StandInServer.subscribe(aboNo, password, standInData().getProperty("salt"));
    }

    static File issueFolder(long issueId) {
        return new File(APAWlApp.getDownloadDirectory(), Long.toString(issueId));
    }

    /** The issue's row is there and not reset by a delete (a deleted issue's row is kept, blanked, count 1). */
    static boolean hasRow(long issueId) {
        Issue2 i = DatabaseHelper.loadIssue(APAWlApp.getDatabase(), issueId);
        // A deleted issue keeps its row with the count 1, so only a row with
        // getAlreadyDownloaded() of 0 counts.
        return i != null && i.getAlreadyDownloaded() == 0;
    }
}
