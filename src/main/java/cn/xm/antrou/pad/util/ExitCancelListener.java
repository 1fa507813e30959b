/*
 * Cancel handler of the exit dialog; it only resets the manager's exiting flag to false and leaves
 * every activity and service running.
 */
package cn.xm.antrou.pad.util;

import android.content.DialogInterface;

/**
 * 取消退出监听
 */
final class ExitCancelListener implements DialogInterface.OnClickListener
{
	private AppExitManager appExitManager;

	ExitCancelListener(AppExitManager appExitManager)
	{
		this.appExitManager = appExitManager;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		appExitManager.exiting = false;
	}
}
