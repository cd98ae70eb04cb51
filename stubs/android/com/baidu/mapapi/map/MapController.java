package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** Stand-in for the Baidu map controller (a map renderer that no registry here serves). */
public class MapController {
	private GeoPoint center;
	private int zoom;

	public void setZoom(int zoom) {
		this.zoom = Math.max(3, Math.min(19, zoom));
	}

	public void enableClick(boolean enable) {
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}

	public void setCenter(GeoPoint point) {
		center = point;
	}

	/** Zooms so that a span of micro-degrees fits: each level halves the span shown. */
	public void zoomToSpan(int latSpanE6, int lngSpanE6) {
		int span = Math.max(1, Math.max(latSpanE6, lngSpanE6));
		setZoom((int) Math.floor(Math.log(360e6 / span) / Math.log(2)));
	}
}
