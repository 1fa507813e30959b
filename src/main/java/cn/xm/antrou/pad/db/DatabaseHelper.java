/*
 * Opens or creates language.db at schema version 1, with one table that stores language codes
 * under autoincrement ids. onUpgrade is empty, so raising the version number leaves the existing
 * table unchanged.
 */
package cn.xm.antrou.pad.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 语言设置数据库: 表LanguageInfo的最后一行是界面语言(en, TW_zh, CN_zh)
 */
public final class DatabaseHelper extends SQLiteOpenHelper
{
	public DatabaseHelper(Context context)
	{
		super(context, "language.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("create table LanguageInfo (_id integer primary key autoincrement, lantype text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
}
