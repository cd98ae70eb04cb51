package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map's popup (a map renderer that no registry here serves): showPopup
 * puts the picture on the map view, and a click on it reaches the listener.
 */
public class PopupOverlay {
	private final MapView mapView;
	private final ImageView popup;

	public PopupOverlay(MapView mapView, final PopupClickListener listener) {
		this.mapView = mapView;
		popup = new ImageView(mapView.getContext());
		popup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onClickedPopup(0);
			}
		});
	}

	public void showPopup(Bitmap bitmap, GeoPoint point, int yOffset) {
		hidePop();
		popup.setImageBitmap(bitmap);
		mapView.addView(popup);
	}

	public void hidePop() {
		mapView.removeView(popup);
	}
}
