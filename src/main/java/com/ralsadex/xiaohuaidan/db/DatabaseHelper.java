/*
 * Creates and upgrades the local SQLite database holding a login table and a user info table.
 * onCreate and the 1-to-2 upgrade both go through the same two create methods, so each table's
 * columns are defined in one place.
 */
package com.ralsadex.xiaohuaidan.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralsadex.xiaohuaidan.utils.Logger;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "petplanet";
	private static final int DATABASE_VERSION = 2;
	private static final String TABLE_LOGIN = "login";						//登陆表
	private static final String TABLE_USERINFO = "userinfo";				//用户信息
	public static final String TAG=DatabaseHelper.class.getSimpleName();
	
	
	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.i(TAG, "创建数据库");
		createLogin(db);
		createUserInfo(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.i(TAG, "更新数据库");
		Logger.i(TAG,"oldVersion:"+oldVersion+"  newVersion:"+newVersion);
		// Only a move from version 1 to 2 does anything: it drops both tables and rebuilds them,
		// so rows saved under version 1 are lost. Any other version pair leaves the schema as it
		// is.
		if(oldVersion == 1&&newVersion==2){
			db.execSQL("DROP TABLE " + TABLE_LOGIN );
			db.execSQL("DROP TABLE " + TABLE_USERINFO );
			createLogin(db);
			createUserInfo(db);
		}
	}

	private void createLogin(SQLiteDatabase db) {
		Logger.i(TAG, "创建登录表");
		// IF NOT EXISTS makes a repeated call leave an existing table untouched. last_login
		// defaults to 0 when an insert omits it.
		String createSql = "CREATE TABLE IF NOT EXISTS " + TABLE_LOGIN
				+ " \t([_id] INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, "
				+ "  [type] INTEGER,"
				+ "  [name] TEXT,"
				+ "  [uuid] TEXT,"
				+ "  [password] TEXT,"
				+ "  [last_login] INTEGER DEFAULT 0);";
		db.execSQL(createSql);
	}
	private void createUserInfo(SQLiteDatabase db) {
		Logger.i(TAG, "创建用户信息表");
		String createSql = "CREATE TABLE IF NOT EXISTS " + TABLE_USERINFO
				+ " \t([_id] INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, "
				+ "  [id] TEXT,"
				+ "  [name] TEXT,"
				+ "  [userName] TEXT,"
				+ "  [sex] TEXT,"
				+ "  [portraitUrl] TEXT,"
				+ "  [backdropUrl] TEXT,"
				+"  [regionName] TEXT);";
		db.execSQL(createSql);
	}
}
