/*
 * Decides whether to offer an update. checkUpdateInfo compares the server's version string with
 * the installed version name through compare, which walks the dot-separated parts as numbers, with
 * number supplying each part. A newer server version opens a dialog whose download button hands
 * the version's URL to a viewer. An equal or older one only shows a toast.
 */
package com.ralsadex.xiaohuaidan.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.ralsadex.xiaohuaidan.model.ApplicationVersion;

/**
 * 版本检查：服务器的版本比安装的新时提供下载，否则提示已是最新版本。
 */
public class VersionManager {
	private final Context context;

	public VersionManager(Context context) {
		this.context = context;
	}

	/** @param from 发起检查的界面 */
	public void checkUpdateInfo(final ApplicationVersion version, String from) {
		Logger.d("VersionManager", from + " 检查版本：" + version.getVersion());
		// A result of zero or below means the installed version is equal or newer, so no dialog is
		// shown.
		if (compare(version.getVersion(), Utils.getVersionName(context)) <= 0) {
			Utils.showToast(context, "当前已是最新版本", Toast.LENGTH_SHORT);
			return;
		}
		new AlertDialog.Builder(context).setTitle("发现新版本 " + version.getVersion())
				.setMessage("是否下载新版本？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_VIEW leaves the download to whichever app handles the URL.
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.getUrl())));
					}
				}).setNegativeButton("以后再说", null).show();
	}

	/** 按点分的数字比较两个版本号 */
	private static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			// Parts compare as numbers, so "1.10" against "1.9" gives 10 - 9 = 1 and counts as
			// newer. The result is that difference, not just its sign.
			int d = number(x, i) - number(y, i);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int number(String[] parts, int i) {
		try {
			// A missing part counts as 0, so "2.0" equals "2" and "2.0.1" is newer by 1. A part
			// that isn't a plain integer, such as "0-beta", also counts as 0.
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
