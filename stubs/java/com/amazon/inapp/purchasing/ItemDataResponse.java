// Stand-in for the Amazon In-App Purchasing SDK v1 (com.amazon.inapp.purchasing): no store; purchases FAIL unless a test approved one.
package com.amazon.inapp.purchasing;

import java.util.Map;
import java.util.Set;

public class ItemDataResponse {
	public enum ItemDataRequestStatus { SUCCESSFUL, SUCCESSFUL_WITH_UNAVAILABLE_SKUS, FAILED }

	/**
	 * Never set here, so every getter returns null, unlike Amazon's SDK.
	 */
	private String requestId;
	private ItemDataRequestStatus status;
	private Set<String> unavailableSkus;
	private Map<String, Item> itemData;

	public String getRequestId() {
		return requestId;
	}

	public ItemDataRequestStatus getItemDataRequestStatus() {
		return status;
	}

	public Set<String> getUnavailableSkus() {
		return unavailableSkus;
	}

	public Map<String, Item> getItemData() {
		return itemData;
	}
}
