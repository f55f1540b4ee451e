/*
 * Holds one stored image. Its package id and image name together form the unique key in both image
 * tables, and it also keeps the address it was fetched from and the path where it was saved. It is
 * Serializable so screens can pass it in a Bundle, as MyStickerDetailPage does for the share
 * dialog.
 */
package com.telbetra.android.hellokittystore.info;

import java.io.Serializable;

public class ContentImageLogInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String packageId;
	private String imageName;
	private String imageUrl;
	private String imagePath;

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
