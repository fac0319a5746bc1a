package com.amazon.inapppurchase;

import android.os.AsyncTask;

import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.GetUserIdResponse.GetUserIdRequestStatus;

/**
 * An asynchronous task to lookup the Amazon user who is signed in on this
 * device.
 */
class GetUserIdAsyncTask extends AsyncTask<GetUserIdResponse, Void, Boolean> {
	final MyPurchaseObserver observer;

	/**
	 * Creates a new {@link GetUserIdAsyncTask}.
	 * 
	 * @param purchaseObserver
	 *            the associated PurchaseObserver that stores the identified
	 *            user.
	 */
	GetUserIdAsyncTask(MyPurchaseObserver purchaseObserver) {
		this.observer = purchaseObserver;
	}

	@Override
	protected Boolean doInBackground(GetUserIdResponse... params) {
		final GetUserIdResponse getUserIdResponse = (GetUserIdResponse) params[0];
		boolean success = false;
		// currentUser changes only on SUCCESSFUL. On any other status it keeps its previous value,
		// which may still be null.
		if (getUserIdResponse.getUserIdRequestStatus() == GetUserIdRequestStatus.SUCCESSFUL) {

			final String userId = getUserIdResponse.getUserId();
			observer.currentUser = userId;
			success = true;
		}
		return success;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		super.onPostExecute(success);
		// The result is only checked here, and nothing more happens for either outcome.
		if (success) {

		}
	}

}
