/*
 * Robolectric tests that start ShelfActivity against the local test server, wait for the app's
 * threads to load the issue list and promo thumbnail, then check the promo area, the grid cells,
 * the region choice, the offline and low-space dialogs, the promo page's link handling and the
 * navigation panel. Each test relies on ShelfTestSupport's @Before, which mounts storage, binds
 * the download manager, clears the first-download hint and stores region W, so every shelf starts
 * with issues 1001 and 1000. Dialogs and started activities are read back through Robolectric
 * shadows, usually after the main looper has been idled.
 */
package at.apa.pdfwlclient.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.BookmarkActivity;
import at.apa.pdfwlclient.LiveContentActivity;
import at.apa.pdfwlclient.SearchActivity;
import at.apa.pdfwlclient.SettingsActivity;
import at.apa.pdfwlclient.adapter.DownloadEntry;
import at.apa.pdfwlclient.dialog.JpgViewerWebViewDialog;
import at.apa.pdfwlclient.model.IssueInfo;
import at.apa.pdfwlclient.util.FileUtils;
import at.apa.pdfwlclient.wiblatt.R;

import com.lornevik.newspaperar.NewspaperARLibActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** Issue 6: the shelf lists the issues of the stand-in, by region; offline it says so. */
@RunWith(RobolectricTestRunner.class)
public class ShelfTest extends ShelfTestSupport {

    /**
     * Collects issue ids in the order the activity's download manager holds them, so assertions
     * check order as well as content; it dereferences getDownloadManager() directly, so a caller
     * that may run during a reload checks it for null first.
     */
    private static List<Long> ids(ShelfActivity shelf) {
        List<Long> ids = new ArrayList<Long>();
        for (IssueInfo i : shelf.getDownloadManager().getIssues()) {
            ids.add(Long.valueOf(i.getIssueId()));
        }
        return ids;
    }

    @Test
    public void listShowsIssuesWithThumbnails() throws Exception {
        ShelfActivity shelf = startShelf();
        waitForList(shelf);

        // newest first: 1001 large in the promo area, 1000 in the grid
        assertEquals(List.of(1001L, 1000L), ids(shelf));
        // The promo image carries the shown issue id as a view tag under R.id.issueId; waitForList
        // waits on this same tag, so once it is set the list is loaded.
        assertEquals(Long.valueOf(1001L), shelf.getIssueImage().getTag(R.id.issueId));
        assertTrue(shelf.getIssueImage().getDrawable() instanceof BitmapDrawable);
        // The label shows the region's display name, not the stored code W, just as the region
        // test maps code G to "Graz".
        assertEquals("Wien", ((TextView) shelf.findViewById(R.id.shelf_promo_issue_label)).getText().toString());

        DownloadEntry older = gridEntry(shelf, 1000L);
        assertNotNull("grid holds 1000", older);
        // The grid leaves out the promo issue, so gridEntry finds no 1001 even though the
        // manager's list holds it.
        assertNull("the promo issue is not repeated in the grid", gridEntry(shelf, 1001L));
        // the prefetch thread caches the grid thumbnails; the cell then shows it
        waitFor("thumbnail of 1000 cached", () -> FileUtils.getThumbnailFile(older.getTitle()).exists());
        // Asks the adapter for a fresh cell (null convertView) instead of a child of the grid, so
        // the cell is bound after the thumbnail file exists and picks up the cached image.
        View cell = shelf.adapter.getView(gridPosition(shelf, 1000L), null, shelf.shelfGrid);
        ImageView thumb = (ImageView) cell.findViewById(R.id.shelf_grid_issue_image);
        // The image_set tag is how the cell marks that its thumbnail has been bound.
        assertEquals(Boolean.TRUE, thumb.getTag(R.id.image_set));
        assertTrue(((TextView) cell.findViewById(R.id.shelf_grid_issue_size)).getText().toString().endsWith("MB)"));
        assertTrue(((TextView) cell.findViewById(R.id.shelf_grid_issue_date)).getText().length() > 0);
        // Online, the offline message stays hidden.
        assertEquals(View.GONE, shelf.findViewById(R.id.shelf_offline_message).getVisibility());
    }

