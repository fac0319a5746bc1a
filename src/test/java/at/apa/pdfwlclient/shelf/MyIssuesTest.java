/*
 * Tests for MyIssuesActivity. Issues are downloaded up front with StandInServer.downloadIssue, a
 * shelf is started, and My Issues is built from the intent the shelf's button started. Cells come
 * from calling the adapter's getView directly, and gridPosition returns -1 for an issue that is
 * not listed. The auto-delete tests store settings in preferences, then start a shelf, whose start
 * runs the deletion. hasRow and issueFolder check the result in the database and on disk.
 */
package at.apa.pdfwlclient.shelf;

import static at.apa.pdfwlclient.StandInServer.downloadIssue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.db.DatabaseHelper;
import at.apa.pdfwlclient.util.FileUtils;
import at.apa.pdfwlclient.wiblatt.R;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 6: my issues lists the downloaded issues; delete, protect and auto-delete. */
@RunWith(RobolectricTestRunner.class)
public class MyIssuesTest extends ShelfTestSupport {

    /** The shelf's my-issues button, as the user taps it. */
    private static MyIssuesActivity openMyIssues(ShelfActivity shelf) {
        shelf.findViewById(R.id.shelf_myIssues_button).performClick();
        Intent intent = shadowOf(shelf).getNextStartedActivity();
        assertEquals(MyIssuesActivity.class.getName(), intent.getComponent().getClassName());
        // Building from the captured intent gives My Issues the same extras the shelf sent.
        return Robolectric.buildActivity(MyIssuesActivity.class, intent).setup().get();
    }

    private static View cell(MyIssuesActivity myIssues, long issueId) {
        int pos = gridPosition(myIssues, issueId);
        assertTrue("my issues shows " + issueId, pos >= 0);
        // A null convertView makes a fresh cell. It reflects state at the time of the call, so
        // take it after switching to edit mode to see the delete button.
        return myIssues.adapter.getView(pos, null, myIssues.shelfGrid);
    }

    @Test
    public void listsDownloadedIssue() throws Exception {
        subscribe();
        downloadIssue(1000L, 20000);
        ShelfActivity shelf = startShelf();
        waitForList(shelf);

        MyIssuesActivity myIssues = openMyIssues(shelf);

        assertTrue(gridPosition(myIssues, 1000L) >= 0);
        // Only 1000 was downloaded, so 1001 is missing from the list and its position is -1.
        assertEquals(-1, gridPosition(myIssues, 1001L));
        assertEquals(View.GONE, myIssues.findViewById(R.id.shelf_promo).getVisibility());
        assertEquals(View.VISIBLE, myIssues.findViewById(R.id.myIssues_edit_button).getVisibility());
        // the mutation name comes from the shelf's list
        assertEquals("Wien", myIssues.adapter.getIssue(gridPosition(myIssues, 1000L)).getPath());
    }

    @Test
    public void listsDownloadedIssueAfterProcessRestart() throws Exception {
        subscribe();
        downloadIssue(1000L, 20000);
        // a new process restores my issues: the shelf that opened it is gone
        Field shelf = MyIssuesActivity.class.getDeclaredField("shelfActivity");
        shelf.setAccessible(true);
        shelf.set(null, null);

        // Built without an intent: nothing is passed from a shelf.
        MyIssuesActivity myIssues = Robolectric.buildActivity(MyIssuesActivity.class).setup().get();

        assertTrue(gridPosition(myIssues, 1000L) >= 0);
        assertEquals("Wien", myIssues.adapter.getIssue(gridPosition(myIssues, 1000L)).getPath());
    }

    @Test
    public void reusedCellShowsNoBanderoleOfAnotherIssue() throws Exception {
        subscribe();
        downloadIssue(1000L, 20000);
        downloadIssue(1001L, 20000);
        ShelfActivity shelf = startShelf();
        waitForList(shelf);
        // the shelf has the banderole of its promo issue 1001; that of 1000 could not be fetched
        File banderole = FileUtils.getThumbnailFile(gridEntry(shelf, 1000L).getCaption());
        // Waits for the fetch to finish, so that it cannot recreate the file after the delete
        // below.
        waitFor("banderole of 1000 fetched", banderole::exists);
        banderole.delete();
        MyIssuesActivity myIssues = openMyIssues(shelf);

        View row = cell(myIssues, 1001L);
        assertEquals(View.VISIBLE, row.findViewById(R.id.shelf_grid_issue_banderole).getVisibility());
        // Rebinds the row that showed 1001's banderole to issue 1000. The banderole view must be
        // hidden, not left over from 1001.
        myIssues.adapter.getView(gridPosition(myIssues, 1000L), row, myIssues.shelfGrid);
        assertEquals(View.GONE, row.findViewById(R.id.shelf_grid_issue_banderole).getVisibility());
    }

