package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/** Stand-in for ShareSDK's QQ platform (a sign-in and share service that no registry here serves). */
public class QQ extends Platform {
	public static final String NAME = "QQ";

	public QQ(Context context) {
		super(context, NAME);
	}
}
