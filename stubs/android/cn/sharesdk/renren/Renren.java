package cn.sharesdk.renren;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/** Stand-in for ShareSDK's Renren platform (a sign-in and share service that no registry here serves). */
public class Renren extends Platform {
	public static final String NAME = "Renren";

	public Renren(Context context) {
		super(context, NAME);
	}
}
