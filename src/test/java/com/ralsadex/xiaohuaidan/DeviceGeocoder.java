package com.ralsadex.xiaohuaidan;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** The device's geocoder: the address of the place the device is at, set by the test. */
@Implements(Geocoder.class)
public class DeviceGeocoder {
	static List<Address> here = new ArrayList<Address>();

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		return here;
	}
}
