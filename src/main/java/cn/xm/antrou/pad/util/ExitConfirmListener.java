/*
 * Confirm handler of the exit dialog. It repeats the exitApp sequence step for step: stop
 * registered services, finish listed activities, clear notifications with the manager it was built
 * with, then end the process.
 */
package cn.xm.antrou.pad.util;

import android.app.NotificationManager;
import android.content.DialogInterface;

/**
 * 确认退出监听
 */
final class ExitConfirmListener implements DialogInterface.OnClickListener
{
	private AppExitManager appExitManager;
	private final NotificationManager notificationManager;

	ExitConfirmListener(AppExitManager appExitManager, NotificationManager notificationManager)
	{
		this.appExitManager = appExitManager;
		this.notificationManager = notificationManager;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		AppExitManager.stopAllServices();
		AppExitManager.finishAllActivities();
		AppExitManager.cancelNotifications(notificationManager);
		appExitManager.exiting = true;
		System.exit(0);
	}
}
