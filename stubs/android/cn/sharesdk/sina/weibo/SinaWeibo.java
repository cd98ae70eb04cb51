package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/** Stand-in for ShareSDK's SinaWeibo platform (a sign-in and share service that no registry here serves). */
public class SinaWeibo extends Platform {
	public static final String NAME = "SinaWeibo";

	public SinaWeibo(Context context) {
		super(context, NAME);
	}
}
