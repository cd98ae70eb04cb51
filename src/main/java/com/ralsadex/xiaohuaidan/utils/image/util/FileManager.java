/*
 * Picks the image save directory from CommonUtil.hasSDCard() and copies an input stream into a
 * file in 8 KB chunks, closing both streams when done.
 */
package com.ralsadex.xiaohuaidan.utils.image.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.ralsadex.xiaohuaidan.config.Constant;

public class FileManager {
	
	/**
	 * 获取文件保存目录
	 */
	public static String getSaveFilePath() {
		if (CommonUtil.hasSDCard()) {
			return CommonUtil.getRootFilePath() + Constant.IMG_PATH;
		} else {
			return CommonUtil.getRootFilePath() + Constant.IMG_PATH_ROOT + "files";
		}
	}

	/**
	 * 把输入流保存为文件，并关闭输入流
	 */
	public static void save(InputStream in, File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			// A read returning 0 or -1 ends the loop; the finally block closes both streams even
			// when a read or write throws.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
			in.close();
		}
	}
}
