/*
 * Confirm handler of the clear-cache dialog: it clears the stored preferences first, then deletes
 * every row of the alarmrecords table.
 */
package cn.xm.antrou.pad.util;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.xm.antrou.pad.db.AlarmDbHelper;

/**
 * 清除缓存监听器
 * 
 */
final class ClearCacheClickListener implements DialogInterface.OnClickListener
{
	private CacheDialog cacheDialog;
	private final Context context;

	ClearCacheClickListener(CacheDialog cacheDialog, Context context)
	{
		this.cacheDialog = cacheDialog;
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// 清除SharedPreferences缓存
		if (CacheDialog.preferences != null)
		{
			// commit writes synchronously on the thread that handles the click.
			CacheDialog.preferences.edit().clear().commit();
		}
		// 清除数据库中缓存
		try
		{
			AlarmDbHelper rsHelper = new AlarmDbHelper(context);
			SQLiteDatabase dbRs = rsHelper.getWritableDatabase();
			dbRs.execSQL("delete from alarmrecords");
			dbRs.close();
		}
		catch (Exception e)
		{
			// A database failure is only logged; the preference clear above has already happened
			// and stays in effect.
			Log.e("ClearLocalCache", e.toString());
		}
	}
}
