/*
 * Holds one purchase record, with fields that map one to one onto the purchase_log columns, which
 * DatabaseHelper writes and reads by those column names. Every field is text except purchaseTime.
 * Adding a field here also needs a column in onCreate and a line in both the insert and the read
 * method.
 */
package com.telbetra.android.hellokittystore.info;

public class PurchaseLogInfo {
	private String orderId;
	private String responseCode;
	private String responseMessage;
	private String packageName;
	private String productId;
	/**
	 * Stored in an INTEGER column and read back with Cursor.getLong, so values larger than an int
	 * keep their full size.
	 */
	private long purchaseTime;
	private String purchaseState;
	private String developerPayload;
	private String purchaseToken;
	/**
	 * deviceId and packageId together are the lookup key of getPurchaseLogByDeviceIdAndPackageId;
	 * nothing makes the pair unique, so the newest row is the one returned.
	 */
	private String deviceId;
	private String packageId;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public void setPurchaseTime(long purchaseTime) {
		this.purchaseTime = purchaseTime;
	}

	public String getPurchaseState() {
		return purchaseState;
	}

	public void setPurchaseState(String purchaseState) {
		this.purchaseState = purchaseState;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public void setDeveloperPayload(String developerPayload) {
		this.developerPayload = developerPayload;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public void setPurchaseToken(String purchaseToken) {
		this.purchaseToken = purchaseToken;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}
}