    @Test
    public void deleteRemovesFilesAndRow() throws Exception {
        subscribe();
        downloadIssue(1000L, 20000);
        assertTrue(issueFolder(1000L).isDirectory());
        ShelfActivity shelf = startShelf();
        waitForList(shelf);
        final MyIssuesActivity myIssues = openMyIssues(shelf);

        myIssues.findViewById(R.id.myIssues_edit_button).performClick();
        ImageButton delete = (ImageButton) cell(myIssues, 1000L).findViewById(R.id.shelf_grid_issue_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();

        // Deletion runs in the background. The test waits for both the database row and the grid
        // entry to go.
        waitFor("issue 1000 deleted", () -> !hasRow(1000L) && gridPosition(myIssues, 1000L) < 0);
        assertFalse(issueFolder(1000L).exists());
    }

    @Test
    public void protectHidesDeleteAndKeepsIssueFromAutoDelete() throws Exception {
        subscribe();
        downloadIssue(1000L, 20000);
        downloadIssue(1001L, 20000);
        ShelfActivity shelf = startShelf();
        waitForList(shelf);
        MyIssuesActivity myIssues = openMyIssues(shelf);

        myIssues.findViewById(R.id.myIssues_edit_button).performClick();
        View cell = cell(myIssues, 1000L);
        ImageButton lock = (ImageButton) cell.findViewById(R.id.shelf_grid_issue_locked);
        lock.performClick();

        assertEquals(View.GONE, cell.findViewById(R.id.shelf_grid_issue_delete).getVisibility());
        // Locking does not change the issue's downloaded state.
        assertTrue(DatabaseHelper.loadIssue(APAWlApp.getDatabase(), 1000L).isDownloaded());

        // auto-delete by count that keeps no unlocked issue: 1001 goes, the locked one stays
        autoDeleteSettings(false, "", true, "0");
        // A new shelf start runs the auto-delete, which ends with the auto_delete_issues_finished
        // toast.
        startShelf();
        waitFor("auto-delete finished", () -> ShadowToast.showedToast(shelf.getString(R.string.auto_delete_issues_finished)));
        assertFalse(hasRow(1001L));
        assertTrue(hasRow(1000L));
    }

    @Test
    public void autoDeleteByDaysOnStart() throws Exception {
        subscribe();
        downloadIssue(1000L, 20000);
        downloadIssue(1001L, 20000);
        // issues older than one day go: 1000 is from yesterday, 1001 from today
        autoDeleteSettings(true, "1", false, "");

        startShelf();

        waitFor("1000 auto-deleted", () -> !hasRow(1000L));
        assertFalse(issueFolder(1000L).exists());
        assertTrue(hasRow(1001L));
    }

    @Test
    public void autoDeleteByCountOnStart() throws Exception {
        subscribe();
        downloadIssue(1000L, 20000);
        downloadIssue(1001L, 20000);
        // keep one issue: the oldest goes
        autoDeleteSettings(false, "", true, "1");

        startShelf();

        waitFor("1000 auto-deleted", () -> !hasRow(1000L));
        assertTrue(hasRow(1001L));
        // The issue that is kept still has its directory recorded.
        assertNotNull(DatabaseHelper.loadIssue(APAWlApp.getDatabase(), 1001L).getDirectory());
    }

    /** As the settings screen stores them (EditTextPreference values are Strings). */
    private static void autoDeleteSettings(boolean byDays, String days, boolean byCount, String count) {
        // commit() writes at once, so the next startShelf already reads these values.
        APAWlApp.getPreferences().edit().putBoolean("settings_toogle_days", byDays).putString("settings_period_days", days)
                .putBoolean("settings_toogle_number", byCount).putString("settings_delete_number", count).commit();
    }
}
