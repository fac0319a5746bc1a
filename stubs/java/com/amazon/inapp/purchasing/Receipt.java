// Stand-in for the Amazon In-App Purchasing SDK v1 (com.amazon.inapp.purchasing): no store; purchases FAIL unless a test approved one.
package com.amazon.inapp.purchasing;

public class Receipt {
	private final Item.ItemType itemType;
	private final String sku;
	private final String purchaseToken;

	Receipt(Item.ItemType itemType, String sku, String purchaseToken) {
		this.itemType = itemType;
		this.sku = sku;
		this.purchaseToken = purchaseToken;
	}

	public Item.ItemType getItemType() {
		return itemType;
	}

	public String getSku() {
		return sku;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	/**
	 * Always null; Amazon's SDK gives subscriptions a SubscriptionPeriod.
	 */
	public Object getSubscriptionPeriod() {
		return null;
	}
}
