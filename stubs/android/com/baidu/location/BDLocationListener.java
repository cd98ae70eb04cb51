package com.baidu.location;

/** Stand-in for the Baidu location SDK's listener (a location device that no registry here serves). */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
