package com.baidu.mapapi.map;

/** Stand-in for the Baidu map's location data (a map renderer that no registry here serves). */
public class LocationData {
	public double latitude;
	public double longitude;
	public float accuracy;
	public float direction;
}
