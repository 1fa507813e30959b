/*
 * Keeps process-wide registries of open activities and of activity-to-service pairs, and shuts the
 * app down on request. exitApp runs a fixed sequence, and so does the confirm button of the dialog
 * from showExitDialog: stop each registered service and finish its activity, finish each listed
 * activity, clear all notifications, then end the process with System.exit. HostDeviceLoader sets
 * alarmServiceIntent and serviceStopRequested here when it starts the alarm service.
 */
package cn.xm.antrou.pad.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.xm.antrou.pad.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 应用退出控制类
 */
public class AppExitManager
{
	private static AppExitManager instance = null;
	/**
	 * Raw list: every element must be an Activity, because finishAllActivities casts each one.
	 */
	public static List activityList = new ArrayList();
	/**
	 * Keys must be Activity objects and values Intent objects, because stopAllServices casts both.
	 */
	public static HashMap activityServices = new HashMap();
	public static List serviceList = new ArrayList();
	public static Intent alarmServiceIntent;
	public static boolean serviceStopRequested;
	public static Thread serviceThread;
	/**
	 * Set to true just before the process exits, and reset to false by the cancel button of the
	 * exit dialog.
	 */
	boolean exiting = false;// 安全退出应用剩余的控制处理

	private AppExitManager()
	{
	}

	/**
	 * Lazy singleton. The second null check inside the class lock stops two threads that both saw
	 * null from creating two instances.
	 */
	public static AppExitManager getInstance()
	{
		if (instance == null)
		{
			synchronized (AppExitManager.class)
			{
				if (instance == null)
					instance = new AppExitManager();
			}
		}
		return instance;
	}

	/**
	 * 退出应用
	 * 
	 */
	public final void exitApp(final NotificationManager nmm)
	{
		stopAllServices();
		finishAllActivities();
		cancelNotifications(nmm);
		exiting = true;
		// Terminates the VM at once, so every cleanup step has to come before this call.
		System.exit(0);
	}

	/**
	 * 退出提示
	 */
	public final void showExitDialog(Context context, final NotificationManager nmm)
	{

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(R.string.exit_msg));

		// The positive button runs the full exit sequence; the neutral button only clears the
		// exiting flag.
		builder.setPositiveButton(context.getResources().getString(R.string.sure), new ExitConfirmListener(this, nmm));
		builder.setNeutralButton(context.getResources().getString(R.string.cancle), new ExitCancelListener(this));
		builder.show();
	}

	public static void stopAllServices()
	{
		Iterator entries = activityServices.entrySet().iterator();
		while (entries.hasNext())
		{
			Map.Entry entry = (Map.Entry) entries.next();
			Activity activity = (Activity) entry.getKey();
			Intent intent = (Intent) entry.getValue();
			// Each activity is the Context that stops its own paired service, and it is then
			// finished as well.
			activity.stopService(intent);
			activity.finish();
		}
	}

	public static void cancelNotifications(NotificationManager nmm)
	{
		nmm.cancelAll();
	}

	public static void finishAllActivities()
	{
		// Reads the live size on each pass; an empty list does nothing.
		for (int i = 0; i < activityList.size(); i++)
		{
			Activity activity = (Activity) activityList.get(i);
			activity.finish();
		}
	}

}
