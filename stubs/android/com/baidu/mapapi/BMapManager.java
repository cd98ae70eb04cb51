package com.baidu.mapapi;

import android.content.Context;

/** Stand-in for the Baidu map SDK's manager (a map renderer that no registry here serves). */
public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(MKGeneralListener listener) {
		return true;
	}
}
