/*
 * Stores the last login in user.db as a single row with _id 1. saveHostDevice writes the username,
 * password and receId into that row, creating it the first time, and getUserConfig reads it back
 * into a UserConfig. Each method opens the database and closes it before returning.
 */
package cn.xm.antrou.pad.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.xm.antrou.pad.model.UserConfig;

/**
 * 用户信息数据库: 表user只保存一行(_id=1), 即最后登录的账号、选中的主机和开机自启动标志
 */
public final class DbHelper extends SQLiteOpenHelper
{
	public DbHelper(Context context)
	{
		super(context, "user.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// The _id column has no autoincrement because the code always uses the fixed id 1.
		db.execSQL("create table user (_id integer primary key, username text, password text, receId text, isBoot text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	/**
	 * 保存账号及选中的主机, 开机自启动标志保持不变
	 */
	public final void saveHostDevice(String account, String password, String hostId)
	{
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("username", account);
		values.put("password", password);
		values.put("receId", hostId);
		// Tries an update first, and inserts only if no row has _id 1, as on the first save. The
		// new row gets isBoot "n", while an update leaves isBoot untouched because values does not
		// contain it.
		if (db.update("user", values, "_id=1", null) == 0)
		{
			values.put("_id", 1);
			values.put("isBoot", "n");
			db.insert("user", null, values);
		}
		db.close();
	}

	/**
	 * 读取保存的用户配置, 没有记录时各字段为null
	 */
	public final UserConfig getUserConfig()
	{
		UserConfig config = new UserConfig();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("user", new String[] { "username", "password", "receId", "isBoot" }, "_id=1", null, null, null, null);
		// When there is no row, the config keeps its default fields.
		if (cursor.moveToFirst())
		{
			config.setUsername(cursor.getString(0));
			config.setPassword(cursor.getString(1));
			config.setReceId(cursor.getString(2));
			config.setIsBoot(cursor.getString(3));
		}
		cursor.close();
		db.close();
		return config;
	}
}
