package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK (a location device that no registry here serves): start
 * reports the device's last known location from Android's LocationManager once, on the main
 * thread, with the address Android's Geocoder gives for it; a device without a location reports
 * 0,0.
 */
public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (started) {
					BDLocation fix = locate();
					for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
						listener.onReceiveLocation(fix);
					}
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	private BDLocation locate() {
		BDLocation fix = new BDLocation();
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		try {
			for (String provider : manager.getAllProviders()) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (last == null || location.getTime() > last.getTime())) {
					last = location;
				}
			}
		} catch (SecurityException e) {
			return fix;
		}
		if (last == null) {
			return fix;
		}
		fix.latitude = last.getLatitude();
		fix.longitude = last.getLongitude();
		fix.radius = last.getAccuracy();
		fix.direction = last.getBearing();
		try {
			List<Address> addresses = new Geocoder(context).getFromLocation(fix.latitude, fix.longitude, 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address address = addresses.get(0);
				fix.addrStr = address.getAddressLine(0);
				fix.city = address.getLocality();
				fix.district = address.getSubLocality();
			}
		} catch (Exception e) {
			// no address for this fix
		}
		return fix;
	}
}
