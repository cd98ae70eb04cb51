/*
 * Holds an error as an int code and a message string; code is 0 and message null until set.
 */
package com.ralsadex.xiaohuaidan.model;

public class ErrorInfo {
	private int code;
	private String message;

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
