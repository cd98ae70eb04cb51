/*
 * Holds a version record as four strings: version, url, code and msg. Each field has a setter, and
 * every field except code has a getter.
 */
package com.ralsadex.xiaohuaidan.model;

public class ApplicationVersion {
	private String version;
	private String url;
	private String code;
	private String msg;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
