package com.baidu.mapapi.map;

/** Stand-in for the Baidu map's own-location layer (a map renderer no registry here serves). */
public class MyLocationOverlay extends Overlay {
	private LocationData data;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public void enableCompass() {
	}
}
