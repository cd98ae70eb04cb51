package com.ralsadex.xiaohuaidan.utils.image.util;

public class FileManager {
	
	/**
	 * 获取文件保存目录
	 */
	public static String getSaveFilePath() {
		// Only the SD-card branch returns a path that ends with a slash.
		if (CommonUtil.hasSDCard()) {
			return CommonUtil.getRootFilePath() + "com.pet/files/";
		} else {
			return CommonUtil.getRootFilePath() + "com.pet/" + "files";
		}
	}
}
