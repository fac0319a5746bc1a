// Stand-in for the Amazon In-App Purchasing SDK v1 (com.amazon.inapp.purchasing): no store; purchases FAIL unless a test approved one.
package com.amazon.inapp.purchasing;

public class Item {
	public enum ItemType { CONSUMABLE, ENTITLED, SUBSCRIPTION }

	/**
	 * Never set, so getters return null, unlike Amazon's SDK.
	 */
	private String sku;
	private ItemType itemType;
	private String price;
	private String title;
	private String description;

	public String getSku() {
		return sku;
	}

	public ItemType getItemType() {
		return itemType;
	}

	public String getPrice() {
		return price;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}
