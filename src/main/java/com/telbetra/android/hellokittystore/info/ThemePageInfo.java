/*
 * Holds one theme entry: a name, an image address and a content address. The fields and accessors
 * keep their underscore names as they stand.
 */
package com.telbetra.android.hellokittystore.info;

public class ThemePageInfo {
	private String name;
	private String image_url;
	private String content_url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getContent_url() {
		return content_url;
	}

	public void setContent_url(String content_url) {
		this.content_url = content_url;
	}
}
