package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a Baidu map layer of markers (a map renderer that no registry here serves): it
 * keeps its items; a tap on item i reaches onTap(i).
 */
public class ItemizedOverlay<T extends OverlayItem> extends Overlay {
	private final List<T> items = new ArrayList<T>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
	}

	public void addItem(T item) {
		items.add(item);
	}

	public T getItem(int index) {
		return items.get(index);
	}

	public int size() {
		return items.size();
	}

	public boolean onTap(int index) {
		return false;
	}

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
