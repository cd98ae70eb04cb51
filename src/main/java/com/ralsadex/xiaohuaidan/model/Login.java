/*
 * Holds login details: an int type, name, uuid, password and an int lastLogin.
 */
package com.ralsadex.xiaohuaidan.model;

public class Login {
	/**
	 * type starts at -1, so a Login whose type was never set can be told apart from one explicitly
	 * set to 0.
	 */
	private int type = -1;
	private String name;
	private String uuid;
	private String password;
	private int lastLogin;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getLastLogin() {
		return lastLogin;
	}

	public void setLastLogin(int lastLogin) {
		this.lastLogin = lastLogin;
	}
}
