package at.apa.pdfwlclient.shelf;

import static at.apa.pdfwlclient.StandInServer.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.StartScreen;
import at.apa.pdfwlclient.db.DatabaseHelper;
import at.apa.pdfwlclient.inappbilling.BillingService;
import at.apa.pdfwlclient.model.Issue2;
import at.apa.pdfwlclient.wiblatt.R;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/**
 * Issue 8: buying an issue from the promo page (Google billing stand-in) or the abo page (Amazon stand-in).
 * The stores never pay by themselves; a purchase succeeds only after the test approves it, and it is redeemed
 * only when the stand-in server accepts the receipt.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends ShelfTestSupport {

    private static final String BUY = "XYApp://shelf?action=buyAndroidProduct&productId=%s&issueId=1001";

    @Before
    public void noSubscription() throws Exception {
        post("/test/reset", "");
        APAWlApp.getPreferences().edit().putString("settings_abonumber", "").putString("settings_abopassword", "")
                .commit();
    }

    @Test
    public void unpaidGooglePurchaseShowsNotCompletedAndDownloadsNothing() throws Exception {
        ShelfActivity shelf = startShelf();
        waitForList(shelf);

        clickPromoLink(shelf, String.format(BUY, "issue.1001"));

        assertEquals(Integer.valueOf(10), shadowOf(shelf).getLastShownDialogId());
        assertEquals(-1L, APAWlApp.getPendingPurchase().longValue());
        settle(1000);
        assertNull(DatabaseHelper.loadIssue(APAWlApp.getDatabase(), 1001L));
    }

    @Test
    public void approvedGooglePurchaseIsRedeemedDownloadedAndConfirmed() throws Exception {
        BillingService.approvePurchase("issue.1001", "token-g1", "user-g1");
        post("/test/receipt", "issue.1001/token-g1/user-g1");
        ShelfActivity shelf = startShelf();
        waitForList(shelf);

        clickPromoLink(shelf, String.format(BUY, "issue.1001"));
        // the pending purchase and its notification, which reopens the app
        assertEquals(1001L, APAWlApp.getPendingPurchase().longValue());
        Intent reopen = shadowOf(notifications().getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(StartScreen.class.getName(), reopen.getComponent().getClassName());
        assertEquals(1001L, reopen.getLongExtra("IN_APP_PURCHASE_PENDING", -1L));

        waitFor("purchased issue downloaded", () -> {
            Issue2 stored = DatabaseHelper.loadIssue(APAWlApp.getDatabase(), 1001L);
            return stored != null && stored.getBytesLoaded() >= stored.getZipBytes();
        });
        waitFor("success dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(shelf.getString(R.string.in_app_billing_notification_success_details,
                APAWlApp.getPendingInAppIssueInfo()), shadowOf(success).getMessage().toString());
        assertEquals(-1L, APAWlApp.getPendingPurchase().longValue());
        assertEquals(0, notifications().size());
    }

    @Test
    public void secondPurchaseWhileOneIsPendingIsRefused() throws Exception {
        ShelfActivity shelf = startShelf();
        waitForList(shelf);
        APAWlApp.setPendingPurchase(Long.valueOf(1000L));

        clickPromoLink(shelf, String.format(BUY, "issue.1001"));

        assertEquals(Integer.valueOf(11), shadowOf(shelf).getLastShownDialogId());
        assertEquals(1000L, APAWlApp.getPendingPurchase().longValue());
    }

    @Test
    public void receiptTheServerRefusesRedeemsNothing() throws Exception {
        // the store completes the purchase, but the server does not know the receipt
        BillingService.approvePurchase("issue.1001", "token-forged", "user-g2");
        ShelfActivity shelf = startShelf();
        waitForList(shelf);

        clickPromoLink(shelf, String.format(BUY, "issue.1001"));
        settle(3000);

        assertNull(DatabaseHelper.loadIssue(APAWlApp.getDatabase(), 1001L));
        assertEquals(1001L, APAWlApp.getPendingPurchase().longValue());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void failedAmazonPurchaseClearsPendingAndSaysSo() throws Exception {
        ShelfActivity shelf = startShelfOnAmazonDevice();

        clickAboPageLink(shelf, "XYApp://abo?action=buyAmazonProduct&productId=sku.1001&issueId=1001");

        waitFor("amazon dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(shelf.getString(R.string.amazon_failed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(-1L, APAWlApp.getPendingPurchase().longValue());
    }

    @Test
    public void approvedAmazonPurchaseIsSubmittedWithItsReceipt() throws Exception {
        ShelfActivity shelf = startShelfOnAmazonDevice();
        PurchasingManager.approveNextPurchase(Item.ItemType.CONSUMABLE, "sku.1001", "token-a1");
        post("/test/receipt", "productId=sku.1001/purchaseToken=token-a1/developerSecret="
                + APAWlApp.getAmazonKey().trim() + "/userId=" + PurchasingManager.USER_ID);

        clickAboPageLink(shelf, "XYApp://abo?action=buyAmazonProduct&productId=sku.1001&issueId=1001");

        waitFor("amazon dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(shelf.getString(R.string.amazon_sucessful_consumeable),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** The app process on an Amazon device: its start reads amazon.properties; activities register the observer. */
    private static ShelfActivity startShelfOnAmazonDevice() throws Exception {
        ShadowBuild.setManufacturer("Amazon");
        RuntimeEnvironment.getApplication().onCreate();
        idle();
        ShelfActivity shelf = startShelf();
        waitForList(shelf);
        return shelf;
    }

    private static void clickPromoLink(ShelfActivity shelf, String url) {
        WebView promo = shelf.getWebView();
        shadowOf(promo).getWebViewClient().shouldOverrideUrlLoading(promo, url);
        idle();
    }

    /** Opens the abo page (dialog 5) and follows a link on it. */
    private static void clickAboPageLink(ShelfActivity shelf, String url) {
        Bundle extras = new Bundle();
        extras.putString("htmlFile", "http://localhost:18080/abo/index.html");
        shelf.setExtras(extras);
        shelf.showDialog(5);
        idle();
        Dialog page = ShadowDialog.getLatestDialog();
        WebView web = findWebView(page.getWindow().getDecorView());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        idle();
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) view).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    private static org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
