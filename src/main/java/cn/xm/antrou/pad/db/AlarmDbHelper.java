/*
 * Opens or creates alarm.db at schema version 1, with one table that stores record uuids under
 * autoincrement ids. onUpgrade is empty, so raising the version number leaves the existing table
 * unchanged.
 */
package cn.xm.antrou.pad.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 报警记录缓存数据库(表alarmrecords), 清除本地缓存时清空
 */
public final class AlarmDbHelper extends SQLiteOpenHelper
{
	public AlarmDbHelper(Context context)
	{
		super(context, "alarm.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("create table alarmrecords (_id integer primary key autoincrement, uuid text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
}
