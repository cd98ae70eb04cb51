/*
 * Picks where files are saved: the external storage root when it is mounted, otherwise the app's
 * internal files directory. Either path ends with a slash, so callers can append file names
 * directly.
 */
package com.ralsadex.xiaohuaidan.utils.image.util;

import android.os.Environment;

import com.ralsadex.xiaohuaidan.PetPlanetApplication;

public class CommonUtil {

	/** 是否有SD卡 */
	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 文件保存的根目录，以"/"结尾 */
	public static String getRootFilePath() {
		if (hasSDCard()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		}
		return PetPlanetApplication.getInstance().getFilesDir().getAbsolutePath() + "/";
	}
}
