/*
 * Holds one row of the download log, and the tests read its urlToken back as the address given to
 * the download service. It is not Serializable, so it cannot go into a Bundle through
 * putSerializable as it is.
 */
package com.telbetra.android.hellokittystore.info;

public class DownloadLogInfo {
	private String packageId;
	private String deviceId;
	private String token;
	private String urlToken;

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUrlToken() {
		return urlToken;
	}

	public void setUrlToken(String urlToken) {
		this.urlToken = urlToken;
	}
}
