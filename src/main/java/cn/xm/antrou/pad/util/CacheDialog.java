/*
 * Builds a confirmation dialog. If the user confirms, ClearCacheClickListener clears the
 * preferences held in the static preferences field and the alarm records table; cancelling does
 * nothing.
 */
package cn.xm.antrou.pad.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import cn.xm.antrou.pad.activity.R;

/**
 * 缓存显示提示窗帮助类
 * 
 * 
 */
public final class CacheDialog
{
	private static CacheDialog instance = null;
	/**
	 * Outside code must assign this before the user confirms; while it is null, only the database
	 * part is cleared.
	 */
	public static SharedPreferences preferences;

	private CacheDialog()
	{
	}

	public static CacheDialog getInstance()
	{
		if (instance == null)
			instance = new CacheDialog();
		return instance;
	}

	/**
	 * 清除本地缓存提示
	 */
	public final void showClearCacheDialog(Context context)
	{

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(R.string.cache_msg));

		builder.setPositiveButton(context.getResources().getString(R.string.sure), new ClearCacheClickListener(this, context));
		builder.setNeutralButton(context.getResources().getString(R.string.cancle), new CacheCancelListener(this));
		builder.show();
	}

}
