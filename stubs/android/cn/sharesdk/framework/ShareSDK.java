package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK (a sign-in and share service that no registry here serves): the entry
 * point. There is nothing to set up.
 */
public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
