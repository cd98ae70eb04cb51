/*
 * Holds one entry of a fans list: ids, name, sex, portrait URL, region, creation time, total and a
 * follow flag, all as strings.
 */
package com.ralsadex.xiaohuaidan.model;

public class Fans {
	private String id;
	private String customerId;
	private String name;
	private String sex;
	private String portraitUrl;
	/**
	 * isFans starts as "0" rather than null, so getIsFans returns "0" for an entry whose flag was
	 * never set; only setIsFans puts any other value here, including null.
	 */
	private String isFans = "0";
	private String regionName;
	private String createTime;
	/**
	 * total is kept as text like every other field here, so a caller must parse it before doing
	 * any arithmetic.
	 */
	private String total;

	public void setId(String id) {
		this.id = id;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getPortraitUrl() {
		return portraitUrl;
	}

	public void setPortraitUrl(String portraitUrl) {
		this.portraitUrl = portraitUrl;
	}

	public String getIsFans() {
		return isFans;
	}

	public void setIsFans(String isFans) {
		this.isFans = isFans;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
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
