package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** Stand-in for a Baidu map marker (a map renderer that no registry here serves). */
public class OverlayItem {
	private final GeoPoint point;
	private final String title;
	private Drawable marker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	public String getTitle() {
		return title;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
