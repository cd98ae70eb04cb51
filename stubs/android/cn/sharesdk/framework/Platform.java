package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's platform (a sign-in and share service that no registry here serves).
 * showUser answers at once with this platform's account on this install, kept in the install's
 * preferences; removeAccount forgets it, so the next sign-in gets another account.
 */
public class Platform {
	public static final int ACTION_USER_INFOR = 8;
	public static final int SHARE_WEBPAGE = 4;

	private final Context context;
	private final String name;
	private PlatformActionListener listener;

	protected Platform(Context context, String name) {
		this.context = context.getApplicationContext();
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return new PlatformDb(context, name);
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disabled) {
	}

	public void showUser(String account) {
		getDb().signIn();
		if (listener != null) {
			listener.onComplete(this, ACTION_USER_INFOR, new HashMap<String, Object>());
		}
	}

	public void removeAccount() {
		getDb().remove();
	}

	/** What a share hands to a platform. */
	public static class ShareParams {
		private String title, text, imageUrl, url;
		private int shareType;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public String getTitle() {
			return title;
		}

		public String getText() {
			return text;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public String getUrl() {
			return url;
		}

		public int getShareType() {
			return shareType;
		}
	}
}
