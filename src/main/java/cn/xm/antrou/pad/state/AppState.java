/*
 * Global static state shared by the service, its task and the activities: current host, alarm,
 * sound and vibration switches, poll interval, notifications and boot data, held for the life of
 * the process.
 */
package cn.xm.antrou.pad.state;

import android.app.Activity;
import android.app.Notification;
import android.os.Bundle;

/**
 * 程序状态
 *
 */
public final class AppState {
	public static String hostLocation;
	public static String hostSerial;
	public static boolean alarmEnabled = true; 
	
	public static boolean soundEnabled = true;
	public static boolean vibrateEnabled = true;
	/**
	 * Poll period in milliseconds read by AlarmTask; 60000 is one minute.
	 */
	public static int intervalMillis = 60000;
	private static boolean running = true ;
	public static Notification alarmNotification;
	
	public static Bundle extras;
	public static Activity currentActivity = null;
	/** 最后一次访问结果. */
	public static String lastResponse;
	public static boolean fromBoot = false ;
	public static Bundle bootExtras = null;

	/**
	 * 记录从主机选择页返回的主机为当前主机
	 */
	public static void selectHost(Bundle host) {
		// The whole host bundle becomes the current extras; location and receSerial are copied out
		// for direct access.
		extras = host;
		hostLocation = host.getString("location");
		hostSerial = host.getString("receSerial");
	}
}
