/*
 * Starts an in-app purchase for an issue and allows only one pending purchase at a time. With
 * nothing pending and billing supported, it sends the request. If the request is accepted, it
 * records the issue id as pending, stores a hash and a display label for the issue, and shows a
 * pending notification. A purchase already pending shows dialog 11. A refused request, or missing
 * billing support, cancels the pending notification and shows dialog 10 or 9.
 */
package at.apa.pdfwlclient.shelf;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.inappbilling.PurchaseManager;
import at.apa.pdfwlclient.model.IssueInfo;
import at.apa.pdfwlclient.util.FileUtils;
import at.apa.pdfwlclient.wiblatt.R;

import java.text.SimpleDateFormat;

public class PurchaseRequester {
	private static final String logTag = PurchaseRequester.class.getSimpleName();

	public static void requestPurchase(Long issueId, String productId, ShelfActivity activity) {
		String TAG = logTag;
		String str = "###IAP requestPurchase: issueId = " + issueId;
		// A pending value of -1 is treated as no purchase pending. Any other value blocks a new
		// request.
		if (APAWlApp.getPendingPurchase().longValue() != -1) {
			activity.showDialog(11);
		} else if (activity.billingService.isBillingSupported()) {
			TAG = logTag;
			str = "productId=" + productId;
			if (activity.billingService.requestPurchase(productId, activity.errorMessage)) {
				APAWlApp.setPendingPurchase(issueId);
				// The issue must be known to the download manager, because its date and name are
				// read without a null check.
				IssueInfo alternateIssueInfo = activity.getDownloadManager().findIssueByAnyId(issueId.longValue());
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// The hash input is the issue date as yyyy-MM-dd, a slash and the device udid,
				// hashed to MD5 hex.
				APAWlApp.setPendingPurchaseHash(FileUtils.md5Hex(sdf.format(alternateIssueInfo.getDate()) + "/" + APAWlApp.getUdid()));
				// This label format is set to the GMT zone, while the hash format above uses the
				// default time zone.
				sdf = new SimpleDateFormat("EEE', 'dd'.'MM'.'");
				sdf.setTimeZone(APAWlApp.gmtZone);
				APAWlApp.setPendingInAppIssueInfo(sdf.format(alternateIssueInfo.getDate()) + "/" + alternateIssueInfo.getName());
				TAG = logTag;
				str = "###IAP requestPurchase: APAWlApp.getInAppPurchasePendingIssueId = " + APAWlApp.getPendingPurchase();
				TAG = logTag;
				str = "###IAP requestPurchase: issueId = " + issueId;
				PurchaseManager.showPendingNotification(R.string.in_app_billing_pending_notification_details, R.string.in_app_billing_pending_notification, activity.getApplicationContext());
				return;
			}
			TAG = logTag;
			PurchaseManager.cancelPendingNotification();
			activity.showDialog(10);
		} else {
			PurchaseManager.cancelPendingNotification();
			TAG = logTag;
			activity.showDialog(9);
		}
	}
}
