/*
 * Tests for purchases started from links in pages shown by the shelf's web view and by the abo
 * dialog. tapLink fetches the page the web view last loaded, finds the href that carries the given
 * action, and hands that URL to the web view client's shouldOverrideUrlLoading, as a tap would.
 * BillingService.approvePurchase and PurchasingManager.approveNextPurchase set the store's answer
 * in advance. A post to /test/receipt makes the server accept that receipt, and /test/reset before
 * and after each test forgets it. Results are read from APAWlApp's pending purchase, the shown
 * dialog ids, the notifications and the database.
 */
package at.apa.pdfwlclient.shelf;

import static at.apa.pdfwlclient.StandInServer.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.StandInServer;
import at.apa.pdfwlclient.StartScreen;
import at.apa.pdfwlclient.db.DatabaseHelper;
import at.apa.pdfwlclient.dialog.JpgViewerWebViewDialog;
import at.apa.pdfwlclient.inappbilling.BillingService;
import at.apa.pdfwlclient.model.Issue2;
import at.apa.pdfwlclient.wiblatt.R;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Issue 8: buying an issue through the links of the stand-in's pages: the promo page (Google billing stand-in)
 * and the abo page shown for an unpaid issue (Google and Amazon stand-ins); logging out from the promo page.
 * The stores never pay by themselves; a purchase succeeds only after the test approves it, and it is redeemed
 * only when the stand-in server accepts the receipt.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends ShelfTestSupport {

    @Before
    public void noSubscription() throws Exception {
        // Resets the server and clears the stored abo number and password, so every test starts
        // unpaid.
        post("/test/reset", "");
        APAWlApp.getPreferences().edit().putString("settings_abonumber", "").putString("settings_abopassword", "")
                .commit();
    }

    @After
    public void forgetPurchases() throws Exception {
        // the stand-in outlives the test: an issue bought here must not be paid for the next test
        post("/test/reset", "");
    }

    @Test
    public void unpaidGooglePurchaseShowsNotCompletedAndDownloadsNothing() throws Exception {
        ShelfActivity shelf = startShelf();
        waitForList(shelf);

        tapLink(shelf.getWebView(), "buyAndroidProduct");

        // the store refuses at once
        assertEquals(Integer.valueOf(10), shadowOf(shelf).getLastShownDialogId());
        // The test reads a pending purchase of -1 as none, so nothing was recorded or queued.
        assertEquals(-1L, APAWlApp.getPendingPurchase().longValue());
        assertFalse(APAWlApp.getDownloadManager().hasActiveDownloads());
    }

    @Test
    public void approvedGooglePurchaseIsRedeemedDownloadedAndConfirmed() throws Exception {
        BillingService.approvePurchase("issue.1001", "token-g1", "user-g1");
        // Registers with the server the same product, token and user that the store was told to
        // approve, so this receipt is redeemed.
        post("/test/receipt", "issue.1001/token-g1/user-g1");
        ShelfActivity shelf = startShelf();
        waitForList(shelf);

        tapLink(shelf.getWebView(), "buyAndroidProduct");
        // the pending purchase and its notification, which reopens the app
        assertEquals(1001L, APAWlApp.getPendingPurchase().longValue());
        // The pending purchase posts a notification. Its content intent must reopen StartScreen
        // with the issue id.
        Intent reopen = shadowOf(notifications().getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(StartScreen.class.getName(), reopen.getComponent().getClassName());
        assertEquals(1001L, reopen.getLongExtra("IN_APP_PURCHASE_PENDING", -1L));

        waitFor("purchased issue downloaded", () -> downloaded(1001L));
        waitFor("success dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
        // The expected message is formatted with getPendingInAppIssueInfo(), which is read after
        // the purchase completes.
        assertEquals(shelf.getString(R.string.in_app_billing_notification_success_details,
                APAWlApp.getPendingInAppIssueInfo()), shadowOf(success).getMessage().toString());
        // Redeeming clears the pending purchase and cancels its notification.
        assertEquals(-1L, APAWlApp.getPendingPurchase().longValue());
        assertEquals(0, notifications().size());
    }

    @Test
    public void googlePurchaseFromTheAboPageIsAskedOfTheStore() throws Exception {
        ShelfActivity shelf = startShelf();
        waitForList(shelf);

        tapLink(openAboPage(shelf), "buyAndroidProduct");

        assertEquals(Integer.valueOf(10), shadowOf(shelf).getLastShownDialogId());
    }

    @Test
    public void mailLinkOnTheAboPageIsLeftToTheWebView() throws Exception {
        ShelfActivity shelf = startShelf();
        waitForList(shelf);
        WebView web = openAboPage(shelf);

        // Returning false leaves the mail link to the WebView, and the abo dialog stays open.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:abo@example.com"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void secondPurchaseWhileOneIsPendingIsRefused() throws Exception {
        ShelfActivity shelf = startShelf();
        waitForList(shelf);
        // A purchase is already pending before the tap.
        APAWlApp.setPendingPurchase(Long.valueOf(1000L));

        tapLink(shelf.getWebView(), "buyAndroidProduct");

        // The test expects dialog 11, and the earlier pending purchase is kept.
        assertEquals(Integer.valueOf(11), shadowOf(shelf).getLastShownDialogId());
        assertEquals(1000L, APAWlApp.getPendingPurchase().longValue());
    }

    @Test
    public void receiptTheServerRefusesRedeemsNothing() throws Exception {
        // the store completes the purchase, but the server does not know the receipt
        BillingService.approvePurchase("issue.1001", "token-forged", "user-g2");
        ShelfActivity shelf = startShelf();
        waitForList(shelf);

        tapLink(shelf.getWebView(), "buyAndroidProduct");
        // Any log line under the BillingService tag counts as the server's answer. Checking
        // earlier would race the background request.
        waitFor("server's refusal", () -> !ShadowLog.getLogsForTag("BillingService").isEmpty());

        assertNull(DatabaseHelper.loadIssue(APAWlApp.getDatabase(), 1001L));
        // The refused receipt leaves the purchase pending, creates no row and shows no dialog.
        assertEquals(1001L, APAWlApp.getPendingPurchase().longValue());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void failedAmazonPurchaseClearsPendingAndSaysSo() throws Exception {
        ShelfActivity shelf = startShelfOnAmazonDevice();

        tapLink(openAboPage(shelf), "buyAmazonProduct");

        waitFor("amazon dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(shelf.getString(R.string.amazon_failed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A failed purchase clears the pending id.
        assertEquals(-1L, APAWlApp.getPendingPurchase().longValue());
    }

    @Test
    public void approvedAmazonPurchaseIsDownloadedOnTheNextTap() throws Exception {
        ShelfActivity shelf = startShelfOnAmazonDevice();
        PurchasingManager.approveNextPurchase(Item.ItemType.CONSUMABLE, "issue.1000", "token-a1");
        // The receipt is built from the product, the token, the trimmed app key and the library's
        // USER_ID, so that it matches the approved purchase.
        post("/test/receipt", "productId=issue.1000/purchaseToken=token-a1/developerSecret="
                + APAWlApp.getAmazonKey().trim() + "/userId=" + PurchasingManager.USER_ID);

        tapLink(openAboPage(shelf), "buyAmazonProduct");

        waitFor("amazon dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(shelf.getString(R.string.amazon_sucessful_consumeable),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The purchase itself does not download. The next tap on the issue does, because the
        // server now accepts it.
        tapGridIssue(shelf, 1000L);
        waitFor("bought issue downloaded", () -> downloaded(1000L));
    }

    @Test
    public void promoLogoutLinkLogsOutAndSaysSo() throws Exception {
        // An abo number is stored first, so the logout has something to clear.
        APAWlApp.getPreferences().edit().putString("settings_abonumber", "4711").commit();
        ShelfActivity shelf = startShelf();
        waitForList(shelf);

        tapLink(shelf.getWebView(), "logout");

        assertEquals(shelf.getString(R.string.alert_dialog_logout_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("", APAWlApp.getAboNumber());
    }

    /** The app process on an Amazon device: its start reads amazon.properties; activities register the observer. */
    private static ShelfActivity startShelfOnAmazonDevice() throws Exception {
        // The manufacturer is set before the application's onCreate runs again, because the app
        // reads it when it starts. idle() then runs the tasks that start posted.
        ShadowBuild.setManufacturer("Amazon");
        RuntimeEnvironment.getApplication().onCreate();
        idle();
        ShelfActivity shelf = startShelf();
        waitForList(shelf);
        return shelf;
    }

    /** Taps an unpaid issue: the app shows the abo page (dialog 5). Returns its web view. */
    private static WebView openAboPage(ShelfActivity shelf) throws Exception {
        tapGridIssue(shelf, 1000L);
        waitFor("abo page", () -> ShadowDialog.getLatestDialog() instanceof JpgViewerWebViewDialog);
        // Searches the dialog's decor view for its WebView.
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
    }

    /** Taps the link with this action on the page the stand-in served to the web view. */
    private static void tapLink(WebView web, String action) throws Exception {
        // The action is inserted into the pattern as it is, so it must contain no regex
        // metacharacters. The group captures the whole href value.
        Matcher link = Pattern.compile("href=\"([^\"]*action=" + action + "[^\"]*)\"")
                .matcher(StandInServer.fetch(shadowOf(web).getLastLoadedUrl()));
        assertTrue("link " + action + " on " + shadowOf(web).getLastLoadedUrl(), link.find());
        // The href comes from HTML, so &amp; is turned back into & before the URL reaches the
        // client.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1).replace("&amp;", "&"));
        idle();
    }

    private static boolean downloaded(long issueId) {
        Issue2 stored = DatabaseHelper.loadIssue(APAWlApp.getDatabase(), issueId);
        // An issue counts as downloaded once its loaded bytes reach its ZIP size. A missing row
        // counts as not downloaded.
        return stored != null && stored.getBytesLoaded() >= stored.getZipBytes();
    }

    private static org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
