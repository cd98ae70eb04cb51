package com.ralsadex.xiaohuaidan.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds a user profile: identity, sex, region, head and backdrop images, status flags, counters,
 * level, points and a list of the user's pets. It is Serializable, and so is its PetInfo list, so
 * the whole profile can be serialized. Most fields are strings that default to null.
 */
public class UserInfo implements Serializable {
	/**
	 * Changing this value breaks deserialization of UserInfo objects stored under the old one.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String username;
	/**
	 * sex is an int here, defaulting to 0, while the other counters and flags are strings.
	 */
	private int sex;
	private String regionName;
	private String head;
	private String backdropUrl;
	/**
	 * isNewUser starts as the empty string rather than null, so getIsNewUser returns null only
	 * after setIsNewUser(null).
	 */
	private String isNewUser = "";
	private String banned;
	/**
	 * The counts are stored as text and must be parsed before any arithmetic.
	 */
	private String praiseNum;
	private String postNum;
	private String photoNum;
	private String collectNum;
	private String fans;
	private String isAttention;
	private String focus;
	private String level;
	private String integral;
	private String isSign;
	/**
	 * The list reference is kept as given, not copied; getPetInfos returns null until it is set.
	 */
	private ArrayList<PetInfo> petInfos;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getBackdropUrl() {
		return backdropUrl;
	}

	public void setBackdropUrl(String backdropUrl) {
		this.backdropUrl = backdropUrl;
	}

	public String getIsNewUser() {
		return isNewUser;
	}

	public void setIsNewUser(String isNewUser) {
		this.isNewUser = isNewUser;
	}

	public void setBanned(String banned) {
		this.banned = banned;
	}

	public void setPraiseNum(String praiseNum) {
		this.praiseNum = praiseNum;
	}

	public String getPostNum() {
		return postNum;
	}

	public void setPostNum(String postNum) {
		this.postNum = postNum;
	}

	public void setPhotoNum(String photoNum) {
		this.photoNum = photoNum;
	}

	public String getCollectNum() {
		return collectNum;
	}

	public void setCollectNum(String collectNum) {
		this.collectNum = collectNum;
	}

	public String getFans() {
		return fans;
	}

	public void setFans(String fans) {
		this.fans = fans;
	}

	public String getIsAttention() {
		return isAttention;
	}

	public void setIsAttention(String isAttention) {
		this.isAttention = isAttention;
	}

	public String getFocus() {
		return focus;
	}

	public void setFocus(String focus) {
		this.focus = focus;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public String getIsSign() {
		return isSign;
	}

	public void setIsSign(String isSign) {
		this.isSign = isSign;
	}

	public ArrayList<PetInfo> getPetInfos() {
		return petInfos;
	}

	public void setPetInfos(ArrayList<PetInfo> petInfos) {
		this.petInfos = petInfos;
	}
}
