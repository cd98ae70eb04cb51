/*
 * SQLite access to saved logins and user profiles through DatabaseHelper; each method opens the
 * database and closes it before returning. Writes are upserts: an update by uuid or id, with an
 * insert only when no row matched. A login saved with last_login 1 then goes through alterLogin,
 * which clears the flag on every row and sets it again for that uuid, so only that account stays
 * marked for getDefaultLoginUser. Queries read every column into new model objects, ordered by
 * _id.
 */
package com.ralsadex.xiaohuaidan.db.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralsadex.xiaohuaidan.PetPlanetApplication;
import com.ralsadex.xiaohuaidan.db.DatabaseHelper;
import com.ralsadex.xiaohuaidan.db.IDatabaseDAO;
import com.ralsadex.xiaohuaidan.model.Login;
import com.ralsadex.xiaohuaidan.model.UserInfo;

import java.util.ArrayList;

/**
 * 本地数据库：登录记录与用户信息。一个帐号(uuid)只有一条登录记录，最多一条标记为最后登录。
 */
public class DatabaseDaoImpl implements IDatabaseDAO {
	private static final String TABLE_LOGIN = "login";
	private static final String TABLE_USERINFO = "userinfo";
	private DatabaseHelper helper;

	public DatabaseDaoImpl() {
		// Uses the application instance as context, so the Application must already be created
		// when this constructor runs.
		helper = new DatabaseHelper(PetPlanetApplication.getInstance());
	}

	@Override
	public void createdLogin(Login login) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("type", login.getType());
		values.put("name", login.getName());
		values.put("uuid", login.getUuid());
		values.put("password", login.getPassword());
		values.put("last_login", login.getLastLogin());
		// update returns the number of rows changed; 0 means this uuid has no row yet, so one is
		// inserted.
		if (db.update(TABLE_LOGIN, values, "uuid = ?", new String[] { login.getUuid() }) == 0) {
			db.insert(TABLE_LOGIN, null, values);
		}
		// Closed before alterLogin, which opens its own connection.
		db.close();
		// Only the value 1 triggers re-marking; any other value is stored as given and leaves the
		// flags on other rows untouched.
		if (login.getLastLogin() == 1) {
			alterLogin(login.getUuid());
		}
	}

	@Override
	public void createdUserInfo(UserInfo userInfo) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", userInfo.getId());
		values.put("name", userInfo.getName());
		values.put("userName", userInfo.getUsername());
		// Sex is stored as text and read back with getInt; for example, a stored "1" reads back as
		// 1.
		values.put("sex", String.valueOf(userInfo.getSex()));
		values.put("portraitUrl", userInfo.getHead());
		values.put("backdropUrl", userInfo.getBackdropUrl());
		values.put("regionName", userInfo.getRegionName());
		if (db.update(TABLE_USERINFO, values, "id = ?", new String[] { userInfo.getId() }) == 0) {
			db.insert(TABLE_USERINFO, null, values);
		}
		db.close();
	}

	@Override
	public ArrayList<Login> getLoginInfo() {
		return queryLogins(null, null);
	}

	@Override
	public Login getDefaultLoginUser() {
		ArrayList<Login> logins = queryLogins("last_login = ?", new String[] { "1" });
		// Takes the first marked row by _id if several are marked, and returns null when none is.
		return logins.isEmpty() ? null : logins.get(0);
	}

	@Override
	public void deleteLoginInfo(String user) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(TABLE_LOGIN, "uuid = ?", new String[] { user });
		db.close();
	}

	/** 把user的登录记录标记为最后登录，其余的取消标记 */
	@Override
	public void alterLogin(String user) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("last_login", 0);
		// The same ContentValues is reused: this update clears the flag on every row, then the
		// value is set to 1 for the matching uuid. The order matters, because clearing second
		// would wipe the new mark.
		db.update(TABLE_LOGIN, values, null, null);
		values.put("last_login", 1);
		// If no row has this uuid, no row ends up marked.
		db.update(TABLE_LOGIN, values, "uuid = ?", new String[] { user });
		db.close();
	}

	@Override
	public ArrayList<UserInfo> getUserInfo() {
		ArrayList<UserInfo> list = new ArrayList<UserInfo>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// Rows come back in _id order; the username column is named userName and the head URL
		// column is named portraitUrl.
		Cursor cursor = db.query(TABLE_USERINFO, null, null, null, null, null, "_id");
		while (cursor.moveToNext()) {
			UserInfo userInfo = new UserInfo();
			userInfo.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
			userInfo.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
			userInfo.setUsername(cursor.getString(cursor.getColumnIndexOrThrow("userName")));
			userInfo.setSex(cursor.getInt(cursor.getColumnIndexOrThrow("sex")));
			userInfo.setHead(cursor.getString(cursor.getColumnIndexOrThrow("portraitUrl")));
			userInfo.setBackdropUrl(cursor.getString(cursor.getColumnIndexOrThrow("backdropUrl")));
			userInfo.setRegionName(cursor.getString(cursor.getColumnIndexOrThrow("regionName")));
			list.add(userInfo);
		}
		cursor.close();
		db.close();
		return list;
	}

	@Override
	public void deleteUserInfo(String user) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(TABLE_USERINFO, "id = ?", new String[] { user });
		db.close();
	}

	/**
	 * Shared by both login queries, where a null selection returns every row. The result is an
	 * empty list, never null, when nothing matches.
	 */
	private ArrayList<Login> queryLogins(String selection, String[] args) {
		ArrayList<Login> list = new ArrayList<Login>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query(TABLE_LOGIN, null, selection, args, null, null, "_id");
		while (cursor.moveToNext()) {
			Login login = new Login();
			login.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
			login.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
			login.setUuid(cursor.getString(cursor.getColumnIndexOrThrow("uuid")));
			login.setPassword(cursor.getString(cursor.getColumnIndexOrThrow("password")));
			login.setLastLogin(cursor.getInt(cursor.getColumnIndexOrThrow("last_login")));
			list.add(login);
		}
		cursor.close();
		db.close();
		return list;
	}
}
