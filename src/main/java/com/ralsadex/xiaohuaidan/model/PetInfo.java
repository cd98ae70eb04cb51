package com.ralsadex.xiaohuaidan.model;

import java.io.Serializable;

/**
 * Holds one pet's profile: id, name, head image, sex, tribe, clan and birthday. It is Serializable
 * so it can travel inside a serialized UserInfo.
 */
public class PetInfo implements Serializable {
	/**
	 * Changing this value breaks deserialization of PetInfo objects stored under the old one.
	 */
	private static final long serialVersionUID = 1L;
	private String petId;
	private String name;
	private String head;
	/**
	 * sex is an int here, while NearbyHuman and Post keep pet sex as a String, so values must be
	 * converted between the two forms.
	 */
	private int sex;
	private String tribe;
	private String clan;
	/**
	 * birthday is stored as raw text; nothing here parses or validates it.
	 */
	private String birthday;

	public String getPetId() {
		return petId;
	}

	public void setPetId(String petId) {
		this.petId = petId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getTribe() {
		return tribe;
	}

	public void setTribe(String tribe) {
		this.tribe = tribe;
	}

	public String getClan() {
		return clan;
	}

	public void setClan(String clan) {
		this.clan = clan;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
}
