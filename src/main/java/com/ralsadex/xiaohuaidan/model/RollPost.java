/*
 * Holds a rolling-post entry: id, title, content, postUrl, picUrl and total, all strings. Only
 * postUrl and picUrl have getters; the other fields can only be set.
 */
package com.ralsadex.xiaohuaidan.model;

public class RollPost {
	private String id;
	private String title;
	private String content;
	private String postUrl;
	private String picUrl;
	private String total;

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPostUrl() {
		return postUrl;
	}

	public void setPostUrl(String postUrl) {
		this.postUrl = postUrl;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public void setTotal(String total) {
		this.total = total;
	}
}
