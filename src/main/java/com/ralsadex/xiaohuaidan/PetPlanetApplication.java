/*
 * Holds process-wide state for the app. onCreate stores the single instance in a static field so
 * getInstance works from anywhere, opens the private "auth_pref" preferences that hold key and
 * secret, and creates the shared image cache. Activities register themselves with addActivity, and
 * exitActivity finishes every registered one and empties the list. The login flag, current user,
 * type, uuid and customer URL live only in memory and reset when the process restarts, while key
 * and secret are written to preferences with commit.
 */
package com.ralsadex.xiaohuaidan;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.LocationData;
import com.ralsadex.xiaohuaidan.model.NearbyHuman;
import com.ralsadex.xiaohuaidan.model.UserInfo;
import com.ralsadex.xiaohuaidan.utils.image.cache.ImageLoader;

import java.util.ArrayList;

/**
 * 应用：保存授权的key与secret、登录状态和当前用户，并记录打开的界面以便一次退出全部关闭。
 */
public class PetPlanetApplication extends Application {
	/**
	 * Set in onCreate and null before the Application is created, so getInstance must not be
	 * called earlier.
	 */
	private static PetPlanetApplication instance;
	/** 最近一次定位的位置 */
	public static LocationData locData;
	/** 最近一次筛选附近宠友的条件 */
	public static NearbyHuman nearbyHuman;
	public BMapManager mBMapManager;
	/** 全局图片缓存 */
	public static ImageLoader IMAGE_CACHE;
	/** IMAGE_CACHE加载时是否先显示默认图片 */
	public static boolean setDefaultImg = true;
	/**
	 * addActivity skips duplicates, and entries stay until exitActivity runs, even after an
	 * activity has finished by itself.
	 */
	private ArrayList<Activity> activities = new ArrayList<Activity>();
	private SharedPreferences authPref;
	private boolean login = false;
	private UserInfo userInfo;
	/**
	 * Stays -1 until setType is called.
	 */
	private int type = -1;
	private String uuid;
	private String customerUrl;

	public static PetPlanetApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		authPref = getSharedPreferences("auth_pref", MODE_PRIVATE);
		IMAGE_CACHE = new ImageLoader(this);
	}

	public void addActivity(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/** 关闭所有界面 */
	public void exitActivity() {
		for (Activity activity : activities) {
			activity.finish();
		}
		// The list is cleared after the loop, not inside it, so the for-each iterator is not
		// disturbed while activities are finishing.
		activities.clear();
	}

	public String getKey() {
		// Returns null when no key has been stored yet.
		return authPref.getString("key", null);
	}

	public void setKey(String key) {
		// commit writes synchronously, so the value is on disk when setKey returns.
		authPref.edit().putString("key", key).commit();
	}

	public String getSecret() {
		return authPref.getString("secret", null);
	}

	public void setSecret(String secret) {
		authPref.edit().putString("secret", secret).commit();
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getCustomerUrl() {
		return customerUrl;
	}

	public void setCustomerUrl(String customerUrl) {
		this.customerUrl = customerUrl;
	}

	/** 百度地图管理器的监听 */
	public static class MyGeneralListener implements MKGeneralListener {
	}
}
