// Stand-in for the Amazon In-App Purchasing SDK v1 (com.amazon.inapp.purchasing): no store; purchases FAIL unless a test approved one.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

public final class PurchasingManager {

	/** The user id the stand-in store reports. */
	public static final String USER_ID = "standin-amazon-user";

	private static BasePurchasingObserver observer;
	private static int nextRequestId = 1;
	private static Receipt approvedReceipt;

	private PurchasingManager() {
	}

	/** Test-only: the store completes the next purchase of sku with this receipt. */
	public static synchronized void approveNextPurchase(Item.ItemType type, String sku, String purchaseToken) {
		approvedReceipt = new Receipt(type, sku, purchaseToken);
	}

	/**
	 * Never calls onSdkAvailable, which Amazon's SDK invokes once an observer is registered.
	 */
	public static synchronized void registerObserver(BasePurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
	}

	public static synchronized void initiateGetUserIdRequest() {
		final String requestId = String.valueOf(nextRequestId++);
		final BasePurchasingObserver target = observer;
		if (target != null) {
			post(new Runnable() {
				@Override
				public void run() {
					target.onGetUserIdResponse(new GetUserIdResponse(requestId,
							GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, USER_ID));
				}
			});
		}
	}

	/**
	 * Returns no request id, unlike Amazon's SDK, which also shows its purchase dialog before
	 * answering.
	 */
	public static synchronized void initiatePurchaseRequest(String sku) {
		final String requestId = String.valueOf(nextRequestId++);
		final BasePurchasingObserver target = observer;
		Receipt receipt = null;
		if (approvedReceipt != null && approvedReceipt.getSku().equals(sku)) {
			receipt = approvedReceipt;
			approvedReceipt = null;
		}
		final PurchaseResponse response = receipt != null
				? new PurchaseResponse(requestId, USER_ID, PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, receipt)
				: new PurchaseResponse(requestId, USER_ID, PurchaseResponse.PurchaseRequestStatus.FAILED, null);
		if (target != null) {
			post(new Runnable() {
				@Override
				public void run() {
					target.onPurchaseResponse(response);
				}
			});
		}
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
