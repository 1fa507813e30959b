/*
 * Drives the quick-selection menu. Each of six image buttons shows its pressed image on touch
 * down. On touch up it restores the normal image and starts its screen: alarm records, camera
 * switch, about, host selection, system parameters or local settings. Every started activity
 * receives the activity's extras bundle, so the screens get the same extras.
 */
package cn.xm.antrou.pad.activity;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

/**
 * 监听快速选项画面
 * 
 */
final class QuickSelectionTouchListener implements View.OnTouchListener {

	private QuickSelectionActivity activity;

	QuickSelectionTouchListener(QuickSelectionActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// A new Intent is built on every touch event but is only used on ACTION_UP.
		Intent intent = new Intent();
		// Views with any other id fall through the switch, yet the event is still consumed.
		switch (v.getId()) {
		case R.id.img_Record:
			// Navigation happens on ACTION_UP rather than through a click listener, so an
			// ACTION_UP delivered after the finger slides off the image still opens the screen.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				activity.recordView.setImageResource(R.drawable.records_index);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				activity.recordView.setImageResource(R.drawable.bg_records_index);
				intent.setClass(activity, AlarmRecordsActivity.class);
				intent.putExtras(activity.extras);
				activity.startActivity(intent);
			}
			break;
		case R.id.img_Video:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				activity.videoView.setImageResource(R.drawable.video_index);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				activity.videoView.setImageResource(R.drawable.bg_video_index);
				intent.setClass(activity, CameraSwitchActivity.class);
				intent.putExtras(activity.extras);
				activity.startActivity(intent);
			}
			break;
		case R.id.img_About:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				activity.aboutView.setImageResource(R.drawable.about_index);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				activity.aboutView.setImageResource(R.drawable.bg_about_index);
				intent.setClass(activity, AboutActivity.class);
				intent.putExtras(activity.extras);
				activity.startActivity(intent);
			}
			break;
		case R.id.img_Switch_Host:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				activity.switchHostView
						.setImageResource(R.drawable.switch_host_index);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				activity.switchHostView
						.setImageResource(R.drawable.bg_switch_host_index);
				intent.setClass(activity, SelectionActivity.class);
				intent.putExtras(activity.extras);
				activity.startActivity(intent);
			}
			break;
		case R.id.img_Fun_Setting:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				activity.funSettingView.setImageResource(R.drawable.fun_index);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				activity.funSettingView
						.setImageResource(R.drawable.bg_fun_index);
				intent.setClass(activity, SystemParamActivity.class);
				intent.putExtras(activity.extras);
				activity.startActivity(intent);
			}
			break;
		case R.id.img_Local_Setting:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				activity.localSettingView
						.setImageResource(R.drawable.local_setting_index);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// This release image is bg_local_setting, unlike the bg_*_index names of the other
				// buttons; keep it in mind when renaming drawables.
				activity.localSettingView
						.setImageResource(R.drawable.bg_local_setting);
				intent.setClass(activity, SettingActivity.class);
				intent.putExtras(activity.extras);
				activity.startActivity(intent);
			}
			break;
		}
		// 返回true表示该触摸事件已被消费
		return true;
	}
}
