package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for ShareSDK's one-key share GUI (a share service that no registry here serves). show
 * shares to the WeChat moments platform: on the main thread it hands the share to the customize
 * callback, keeps it as the last share and reports it done.
 */
public class OnekeyShare {
	public static final String PLATFORM = "WechatMoments";
	/** The last share handed on. */
	public static Platform.ShareParams lastShare;

	private final Platform.ShareParams params = new Platform.ShareParams();
	private ShareContentCustomizeCallback callback;

	public void disableSSOWhenAuthorize() {
	}

	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
		params.setTitle(title);
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		params.setText(text);
	}

	public void setImageUrl(String imageUrl) {
		params.setImageUrl(imageUrl);
	}

	public void setUrl(String url) {
		params.setUrl(url);
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.callback = callback;
	}

	public void show(final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Platform platform = new Platform(context, PLATFORM) {
				};
				if (callback != null) {
					callback.onShare(platform, params);
				}
				lastShare = params;
				Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
