/*
 * Holds a package with its id, title, image, description and images. Here imagePackage is a list
 * of ContentInfo name and address pairs, where MainPageInfo keeps plain strings. Neither this
 * class nor ContentInfo is Serializable, so it cannot travel in a Bundle through putSerializable.
 */
package com.telbetra.android.hellokittystore.info;

import java.util.ArrayList;

public class PackageImageInfo {
	private long id;
	private String title;
	private String image;
	private String description;
	private ArrayList<ContentInfo> imagePackage;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ArrayList<ContentInfo> getImagePackage() {
		return imagePackage;
	}

	public void setImagePackage(ArrayList<ContentInfo> imagePackage) {
		this.imagePackage = imagePackage;
	}
}
