package com.baidu.location;

/** Stand-in for the Baidu location SDK's fix (a location device that no registry here serves). */
public class BDLocation {
	double latitude, longitude;
	float radius, direction;
	String addrStr, city, district;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public float getDerect() {
		return direction;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
