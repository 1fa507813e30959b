/*
 * Click handler for the cancel button of the clear-cache dialog; it does nothing, so preferences
 * and database stay as they were.
 */
package cn.xm.antrou.pad.util;

import android.content.DialogInterface;

/**
 * 取消清除缓存监听器
 * 
 */
final class CacheCancelListener implements DialogInterface.OnClickListener
{
	private CacheDialog cacheDialog;

	CacheCancelListener(CacheDialog cacheDialog)
	{
		this.cacheDialog = cacheDialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
	}
}
