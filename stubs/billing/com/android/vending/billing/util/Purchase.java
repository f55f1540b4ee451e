// Stand-in for Google Play in-app billing's helper class of this name (can't be had here).
package com.android.vending.billing.util;

public class Purchase {
	private String orderId;
	private String packageName;
	private String sku;
	private long purchaseTime;
	private int purchaseState;
	private String developerPayload;
	private String token;

	/**
	 * Takes each field directly, unlike Google's helper, which parses them from the purchase JSON
	 * and also keeps its signature.
	 */
	Purchase(String orderId, String packageName, String sku, long purchaseTime, int purchaseState,
			String developerPayload, String token) {
		this.orderId = orderId;
		this.packageName = packageName;
		this.sku = sku;
		this.purchaseTime = purchaseTime;
		this.purchaseState = purchaseState;
		this.developerPayload = developerPayload;
		this.token = token;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getSku() {
		return sku;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public int getPurchaseState() {
		return purchaseState;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getToken() {
		return token;
	}
}