    @Test
    public void rotationKeepsTheList() throws Exception {
        // Built like startShelf, but the controller is kept so recreate can run a configuration
        // change on the same activity.
        ActivityController<ShelfActivity> controller = Robolectric.buildActivity(ShelfActivity.class,
                new Intent().putExtra("ISSUE_ID", -1L)).setup();
        waitForList(controller.get());

        // recreate destroys and rebuilds the activity as a rotation does; controller.get()
        // afterwards returns the new instance.
        controller.recreate();

        // rebuilt at once from the retained list, with the cached promo thumbnail
        ShelfActivity rotated = controller.get();
        // No waitForList here: the checks run at once, so they pass only if the new activity
        // builds its list and promo from retained state without reloading.
        assertEquals(List.of(1001L, 1000L), ids(rotated));
        assertEquals(Long.valueOf(1001L), rotated.getIssueImage().getTag(R.id.issueId));
        assertNotNull(gridEntry(rotated, 1000L));
    }

    @Test
    public void regionChoiceReloadsTheList() throws Exception {
        // An empty region counts as none stored, which makes the shelf fetch the region list and
        // ask.
        APAWlApp.setRegion("");
        ShelfActivity shelf = startShelf();
        // no region stored: the region list from the server is offered in dialog 12
        waitFor("region dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems() != null);
        AlertDialog regions = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] names = shadowOf(regions).getItems();
        // Finds Graz by its label, so the test does not depend on the order of the dialog's items.
        int graz = List.of(names).indexOf("Graz");
        assertTrue("Graz offered", graz >= 0);
        waitForList(shelf);
        // Before a region is chosen the list holds issues of both regions, W's 1001 and 1000 and
        // G's 2001; containsAll ignores order.
        assertTrue(ids(shelf).containsAll(List.of(1001L, 2001L, 1000L)));

        // Choosing an item stores the region code and reloads; the wait demands exactly [2001],
        // which proves the W issues are gone and not just joined by G's.
        shadowOf(regions).clickOnItem(graz);
        // During the reload the download manager can be null, so it is checked before ids() is
        // called.
        waitFor("list of region G", () -> shelf.getDownloadManager() != null && ids(shelf).equals(List.of(2001L)));
        assertEquals("G", APAWlApp.getRegion());
        assertEquals("Graz", ((TextView) shelf.findViewById(R.id.shelf_region_button)).getText().toString());
        waitFor("promo shows 2001", () -> Long.valueOf(2001L).equals(shelf.getIssueImage().getTag(R.id.issueId)));
    }

    @Test
    public void offlineShowsMessageAndOffersMyIssues() throws Exception {
        // appProperties() is the object the app reads its server address from; it is changed in
        // place and restored in finally so later tests reach the server again.
        Properties props = appProperties();
        String base = props.getProperty("SERVER_BASE_URL");
        // the server cannot be reached
        props.setProperty("SERVER_BASE_URL", "http://127.0.0.1:9/");
        try {
            ShelfActivity shelf = startShelf();
            // No wait: the offline state must already be shown when startShelf returns.
            assertEquals(View.VISIBLE, shelf.findViewById(R.id.shelf_offline_message).getVisibility());
            assertEquals(View.GONE, shelf.findViewById(R.id.shelf_grid).getVisibility());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(shelf.getString(R.string.no_internet_connection), shadowOf(dialog).getMessage().toString());

            // The dialog's positive button hands over to MyIssuesActivity and closes the dialog.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            Intent next = shadowOf(shelf).getNextStartedActivity();
            assertEquals(MyIssuesActivity.class.getName(), next.getComponent().getClassName());
            assertFalse(dialog.isShowing());
        } finally {
            props.setProperty("SERVER_BASE_URL", base);
        }
    }

