package com.amazon.inapppurchase;

import android.os.AsyncTask;
import android.util.Log;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;

import java.util.Map;

/**
 * An asynchronous task to lookup information about items to be sold.
 */
class ItemDataAsyncTask extends
		AsyncTask<ItemDataResponse, Void, Void> {
	final MyPurchaseObserver observer;

	/**
	 * Creates a new {@link ItemDataAsyncTask}.
	 * 
	 * @param purchaseObserver
	 *            the associated PurchaseObserver.
	 */
	ItemDataAsyncTask(final MyPurchaseObserver purchaseObserver) {
		this.observer = purchaseObserver;
	}

	/**
	 * Only logs the response. FAILED, and any status not listed, do nothing.
	 */
	@Override
	protected Void doInBackground(final ItemDataResponse... params) {
		final ItemDataResponse itemDataResponse = (ItemDataResponse) params[0];
		
		
		switch (itemDataResponse.getItemDataRequestStatus()) {
		// This case deliberately falls through into SUCCESSFUL, so the available items are logged
		// as well.
		case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
			// Skus that can not be purchased will be here.
			for (final String s : itemDataResponse.getUnavailableSkus()) {	
				Log.d(MyPurchaseObserver.TAG, "##Amazon: Unavailable SKU:" + s);
			}
			// fall through
		case SUCCESSFUL:
			final Map<String, Item> items = itemDataResponse.getItemData();
			for(String key : items.keySet())
			{
				Item item = items.get(key);
				Log.d(MyPurchaseObserver.TAG, "##Amazon: "+String.format(
						"Item: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n", item.getTitle(),
						item.getItemType(), item.getSku(), item.getPrice(), item.getDescription()));
			}
			break;
		case FAILED:
			break;
		}

		return null;
	}
}
