/*
 * Polls a server for pending records and raises notifications about them. The super call in
 * onStartCommand leads into onStart, which either logs in with stored credentials (isBoot "y") or
 * takes operId and receId from the starting intent. It then posts an ongoing notification and
 * starts AlarmTask on a new thread. AlarmTask calls showRecordNotification and reschedules itself
 * through the handler, so every poll depends on the operatorId and extras that onStart sets.
 */
package cn.xm.antrou.pad.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import cn.xm.antrou.pad.activity.AlarmRecordsActivity;
import cn.xm.antrou.pad.activity.R;
import cn.xm.antrou.pad.activity.SelectionActivity;
import cn.xm.antrou.pad.util.AppExitManager;
import cn.xm.antrou.pad.util.NetUtils;
import cn.xm.antrou.pad.state.AppState;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 后台服务
 * 
 */
public class AlarmRecordsService extends Service {

	/** 通知管理器 */
	private NotificationManager notificationManager;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Created in onCreate, so it is bound to the main thread's looper; AlarmTask posts its repeat
	 * runs here, so every poll after the first runs on the main thread rather than on the thread
	 * started in onStart.
	 */
	Handler handler;

	@Override
	public void onCreate() {
		Log.i("AlarmRecordsService", "AlarmRecordsService-->onCreate");
		AppExitManager.serviceList.add(this);
		handler = new Handler();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Log.i("AlarmRecordsService", "AlarmRecordsService-->onDestroy");
		super.onDestroy();
	}

