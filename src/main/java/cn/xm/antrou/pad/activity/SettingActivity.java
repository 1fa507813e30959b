/*
 * Shows the settings screen inflated from R.xml.set and acts on taps. Each checkbox writes its
 * state into an AppState flag, toggles the status-bar notification, or saves a boot-start flag to
 * the database. A plain preference keyed "clearcache" opens the clear-cache dialog. The menu
 * either closes the screen or opens the shared exit dialog.
 */
package cn.xm.antrou.pad.activity;

import android.app.NotificationManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import cn.xm.antrou.pad.R;
import cn.xm.antrou.pad.db.DbHelper;
import cn.xm.antrou.pad.state.AppState;
import cn.xm.antrou.pad.util.AppExitManager;
import cn.xm.antrou.pad.util.CacheDialog;
import cn.xm.antrou.pad.util.CrashHandler;

public class SettingActivity extends PreferenceActivity {
	private final String remindKey = "remind";
	/**
	 * Key of the most recently tapped preference, overwritten on every tap.
	 */
	private String key;
	private Bundle extras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		CrashHandler.getInstance().init(this, notificationManager);
		AppExitManager.activityList.add(this);
		addPreferencesFromResource(R.xml.set);
		setContentView(R.layout.layout_setting_set_preference_main);
		// A transparent cache hint lets the list's background show through while it scrolls, where
		// a solid cache color would otherwise be drawn.
		getListView().setCacheColorHint(Color.parseColor("#00000000"));
		extras = this.getIntent().getExtras();
	}

	/**
	 * 菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.setting_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 选择菜单
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		NotificationManager notificationManager;
		switch (item.getItemId()) {
		case R.id.back:
			finish();
			break;

		case R.id.QUIT_SETTING:
			notificationManager = (NotificationManager) this
					.getSystemService(NOTIFICATION_SERVICE);
			AppExitManager.getInstance().showExitDialog(this,
					notificationManager);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// Every checkbox in R.xml.set needs a key, because the checkbox branch calls equals on it.
		key = preference.getKey();
		if (preference instanceof CheckBoxPreference) {
			boolean isChecked = ((CheckBoxPreference) preference).isChecked();
			if (key.equals(remindKey)) {
				// The checkbox state is read after the tap has toggled it, so isChecked is the new
				// value.
				AppState.alarmEnabled = isChecked;
			} else if (key.equals("rings")) {
				AppState.soundEnabled = isChecked;
			} else if (key.equals("shock")) {
				AppState.vibrateEnabled = isChecked;
			} else if (key.equals("sysicon")) {
				// 系统栏图标
				NotificationManager notificationManager = (NotificationManager) this
						.getSystemService(NOTIFICATION_SERVICE);
				// Checked cancels the notification and unchecked posts AppState.alarmNotification,
				// both under the layout id R.layout.custom_notification_layout as the notification
				// id.
				if (isChecked) {
					notificationManager
							.cancel(R.layout.custom_notification_layout);
				} else {
					notificationManager.notify(
							R.layout.custom_notification_layout,
							AppState.alarmNotification);
				}
			} else if (key.equals("bootstart")) {
				// 开机自启动
				String isBoot = "n";
				if (isChecked) {
					isBoot = "y";
				}
				// The readable open and close lets the helper create or upgrade the database
				// first. The update then sets isBoot to "y" or "n" only on the user row with _id
				// 1; if no such row exists, nothing changes.
				DbHelper helper = new DbHelper(this);
				helper.getReadableDatabase().close();
				SQLiteDatabase db = helper.getWritableDatabase();
				String sql = "update user set isBoot='" + isBoot
						+ "' where _id=1";
				db.execSQL(sql);
				db.close();
				helper.close();
			}
		} else if (preference instanceof ListPreference) {

		} else {
			// Reached for any preference that is neither a checkbox nor a list; only the
			// "clearcache" key is acted on.
			if (preference instanceof Preference) {
				if ("clearcache".equals(preference.getKey())) {
					// 清空缓存
					CacheDialog.getInstance().showClearCacheDialog(this);
				}
			}
		}

		// Returns false for every preference, including handled ones.
		return false;
	}

}
