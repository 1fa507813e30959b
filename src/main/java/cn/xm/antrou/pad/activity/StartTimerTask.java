/*
 * Timer task for the splash screen, running on the timer's thread rather than the UI thread. It
 * reads the saved language choice from the LanguageInfo table and applies the matching locale to
 * the activity's resources. It then starts LoginActivity and cancels the timer so the task does
 * not run again.
 */
package cn.xm.antrou.pad.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.DisplayMetrics;

import cn.xm.antrou.pad.db.DatabaseHelper;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Splash启动业务定时器任务
 * 
 */
final class StartTimerTask extends TimerTask {

	private StartActivity activity;
	private final Timer timer;

	StartTimerTask(StartActivity activity, Timer timer) {
		this.activity = activity;
		this.timer = timer;
	}

	@Override
	public final void run() {
			Intent intent = new Intent();
			intent.setClass(activity, LoginActivity.class);
			
			//设置语言环境
			DatabaseHelper databaseHelper = new DatabaseHelper(activity);
			// The database is opened once and closed at once, then opened again for the query.
			databaseHelper.getReadableDatabase().close();
			SQLiteDatabase database = databaseHelper.getReadableDatabase();
			String convertStr = "";
			// 查询数据库
			Cursor cursor = database.query("LanguageInfo",
					new String[] { "lantype" }, "_id>?", new String[] { "0" }, null,
					null, null);
			// 读取查询到的游标数据
			while (cursor.moveToLast()) {
				// Only the last row is read: moveToLast selects it and the break ends the loop
				// after one pass. With no rows the body never runs and convertStr stays empty. The
				// query asks only for lantype, so this loop reads that one column.
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					convertStr = cursor.getString(i);
				}
				break; // 读取最后一条数据
			}
			cursor.close();
			database.close();
			// An empty value leaves the current locale as it is.
			if(!"".equals(convertStr)){
				Locale locale = null;
				// Only "en", "TW_zh" and "CN_zh" map to a locale; any other stored value leaves
				// locale null when it is applied.
				if("en".equals(convertStr))
					locale = Locale.ENGLISH;
				else if("TW_zh".equals(convertStr))
					locale = Locale.TRADITIONAL_CHINESE;
				else if("CN_zh".equals(convertStr))
					locale = Locale.SIMPLIFIED_CHINESE;
				Resources res = this.activity.getResources();
				Configuration config = res.getConfiguration();
				DisplayMetrics dm = res.getDisplayMetrics();
				config.locale = locale;
				res.updateConfiguration(config, dm);
			}
			
			// 开启业务
			activity.startActivity(intent);
			// 关闭定时器
			timer.cancel();
	}
}
