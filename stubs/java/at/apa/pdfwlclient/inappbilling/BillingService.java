// Stand-in for the Google Play in-app billing (v2) client: the store never pays by itself; a purchase succeeds only after a test's approvePurchase.
package at.apa.pdfwlclient.inappbilling;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.model.Issue2;
import at.apa.pdfwlclient.network.Services2Impl;
import at.apa.pdfwlclient.soap.SoapFaultException;

import java.util.HashMap;
import java.util.Map;

public class BillingService {
	private static final String TAG = BillingService.class.getSimpleName();

	/** productId → {purchaseToken, userId}, set only by tests. */
	private static final Map<String, String[]> approved = new HashMap<String, String[]>();
	/** Receipt of the purchase the store completed and that is not yet redeemed. */
	private static String[] completed;

	/** Test-only: the store completes the next purchase of productId with this receipt. */
	public static synchronized void approvePurchase(String productId, String purchaseToken, String userId) {
		approved.put(productId, new String[] { productId, purchaseToken, userId });
	}

	public void setContext(Context context) {
	}

	public void unbind() {
		// nothing bound
	}

	public boolean isBillingSupported() {
		return true;
	}

	/**
	 * Asks the store for a purchase. Without a test's approval the store does not complete it.
	 */
	public boolean requestPurchase(String productId, String payload) {
		synchronized (BillingService.class) {
			String[] receipt = approved.remove(productId);
			if (receipt == null) {
				return false;
			}
			completed = receipt;
		}
		// posted, so the caller stores the pending issue first
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				redeemApproved();
			}
		});
		return true;
	}

	/** Redeems the completed purchase, if any, on a worker thread. */
	static void redeemApproved() {
		final String[] receipt;
		synchronized (BillingService.class) {
			receipt = completed;
			completed = null;
		}
		if (receipt == null || APAWlApp.getPendingPurchase().longValue() == -1L) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				redeem(receipt[0], receipt[1], receipt[2]);
			}
		}).start();
	}

	static void redeem(String productId, String purchaseToken, String userId) {
		try {
			Issue2 issue = ((Services2Impl) APAWlApp.getWebService()).getIssueDetailsForPayment(
					APAWlApp.getPendingPurchase().longValue(), productId, purchaseToken, userId);
			if (issue == null) {
				return;
			}
			APAWlApp.getDownloadManager().queueIssueDownload(issue);
			APAWlApp.setPendingPurchase(Long.valueOf(-1L));
			PurchaseManager.cancelPendingNotification();
			PurchaseManager.notifyPurchased();
		} catch (SoapFaultException e) {
			Log.e(TAG, "purchase not redeemed: " + e.getMessage());
		}
	}
}
