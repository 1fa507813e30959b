/*
 * Handles the two host buttons of the camera list. One shows the current host's serial and
 * location from AppState. The other prepares the activity for a host change and opens
 * HostDefaultActivity for a result.
 */
package cn.xm.antrou.pad.activity;

import android.content.Intent;
import android.view.View;

import cn.xm.antrou.pad.state.AppState;

/**
 * 切换摄像头按钮点击事件侦听器
 * 
 */
final class CameraSwitchClickListener implements View.OnClickListener {

	private CameraSwitchActivity activity;

	CameraSwitchClickListener(CameraSwitchActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_current_host:
			StringBuffer buffer = new StringBuffer();

			buffer.append(" ID:" + AppState.hostSerial).append("\n");
			buffer.append(" Addr:" + AppState.hostLocation);
			activity.showHostInfo(buffer.toString());
			break;
		case R.id.button_switch_host:
			// 切换主机前准备
			activity.prepareHostSwitch();

			// 跳转到主机切换页
			Intent intent = new Intent(activity, HostDefaultActivity.class);
			intent.putExtras(activity.extras);
			// The chosen receiver comes back under activity.requestCode as the Bundle that
			// HostDefaultItemClickListener sets as its result.
			activity.startActivityForResult(intent, activity.requestCode);
			break;
		}
	}
}