	private RemoteViews notificationView;
	private Notification notification;
	private Notification runningNotification;
	/**
	 * Count last read from the server by showRecordNotification; only values above zero raise an
	 * alert.
	 */
	private int pendingCount;
	private String operatorId;
	private String receId;
	/**
	 * Extras of the starting intent, with operId added on a boot login; both notifications pass
	 * them to the activity they open.
	 */
	private Bundle extras;
	private Intent alarmIntent;
	private PendingIntent alarmPendingIntent;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("AlarmRecordsService", "AlarmRecordsService-->onStartCommand");
		// The base onStartCommand calls onStart, which does the actual start-up work.
		super.onStartCommand(intent, flags, startId);
		// 被系统重启时重新送来原Intent(其中的主机信息), 而不是null
		return START_REDELIVER_INTENT;
	}

	Runnable alarmTask = new AlarmTask(this);

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.i("AlarmRecordsService", "AlarmRecordsService-->onStart");
		AppExitManager.serviceList.add(this);
		// The try guards only this read; the else branch reads extras again without a guard, so
		// the starting intent needs extras.
		extras = intent.getExtras();
		String isBoot = "";
		try{
			isBoot = extras.getString("isBoot");
		}catch(Exception e){
			isBoot="";
		}
		if(isBoot!= null && "y".equals(isBoot)){
			// Boot start: log in with the stored credentials to get operatorId; on failure the
			// service stops itself before any notification or polling begins.
			if (!login(extras.getString("username"),extras.getString("password"))) {
				// 开机登录失败: 不轮询, 启动后显示登录界面
				stopSelf();
				return;
			}
			// Adds the operId from login so that activities opened from the notifications receive
			// it just as on a normal start.
			extras.putString("operId", this.operatorId);
			AppState.fromBoot = true;
			AppState.bootExtras=extras ;
		}else{
			this.operatorId = extras.getString("operId");
			this.receId = extras.getString("receId");
		}
		// Local manager, separate from the field that showRecordNotification sets.
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		runningNotification = new Notification();
		AppState.alarmNotification=runningNotification;
		RemoteViews notificationView = new RemoteViews(getPackageName(),
				R.layout.custom_notification_layout);
		notificationView.setImageViewResource(R.id.image, R.drawable.antrou);
		notificationView.setTextViewText(R.id.text, getResources().getString(R.string.notification_text));
		notificationView.setTextViewText(R.id.title, getResources().getString(R.string.notification_title));
		runningNotification.contentView = notificationView;
		Intent selectionIntent = new Intent(this, SelectionActivity.class);
		selectionIntent.putExtras(extras);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				selectionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		runningNotification.contentIntent = contentIntent;
		runningNotification.icon = R.drawable.status_bar;
		// Ongoing plus no-clear keeps this notification in the bar while the service runs; its id
		// is the layout id, so a later start replaces it instead of adding another.
		runningNotification.flags |= Notification.FLAG_ONGOING_EVENT;
		runningNotification.flags |=Notification.FLAG_NO_CLEAR;
		notificationManager.notify(R.layout.custom_notification_layout,
				runningNotification);
		// 启动后台监控
		AppExitManager.serviceThread = new Thread(alarmTask);
		// Kept in AppExitManager so the thread can be reached from there; it runs AlarmTask once,
		// and AlarmTask then reschedules itself.
		AppExitManager.serviceThread.start();
	}

	private boolean login(final String username, final String password) {
		boolean flag = false;
		try {
			JSONObject jo = new JSONObject();
			jo.put("username", username);
			jo.put("password", password);

			// Request code "000" sends the JSON credentials; the raw reply is stored in
			// AppState.lastResponse before it is parsed.
			final String result = NetUtils.postRequest(jo, "000");
			AppState.lastResponse = result;

			// 解析返回值
			JSONObject json = new JSONObject(result);
			String status = json.getString("status");
			// 如果密码正确，则存储相关内容
			if (status.equals("1")) {
				flag = true;
				final JSONObject value = json.getJSONObject("value");
				this.operatorId = value.getString("operId");

			} else {
				flag = false;
			}

		} catch (Exception e) {
			Log.e("AlarmRecordsService", e.toString());
		}
		return flag;
	}
	
	
	/**
	 * 弹出状态通知
	 */
	public final void showRecordNotification() {
		// Asks the server (code "103", param o = operatorId) how many records are waiting and, if
		// any are, posts a notification with that count, with sound and vibration per AppState;
		// any failure is only logged.
		try {
			// 获取新的待接单
			JSONObject json = new JSONObject();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("o", operatorId));

			String response = NetUtils.postRequestWithParams(json,
					"103", params);
			JSONObject numResult = new JSONObject(response);
			// The "value" field arrives as a string; for example "3" gives pendingCount 3 and the
			// text notification_show_text + "3" + notification_show_unit. A non-numeric value
			// throws, so no notification shows.
			pendingCount = Integer.valueOf(numResult.getString("value"));

			// 弹出状态通知
			if (pendingCount > 0) {
				notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				notification = new Notification();
				notificationView = new RemoteViews(getPackageName(),
						R.layout.notgoing_custom_notification_layout);
				notificationView.setImageViewResource(R.id.notgoint_image,
						(R.drawable.noti_meu));
				notificationView.setTextViewText(R.id.notgoint_text, getResources().getString(R.string.notification_show_text)
						+ pendingCount + getResources().getString(R.string.notification_show_unit));
				notificationView.setTextViewText(R.id.notgoing_title,getResources().getString(R.string.notification_show_title));
				notification.contentView = notificationView;

				alarmIntent = new Intent(this, AlarmRecordsActivity.class);
				alarmIntent.putExtras(extras);

				// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes
				// its extras each time.
				alarmPendingIntent = PendingIntent.getActivity(this, 0,
						alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.contentIntent = alarmPendingIntent;
				if (AppState.soundEnabled) {
					// A new player is created for each alert and releases itself when playback
					// completes.
					MediaPlayer mp = MediaPlayer.create(this, R.raw.alarm);
					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer player) {
							player.release();
						}
					});
					mp.start();
				}
				if(AppState.vibrateEnabled){
					notification.defaults |= Notification.DEFAULT_VIBRATE;
				}
				notification.icon = R.drawable.status_nogoing;
				notification.tickerText = getResources().getString(R.string.notification_show_text)
						+ pendingCount + getResources().getString(R.string.notification_show_unit);
				// Fixed id, so each new count replaces the previous alert instead of stacking; it
				// differs from the ongoing notification's id.
				notificationManager.notify(
						R.layout.notgoing_custom_notification_layout,
						notification);

			}
		} catch (Exception e) {
			Log.e("AlarmRecordsService", e.toString());
		}
	}

	
}
