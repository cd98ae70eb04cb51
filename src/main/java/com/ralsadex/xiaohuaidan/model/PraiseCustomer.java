/*
 * Holds a praising user's id and image url; it implements Serializable because Post keeps a list
 * of these and is itself serialized. Only url can be read back.
 */
package com.ralsadex.xiaohuaidan.model;

import java.io.Serializable;

public class PraiseCustomer implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String url;

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
