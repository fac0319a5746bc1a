/*
 * Receives responses from the Amazon in-app purchasing SDK and hands each one to a background
 * task. SDK availability triggers a user-ID request; its response goes to GetUserIdAsyncTask,
 * which stores currentUser only when the status is SUCCESSFUL. Item data and purchase responses go
 * to ItemDataAsyncTask and PurchaseAsyncTask. Those tasks share this object's currentUser,
 * requestIds and baseActivity. currentUser also names the SharedPreferences file used for purchase
 * state.
 */
package com.amazon.inapppurchase;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import at.apa.pdfwlclient.BaseActivity;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of a BasePurchasingObserver that handles the responses of
 * the Amazon in-app purchasing SDK.
 */
public class MyPurchaseObserver extends BasePurchasingObserver {
	/**
	 * Uses the fully qualified class name as the log tag; the async tasks log under it too.
	 */
	static final String TAG = MyPurchaseObserver.class.getName();

	BaseActivity baseActivity;
	/**
	 * Written by GetUserIdAsyncTask and PurchaseAsyncTask from SDK responses, and read as a
	 * preferences file name.
	 */
	String currentUser;
	/**
	 * Raw map from SDK request IDs to values that PurchaseAsyncTask casts to String and uses as
	 * preference keys.
	 */
	public Map requestIds;

	/**
	 * Creates a new {@link MyPurchaseObserver}.
	 * 
	 * @param baseActivity
	 *            the activity in which the in-app purchasingManager is running.
	 */
	public MyPurchaseObserver(BaseActivity baseActivity) {
		super(baseActivity);
		this.baseActivity = baseActivity;
		this.requestIds = new HashMap();
	}

	@Override
	public void onSdkAvailable(boolean isSandboxMode) {
		Log.d(TAG, "##Amazon: onSdkAvailable recieved: Response -" + isSandboxMode);
		// Requesting the user ID as soon as the SDK is up lets currentUser be filled before later
		// responses need it.
		PurchasingManager.initiateGetUserIdRequest();
	}

	@Override
	public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {
		Log.d(TAG, "##Amazon: onGetUserIdResponse recieved: Response -" + getUserIdResponse);
		Log.d(TAG, "##Amazon: RequestId:" + getUserIdResponse.getRequestId());
		Log.d(TAG, "##Amazon: IdRequestStatus:" + getUserIdResponse.getUserIdRequestStatus());
		// The response is processed off the callback thread by GetUserIdAsyncTask.
		new GetUserIdAsyncTask(this).execute(getUserIdResponse);
	}
	
	

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.amazon.inapp.purchasing.BasePurchasingObserver#onItemDataResponse(
	 * com.amazon.inapp.purchasing.ItemDataResponse)
	 */
	@Override
	public void onItemDataResponse(ItemDataResponse itemDataResponse) {
		Log.d(TAG, "##Amazon: ItemDataRequestStatus" + itemDataResponse.getItemDataRequestStatus());
		Log.d(TAG, "##Amazon: ItemDataRequestId" + itemDataResponse.getRequestId());
		new ItemDataAsyncTask(this).execute(itemDataResponse);
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
		Log.d(TAG, "##Amazon: PurchaseRequestStatus: " + purchaseResponse.getPurchaseRequestStatus());

		// Receipt handling, web-service calls and the result dialog are all left to
		// PurchaseAsyncTask.
		new PurchaseAsyncTask(this).execute(purchaseResponse);
	}

	final void printReceipt(Receipt receipt) {
		Log.d(TAG, "##Amazon: "
				+ String.format("Receipt: ItemType: %s  - Sku: %s  - SubscriptionPeriod: %s - Token: %s",
						receipt.getItemType(), receipt.getSku(), receipt.getSubscriptionPeriod(),
						receipt.getPurchaseToken()));
	}
	final SharedPreferences getSharedPreferencesForCurrentUser () {
		// The preferences file is named after currentUser, so callers must set currentUser first,
		// as PurchaseAsyncTask does from the purchase response.
		return baseActivity.getSharedPreferences (currentUser, Context.MODE_PRIVATE);
	}

	final SharedPreferences.Editor getSharedPreferencesEditor () {
		return getSharedPreferencesForCurrentUser ().edit ();
	}
}
