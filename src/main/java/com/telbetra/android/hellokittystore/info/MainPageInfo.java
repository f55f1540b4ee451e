/*
 * Holds one entry of the sticker list: id, title, image, price text, whether it is free, and
 * imagePackage, a list of strings. It is Serializable so HelloKittySticker can pass a tapped entry
 * to the detail page in a Bundle; the ArrayList field is serialized along with it, so every field
 * must stay serializable.
 */
package com.telbetra.android.hellokittystore.info;

import java.io.Serializable;
import java.util.ArrayList;

public class MainPageInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private long id;
	private String title;
	private String image;
	private String price;
	private boolean free;
	private ArrayList<String> imagePackage;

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

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public boolean isFree() {
		return free;
	}

	public void setFree(boolean free) {
		this.free = free;
	}

	public ArrayList<String> getImagePackage() {
		return imagePackage;
	}

	public void setImagePackage(ArrayList<String> imagePackage) {
		this.imagePackage = imagePackage;
	}
}
