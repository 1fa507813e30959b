/*
 * Serves as the main menu after a host is chosen: it reads the host's location, serial and
 * connection status from the launching intent, stores them in AppState and shows them as tip text.
 * If the status is "n" it first shows a centered not-connected toast with a warning icon. Six
 * image buttons share one touch listener. The options menu and the back key both open the shared
 * exit dialog, and the change-account item stops the alarm service before opening LoginActivity.
 */
package cn.xm.antrou.pad.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.xm.antrou.pad.R;
import cn.xm.antrou.pad.state.AppState;
import cn.xm.antrou.pad.util.AppExitManager;

public class QuickSelectionActivity extends Activity {
	/**
	 * Holds the launching intent's extras; onRestart can later swap in a Bundle left in
	 * AppState.extras.
	 */
	Bundle extras;
	private String location;
	private String receSerial;
	ImageView recordView;
	ImageView funSettingView;
	ImageView localSettingView;
	ImageView aboutView;
	ImageView videoView;
	ImageView switchHostView;
	/**
	 * One listener instance is built with this activity and attached to all six image buttons, so
	 * it must tell them apart by the view it receives.
	 */
	private View.OnTouchListener touchListener = new QuickSelectionTouchListener(
			this);

	/**
	 * Reads both values back from AppState, not from the fields, so it shows whatever another
	 * screen last stored there.
	 */
	private void showTipText() {
		TextView serialTextView = (TextView) this.findViewById(R.id.tip_receId);
		TextView locationTextView = (TextView) this
				.findViewById(R.id.tip_location);
		serialTextView.setText(AppState.hostSerial);
		locationTextView.setText(AppState.hostLocation);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the activity in the shared list held by AppExitManager.
		AppExitManager.activityList.add(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_index);

		// The launching intent must carry extras; every read below calls getString on this Bundle.
		extras = this.getIntent().getExtras();
		// Only connectStatus "n" shows the not-connected warning; an absent one shows none.
		if ("n".equals(extras.getString("connectStatus"))) {
			Context context = getApplicationContext();
			CharSequence text = getResources().getString(
					R.string.RESULT_CODE_NOTCONN);
			int duration = Toast.LENGTH_SHORT;
			Toast toast = Toast.makeText(context, text, duration);
			toast.setGravity(Gravity.CENTER, 0, 0);
			// The toast's default view is cast to a LinearLayout. The warning icon is added at
			// index 0, so it appears before the message text, and the background alpha of 200 out
			// of 255 keeps it partly see-through.
			LinearLayout layout = (LinearLayout) toast.getView();
			layout.getBackground().setAlpha(200);

			ImageView warningView = new ImageView(getApplicationContext());
			warningView.setImageResource(R.drawable.warning);
			layout.addView(warningView, 0);
			toast.show();
		}
		// A missing key yields null, and that null is copied into AppState as well.
		location = extras.getString("location");
		receSerial = extras.getString("receSerial");
		// 保存数据
		AppState.hostLocation = location;
		AppState.hostSerial = receSerial;
		recordView = (ImageView) this.findViewById(R.id.img_Record);
		funSettingView = (ImageView) this.findViewById(R.id.img_Fun_Setting);
		localSettingView = (ImageView) this
				.findViewById(R.id.img_Local_Setting);
		aboutView = (ImageView) this.findViewById(R.id.img_About);
		videoView = (ImageView) this.findViewById(R.id.img_Video);
		switchHostView = (ImageView) this.findViewById(R.id.img_Switch_Host);
		recordView.setOnTouchListener(touchListener);
		funSettingView.setOnTouchListener(touchListener);
		localSettingView.setOnTouchListener(touchListener);
		aboutView.setOnTouchListener(touchListener);
		videoView.setOnTouchListener(touchListener);
		switchHostView.setOnTouchListener(touchListener);
		// Must run after the AppState writes above, or the tip would show the previous host's
		// values.
		showTipText();
	}

	/**
	 * 菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.quick_selection_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 按下返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeat count zero limits this to the first press, so holding back does not open the exit
		// dialog repeatedly.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			NotificationManager notificationManager = (NotificationManager) this
					.getSystemService(NOTIFICATION_SERVICE);
			AppExitManager.getInstance().showExitDialog(QuickSelectionActivity.this,
					notificationManager);
		}
		// Returns false for every key, including back after the dialog is shown.
		return false;
	}

	/**
	 * 在选项菜单中选中
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent();
		NotificationManager notificationManager;
		switch (item.getItemId()) {

		// The cancel and stop run in this order: notifications are cleared, serviceStopRequested
		// is set to true before the service is stopped, and then login opens.
		case R.id.CHANGEACCOUNT:
			notificationManager = (NotificationManager) this
					.getSystemService(NOTIFICATION_SERVICE);
			notificationManager.cancelAll();
			AppExitManager.serviceStopRequested = true;
			this.stopService(AppExitManager.alarmServiceIntent);
			// LoginActivity is started without finishing this activity, which stays in the
			// activity list.
			intent.setClass(this, LoginActivity.class);
			this.startActivity(intent);
			break;
		case R.id.QUIT:
			notificationManager = (NotificationManager) this
					.getSystemService(NOTIFICATION_SERVICE);
			AppExitManager.getInstance().showExitDialog(QuickSelectionActivity.this,
					notificationManager);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The tip is redrawn on return because another screen may have changed AppState.hostSerial
		// or hostLocation in the meantime.
		showTipText();
		// Extras are replaced only when another screen left AppState.extras. The location and
		// receSerial fields are not refreshed.
		if(AppState.extras!=null){
			extras = AppState.extras;
		}
	}
}
