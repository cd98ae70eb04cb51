/*
 * Holds a moderator entry as three strings: id, name and num. id and num have getters; name only
 * has a setter.
 */
package com.ralsadex.xiaohuaidan.model;

public class Moderators {
	private String id;
	private String name;
	private String num;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}
}
