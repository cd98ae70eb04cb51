package com.baidu.location;

/** Stand-in for the Baidu location SDK's options (a location device that no registry here serves). */
public class LocationClientOption {

	public void setOpenGps(boolean open) {
	}

	public void setAddrType(String type) {
	}

	public void setCoorType(String type) {
	}

	public void disableCache(boolean disable) {
	}
}
