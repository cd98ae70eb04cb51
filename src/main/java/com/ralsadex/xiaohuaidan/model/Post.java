/*
 * Holds one post: the author, moderator, pet details, title and content, per-viewer flags,
 * counters, picture lists and time fields. It is Serializable, and it also holds a list of
 * PraiseCustomer objects. Every field is a plain reference with a setter, and most have getters.
 * Nothing is computed or checked; each field stays null until set.
 */
package com.ralsadex.xiaohuaidan.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Post implements Serializable {
	/**
	 * Changing this value makes Post objects serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String postId;
	private String customerId;
	/**
	 * moderatorsId and moderatorsName are set independently, and setting one never updates the
	 * other.
	 */
	private String moderatorsId;
	private String moderatorsName;
	private String customerName;
	private String customerPortrait;
	private String customerRegion;
	/**
	 * For a Post to serialize, every element must be serializable too; PraiseCustomer implements
	 * Serializable, and so does ArrayList.
	 */
	private ArrayList<PraiseCustomer> praiseCustomers;
	/**
	 * The three is-flags default to null, unlike Fans.isFans, which starts at "0"; a caller
	 * comparing them must handle null.
	 */
	private String isPraise;
	private String isCollection;
	private String isAttention;
	private String petPortrait;
	private String petName;
	private String petAge;
	private String petSex;
	private String petBreed;
	private String petRace;
	private String title;
	private String content;
	/**
	 * The counters are strings; to increment one, a caller must parse it, change it and set it
	 * back, since nothing here does arithmetic.
	 */
	private String praiseNum;
	private String collectNum;
	private String clickRate;
	/**
	 * postPics and originalUrl are separate lists, and nothing here keeps them the same length or
	 * in the same order.
	 */
	private ArrayList<String> postPics;
	/**
	 * originalUrl has only a setter here; no getter is declared.
	 */
	private ArrayList<String> originalUrl;
	/**
	 * timeDiff and createTime are stored separately, and neither is derived from the other.
	 */
	private String timeDiff;
	private String createTime;
	private String total;

	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getModeratorsId() {
		return moderatorsId;
	}

	public void setModeratorsId(String moderatorsId) {
		this.moderatorsId = moderatorsId;
	}

	public String getModeratorsName() {
		return moderatorsName;
	}

	public void setModeratorsName(String moderatorsName) {
		this.moderatorsName = moderatorsName;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getCustomerPortrait() {
		return customerPortrait;
	}

	public void setCustomerPortrait(String customerPortrait) {
		this.customerPortrait = customerPortrait;
	}

	public String getCustomerRegion() {
		return customerRegion;
	}

	public void setCustomerRegion(String customerRegion) {
		this.customerRegion = customerRegion;
	}

	public ArrayList<PraiseCustomer> getPraiseCustomers() {
		return praiseCustomers;
	}

	public void setPraiseCustomers(ArrayList<PraiseCustomer> praiseCustomers) {
		this.praiseCustomers = praiseCustomers;
	}

	public String getIsPraise() {
		return isPraise;
	}

	public void setIsPraise(String isPraise) {
		this.isPraise = isPraise;
	}

	public String getIsCollection() {
		return isCollection;
	}

	public void setIsCollection(String isCollection) {
		this.isCollection = isCollection;
	}

	public String getIsAttention() {
		return isAttention;
	}

	public void setIsAttention(String isAttention) {
		this.isAttention = isAttention;
	}

	public String getPetPortrait() {
		return petPortrait;
	}

	public void setPetPortrait(String petPortrait) {
		this.petPortrait = petPortrait;
	}

	public String getPetName() {
		return petName;
	}

	public void setPetName(String petName) {
		this.petName = petName;
	}

	public String getPetAge() {
		return petAge;
	}

	public void setPetAge(String petAge) {
		this.petAge = petAge;
	}

	public String getPetSex() {
		return petSex;
	}

	public void setPetSex(String petSex) {
		this.petSex = petSex;
	}

	public String getPetBreed() {
		return petBreed;
	}

	public void setPetBreed(String petBreed) {
		this.petBreed = petBreed;
	}

	public void setPetRace(String petRace) {
		this.petRace = petRace;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPraiseNum() {
		return praiseNum;
	}

	public void setPraiseNum(String praiseNum) {
		this.praiseNum = praiseNum;
	}

	public String getCollectNum() {
		return collectNum;
	}

	public void setCollectNum(String collectNum) {
		this.collectNum = collectNum;
	}

	public String getClickRate() {
		return clickRate;
	}

	public void setClickRate(String clickRate) {
		this.clickRate = clickRate;
	}

	public ArrayList<String> getPostPics() {
		return postPics;
	}

	public void setPostPics(ArrayList<String> postPics) {
		this.postPics = postPics;
	}

	public void setOriginalUrl(ArrayList<String> originalUrl) {
		this.originalUrl = originalUrl;
	}

	public String getTimeDiff() {
		return timeDiff;
	}

	public void setTimeDiff(String timeDiff) {
		this.timeDiff = timeDiff;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}
}
