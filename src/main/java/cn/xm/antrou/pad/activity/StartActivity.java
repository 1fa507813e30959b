/*
 * Acts as the launcher entry point. It fixes the screen orientation and goes fullscreen, then
 * checks the device: the screen must be exactly 1280x800 and the first character of the Android
 * release must be 3. A device that passes gets a desktop shortcut on first run, recorded in
 * private preferences, and the splash layout with a timer task scheduled after 2000 ms. Any other
 * device sees a toast listing the requirements, and the activity finishes.
 */
package cn.xm.antrou.pad.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.Timer;

import cn.xm.antrou.pad.R;
import cn.xm.antrou.pad.util.AppExitManager;
import cn.xm.antrou.pad.util.CrashHandler;

public class StartActivity extends Activity {

	private final String shortcutKey = "shortcut";
	private final String prefsName = "share_shortcut_tag";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		CrashHandler.getInstance().init(this, notificationManager);
		// 不随传感器旋转屏幕
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

		// Registers the activity in the list held by AppExitManager.
		AppExitManager.activityList.add(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 检测平板的Android主版本号是否为3
		String sysVersion = android.os.Build.VERSION.RELEASE; // Android 系统版本号
		// 检测分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthPixels = dm.widthPixels;
		int heightPixels = dm.heightPixels;

		boolean isSatisfied = true;
		// Only the first character is parsed: "3.2" gives 3 and passes, "4.0" gives 4 and fails,
		// and "10" gives 1 and fails. A release string that does not start with a digit makes
		// parseInt throw NumberFormatException.
		int verValue = Integer.parseInt(sysVersion.substring(0, 1));
		// Both dimensions must match exactly: 800x1280 fails, as does 1280x752.
		if (widthPixels != 1280 || heightPixels != 800 || verValue != 3) {
			isSatisfied = false;
		}
		if (isSatisfied) {
			// 第一次运行, 在桌面创建应用程序快捷方式
			SharedPreferences sharedPrefMgr = getSharedPreferences(prefsName,
					Context.MODE_PRIVATE);
			// An empty default means a first run, which counts as not yet created.
			String shortcutVal = sharedPrefMgr.getString(shortcutKey, "");
			Boolean isOk = false;
			if (shortcutVal != null && shortcutVal.equals("ok")) {
				isOk = true;
			}
			if (!isOk) {
				// 定义桌面动作
				Intent shortcut = new Intent(
						"com.android.launcher.action.INSTALL_SHORTCUT");
				// 快捷方式的名称
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
				shortcut.putExtra("duplicate", false); // 不允许重复创建
				// 指定当前的Activity为快捷方式启动的对象
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setClass(this, StartActivity.class);
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
				// 快捷方式的图标
				ShortcutIconResource iconRes = Intent.ShortcutIconResource
						.fromContext(this, R.drawable.antrou);
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
				sendBroadcast(shortcut);
				// The "ok" flag is saved right after the broadcast. Later launches then skip it
				// even if the launcher ignored the request, and "duplicate" false covers any
				// repeat.
				sharedPrefMgr.edit().putString(shortcutKey, "ok").commit();
			}
			try {
				setContentView(R.layout.splash);
				final Timer timer = new Timer();
				// The timer runs StartTimerTask once, 2000 ms later, and hands it both this
				// activity and the timer itself.
				timer.schedule(new StartTimerTask(this, timer), 2000);
			} catch (Exception e) {
				Log.e("StartActivity", e.toString());
			}

		} else {
			// Shown for every device that fails the check; the activity then finishes without
			// loading any layout.
			String msg = " 1.仅支持Android平板3.0及以上系统\n"
					+ " 2.仅支持屏幕分辨率为:1280x800)";
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			this.finish();
		}
	}

}
