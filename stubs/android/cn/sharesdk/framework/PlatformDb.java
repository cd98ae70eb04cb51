package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for ShareSDK's account store (a sign-in service that no registry here serves): the
 * platform's account on this install, made on its first sign-in (its own id, a name, gender "m" or
 * "f", no icon) and kept in the install's preferences.
 */
public class PlatformDb {
	private final SharedPreferences prefs;
	private final String platform;

	PlatformDb(Context context, String platform) {
		this.platform = platform;
		this.prefs = context.getSharedPreferences("sharesdk_" + platform, Context.MODE_PRIVATE);
	}

	void signIn() {
		if (prefs.getString("userId", null) == null) {
			String id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("userId", id).putString("userName", platform + "用户" + id.substring(0, 4))
					.putString("gender", id.charAt(0) % 2 == 0 ? "m" : "f").putString("icon", "").commit();
		}
	}

	void remove() {
		prefs.edit().clear().commit();
	}

	public String getPlatformNname() {
		return platform;
	}

	public String getUserId() {
		return prefs.getString("userId", null);
	}

	public String getUserName() {
		return prefs.getString("userName", null);
	}

	public String getUserGender() {
		return prefs.getString("gender", null);
	}

	public String getUserIcon() {
		return prefs.getString("icon", null);
	}
}
