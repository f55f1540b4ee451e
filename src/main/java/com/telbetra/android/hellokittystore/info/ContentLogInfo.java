/*
 * Holds one downloaded package as stored in the content log: its package id, which is unique
 * there, its title and description, and its preview both as fetched reference and as saved path.
 * It is Serializable because MyStickerDetailPage receives it inside a Bundle, and that screen
 * reads only the package id.
 */
package com.telbetra.android.hellokittystore.info;

import java.io.Serializable;

public class ContentLogInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String packageId;
	private String title;
	private String description;
	private String imagePreview;
	private String imagePreviewPath;

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImagePreview() {
		return imagePreview;
	}

	public void setImagePreview(String imagePreview) {
		this.imagePreview = imagePreview;
	}

	public String getImagePreviewPath() {
		return imagePreviewPath;
	}

	public void setImagePreviewPath(String imagePreviewPath) {
		this.imagePreviewPath = imagePreviewPath;
	}
}
