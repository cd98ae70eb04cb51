/*
 * Holds one nearby-user record: the owner's identity, sex, region and portrait, the pet's name,
 * sex, age, race, breed and portrait, a position, a distance, an address split into province, city
 * and district, a creation time and a total. Every field is a string, and each stays null until
 * its setter runs.
 */
package com.ralsadex.xiaohuaidan.model;

import java.io.Serializable;

public class NearbyHuman implements Serializable {
	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize, with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String customerId;
	private String customerName;
	private String sex;
	private String regionName;
	private String portraitUrl;
	private String petName;
	private String petSex;
	private String petAge;
	private String race;
	private String breed;
	private String petPortraitUrl;
	/**
	 * latitude, longitude and distance are text; they must be parsed to double before being passed
	 * to Distance.doubleVal, which takes degrees as doubles.
	 */
	private String latitude;
	private String longitude;
	private String distance;
	/**
	 * province, city and district are stored separately from regionName, and setting one does not
	 * update the other.
	 */
	private String province;
	private String city;
	private String district;
	/**
	 * The setter keeps the underscore in its name, setCreate_time, matching the field; there is no
	 * getter for it.
	 */
	private String create_time;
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

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public String getPortraitUrl() {
		return portraitUrl;
	}

	public void setPortraitUrl(String portraitUrl) {
		this.portraitUrl = portraitUrl;
	}

	public String getPetName() {
		return petName;
	}

	public void setPetName(String petName) {
		this.petName = petName;
	}

	public String getPetSex() {
		return petSex;
	}

	public void setPetSex(String petSex) {
		this.petSex = petSex;
	}

	public String getPetAge() {
		return petAge;
	}

	public void setPetAge(String petAge) {
		this.petAge = petAge;
	}

	public String getRace() {
		return race;
	}

	public void setRace(String race) {
		this.race = race;
	}

	public String getBreed() {
		return breed;
	}

	public void setBreed(String breed) {
		this.breed = breed;
	}

	public String getPetPortraitUrl() {
		return petPortraitUrl;
	}

	public void setPetPortraitUrl(String petPortraitUrl) {
		this.petPortraitUrl = petPortraitUrl;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}
}