    @Test
    public void notEnoughSpaceShowsDialogAndDownloadsNothing() throws Exception {
        ShelfActivity shelf = startShelf();
        waitForList(shelf);
        // Registers zero free and available blocks for the download directory, so the app's space
        // check fails before anything is queued.
        freeSpace(0);

        tapGridIssue(shelf, 1000L);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(shelf.getString(R.string.alert_dialog_not_enough_free_space), shadowOf(dialog).getMessage().toString());
        // No task for 1000 in the queue shows that the space check ran before the download was
        // queued.
        assertFalse(APAWlApp.getDownloadManager().getQueue().hasTaskForIssue(1000L));
        // "My issues..." hands the shelf on to my issues
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(MyIssuesActivity.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstDownloadShowsHintOnce() throws Exception {
        // Sets back the flag that prepareDevice cleared, so this shelf shows the first-download
        // hint.
        APAWlApp.getPreferences().edit().putBoolean("first_download", true).commit();
        ShelfActivity shelf = startShelf();
        waitForList(shelf);

        tapGridIssue(shelf, 1000L);

        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(shelf.getString(R.string.offer_download_settings_dialog), shadowOf(hint).getMessage().toString());
        // The flag is cleared on the first tap; getBoolean's default of true means a missing key
        // would also fail here, so the key must be written as false.
        assertFalse(APAWlApp.getPreferences().getBoolean("first_download", true));
        // The hint takes the place of the download: nothing is queued for the tapped issue.
        assertFalse(APAWlApp.getDownloadManager().getQueue().hasTaskForIssue(1000L));
    }

    @Test
    public void websiteAndHelpButtons() throws Exception {
        ShelfActivity shelf = startShelf();

        // The website button fires an ACTION_VIEW intent whose data is exactly
        // getWebsiteButtonUrl().
        shelf.findViewById(R.id.shelf_link_button).performClick();
        Intent browser = shadowOf(shelf).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(APAWlApp.getWebsiteButtonUrl(), browser.getData().toString());

        // Help opens an in-app JpgViewerWebViewDialog rather than starting an activity.
        shelf.findViewById(R.id.shelf_help_button).performClick();
        assertTrue("help page dialog", ShadowDialog.getLatestDialog() instanceof JpgViewerWebViewDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void promoPageShowLinkRequestsTheIssue() throws Exception {
        ShelfActivity shelf = startShelf();
        waitForList(shelf);
        // With no free space the download request ends in the space dialog, which is the visible
        // sign that the show link reached the shelf's download request.
        freeSpace(0);

        // the promo page's link for the shown issue goes through the shelf's download request
        shadowOf(shelf.getWebView()).getWebViewClient().shouldOverrideUrlLoading(shelf.getWebView(),
                APAWlApp.getAppPrefix() + "?action=show&issueId=1001");

        assertEquals(shelf.getString(R.string.alert_dialog_not_enough_free_space),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void promoPageLinksWithoutActionAreTakenWithoutCrash() throws Exception {
        ShelfActivity shelf = startShelf();

        // true means the WebView does not load the URL itself; here neither a prefixed link
        // without action nor a mail link starts an activity or throws.
        assertTrue(shadowOf(shelf.getWebView()).getWebViewClient().shouldOverrideUrlLoading(shelf.getWebView(),
                APAWlApp.getAppPrefix() + "?issueId=1001"));
        assertTrue(shadowOf(shelf.getWebView()).getWebViewClient().shouldOverrideUrlLoading(shelf.getWebView(),
                "mailto:abo@example.com"));
        assertNull(shadowOf(shelf).getNextStartedActivity());
    }

    @Test
    public void navigationPanelStartsEachScreen() throws Exception {
        // The camera feature decides whether the panel shows the AR button, so it is switched on
        // before the shelf is built.
        ShadowPackageManager device = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        device.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShelfActivity shelf = startShelf();
        // Map.of has no defined iteration order, so each button is checked on its own;
        // getNextStartedActivity pops the intent, so each check sees only its own click's intent.
        Map<Integer, Class<?>> screens = Map.of(R.id.btnPanelEPaper, ShelfActivity.class,
                R.id.btnPanelLiveContent, LiveContentActivity.class, R.id.btnPanelSearch, SearchActivity.class,
                R.id.btnPanelSettings, SettingsActivity.class, R.id.btnPanelBookmarks, BookmarkActivity.class,
                R.id.btnPanelAR, NewspaperARLibActivity.class);

        for (Map.Entry<Integer, Class<?>> button : screens.entrySet()) {
            View view = shelf.findViewById(button.getKey());
            assertEquals(View.VISIBLE, view.getVisibility());
            view.performClick();
            assertEquals(button.getValue().getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
        }
        // without a camera the panel offers no AR
        device.setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        // A fresh shelf is started after the feature is switched off, so its panel is built again
        // for a device without camera.
        assertEquals(View.GONE, startShelf().findViewById(R.id.btnPanelAR).getVisibility());
    }

    @Test
    public void navigationPanelReusesTheScreenItStarts() throws Exception {
        ShelfActivity shelf = startShelf();
        // Flags shared by all panel targets; ePaper and live content add NO_HISTORY. assertEquals
        // compares the whole flag value, so any extra flag also fails. AR is not in this map, so
        // its flags are not checked.
        int reuse = Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION;
        Map<Integer, Integer> flags = Map.of(R.id.btnPanelEPaper, reuse | Intent.FLAG_ACTIVITY_NO_HISTORY,
                R.id.btnPanelLiveContent, reuse | Intent.FLAG_ACTIVITY_NO_HISTORY, R.id.btnPanelSearch, reuse,
                R.id.btnPanelSettings, reuse, R.id.btnPanelBookmarks, reuse);

        for (Map.Entry<Integer, Integer> button : flags.entrySet()) {
            shelf.findViewById(button.getKey()).performClick();
            assertEquals((int) button.getValue(), shadowOf(shelf).getNextStartedActivity().getFlags());
        }
    }
}
