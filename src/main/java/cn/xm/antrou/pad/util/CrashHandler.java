/*
 * Takes over any exception that no thread handles, once init has registered it as the default
 * handler. On a crash it starts a thread that shows a toast. It then builds a JSON summary of
 * device model, OS release, screen size and the error message. It waits five seconds and calls
 * AppExitManager's exit sequence with the notification manager given to init.
 */
package cn.xm.antrou.pad.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import org.json.JSONObject;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序,提示用户后退出应用.
 * 
 */

public final class CrashHandler implements Thread.UncaughtExceptionHandler
{

	Activity activity;
	private NotificationManager notificationManager;
	private static CrashHandler instance;

	private CrashHandler()
	{

	}

	public static CrashHandler getInstance()
	{
		if (instance == null)
			instance = new CrashHandler();
		return instance;
	}

	/**
	 * Must be called before any crash; uncaughtException needs both the activity and the
	 * notification manager.
	 */
	public final void init(Activity activity, NotificationManager nmm)
	{
		this.activity = activity;
		this.notificationManager = nmm;
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable ex)
	{
		String error = ex.getLocalizedMessage();
		CrashToastThread toastThread = new CrashToastThread(this);
		toastThread.start();
		try
		{
			PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null)
			{
				String model = Build.MODEL;
				String version = Build.VERSION.RELEASE;
				DisplayMetrics dm = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
				// For example, a 1280 by 800 display gives "1280X800".
				String screen = dm.widthPixels + "X" + dm.heightPixels;
				JSONObject json = new JSONObject();
				json.put("product_Model", model);
				json.put("version_release", version);
				json.put("screem", screen);
				json.put("error", error);
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e("CrashHandler", "Error while collect package info", e);
		}
		catch (Exception e2)
		{
			Log.e("CrashHandler", "Error while collect package info", e2);

		}
		try
		{
			// The five-second pause matches the delay announced in the toast text and keeps the
			// process alive while the toast is on screen.
			Thread.sleep(5000);
		}
		catch (InterruptedException e)
		{
			Log.e("CrashHandler", "Error : ", e);
		}
		AppExitManager.getInstance().exitApp(notificationManager);
	}

}
