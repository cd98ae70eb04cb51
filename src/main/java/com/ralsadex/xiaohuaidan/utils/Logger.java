/*
 * Sends debug and info messages to android.util.Log only when BuildConfig.DEBUG is true.
 * String.valueOf turns a null msg into the text "null" instead of throwing.
 */
package com.ralsadex.xiaohuaidan.utils;

import android.util.Log;

import com.ralsadex.xiaohuaidan.BuildConfig;

/** 日志输出，只在调试版本中打印 */
public class Logger {

	public static void d(String tag, Object msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, Object msg) {
		if (BuildConfig.DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}
}
