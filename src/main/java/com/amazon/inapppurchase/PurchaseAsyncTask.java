/*
 * Processes one Amazon purchase response in two phases that share the message field.
 * doInBackground runs off the UI thread: it records the buyer in the observer, reports successful
 * subscription or consumable receipts to the web service for the pending issue, and clears the
 * pending purchase on every non-successful status. onPostExecute then runs on the UI thread and
 * shows an alert on the observer's activity only if a message was set. The returned success flag
 * is true only for SUCCESSFUL and ALREADY_ENTITLED.
 */
package com.amazon.inapppurchase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.network.Services2Impl;
import at.apa.pdfwlclient.soap.SoapFaultException;
import at.apa.pdfwlclient.wiblatt.R;

import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.Receipt;

/**
 * An asynchronous task to handle the response to a purchase request.
 */
class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean> {
	final MyPurchaseObserver observer;
	/**
	 * An empty message means no dialog. Paths that never assign it, such as ENTITLED or a failed
	 * web call, end silently.
	 */
	String message = "";

	/**
	 * Creates a new {@link PurchaseAsyncTask}.
	 * 
	 * @param purchaseObserver
	 *            the associated PurchaseObserver whose activity shows the
	 *            result of the AsyncTask.
	 */
	PurchaseAsyncTask(final MyPurchaseObserver purchaseObserver) {
		this.observer = purchaseObserver;
	}

	@Override
	protected Boolean doInBackground(final PurchaseResponse... params) {
		final PurchaseResponse purchaseResponse = (PurchaseResponse) params[0];
		
		// Sets the user from the response before touching preferences, because the preferences
		// file is named after currentUser.
		observer.currentUser = purchaseResponse.getUserId();
		
		

		boolean success = false;
		
		observer.getSharedPreferencesForCurrentUser();
		SharedPreferences.Editor editor = observer.getSharedPreferencesEditor();
		switch (purchaseResponse.getPurchaseRequestStatus()) {
		case SUCCESSFUL:
			// The issue awaiting purchase is read here. On this path it is not reset to -1, unlike
			// the failure branches.
			Long pendingIssueId = APAWlApp.getPendingPurchase();
			// The cast requires getWebService to return a Services2Impl; any other implementation
			// would throw ClassCastException here.
			Services2Impl webService = (Services2Impl) APAWlApp.getWebService();
			 Receipt receipt = purchaseResponse.getReceipt();
		       switch (receipt.getItemType()) {
		         case SUBSCRIPTION: 
		       
		        	 Log.d(MyPurchaseObserver.TAG, "##Amazon: subscription purchased");
		        	 try {
							// Reports the SKU, purchase token and user to the server for the
							// pending issue. The success text is assigned only if this call
							// returns without a SOAP fault.
							webService.getIssueDetailsForAmazon(pendingIssueId, receipt.getSku(), receipt.getPurchaseToken(),observer.currentUser);
							message = observer.baseActivity.getResources().getString(R.string.amazon_sucessful_subscription);
						} catch (SoapFaultException e) {
							Log.e (MyPurchaseObserver.TAG, "##Amazon: issueDetails-Call Exception");
							e.printStackTrace();
						}
		           break;
		         case CONSUMABLE:
		        	 Log.d(MyPurchaseObserver.TAG, "##Amazon: consumable purchased");
		        	 try {
							webService.getIssueDetailsForAmazon(pendingIssueId, receipt.getSku(), receipt.getPurchaseToken(),observer.currentUser);
							message = observer.baseActivity.getResources().getString(R.string.amazon_sucessful_consumeable);
						} catch (SoapFaultException e) {
							Log.e (MyPurchaseObserver.TAG, "##Amazon: issueDetails-Call Exception");
							e.printStackTrace();
						}
		           break;
		         // Entitlements only log, so no server call is made and no dialog appears.
		         case ENTITLED: 
		        	 Log.d(MyPurchaseObserver.TAG, "##Amazon: entitled purchased");
		           break;
		       }
		       editor.commit();
			
			observer.printReceipt(purchaseResponse.getReceipt());
			success = true;
			break;
		
		case ALREADY_ENTITLED:

			// -1 clears the pending purchase.
			APAWlApp.setPendingPurchase (-1l);
			message = observer.baseActivity.getResources().getString(R.string.amazon_already_entitled);
			// Stores true under the key that requestIds maps this request ID to.
			editor.putBoolean((String) observer.requestIds.get(purchaseResponse.getRequestId()), true);
			editor.commit();
			
			success = true;
			break;

		case INVALID_SKU:
			APAWlApp.setPendingPurchase (-1l);
			message = observer.baseActivity.getResources().getString(R.string.amazon_invalid_sku);

			Log.d(MyPurchaseObserver.TAG, "##Amazon: Invalid Sku for request "
					+ observer.requestIds.get(purchaseResponse.getRequestId()));

			break;

		case FAILED:
			APAWlApp.setPendingPurchase (-1l);
			message = observer.baseActivity.getResources().getString(R.string.amazon_failed);

			Log.d(MyPurchaseObserver.TAG, "##Amazon: Failed purchase for request"
					+ observer.requestIds.get(purchaseResponse.getRequestId()));

			break;
		}

		// INVALID_SKU and FAILED leave success false but still set a message, so the user sees an
		// alert either way.
		return success;
	}


	@Override
	protected void onPostExecute(final Boolean success) {
		super.onPostExecute(success);
		
		// The message is read here on the UI thread after doInBackground has finished writing it.
		if(!message.equals("")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(observer.baseActivity);   
			builder.setTitle(R.string.amazon_header)
				.setMessage(message)
		       .setNeutralButton("OK", new DialogInterface.OnClickListener(){
		    	   @Override
				public void onClick(DialogInterface dialog, int which) {
		        dialog.dismiss();
		      }})
		     ; 
			builder.create();
			// The dialog uses the observer's activity as context, and its single OK button only
			// dismisses it.
			builder.show();
		}
	}
}
