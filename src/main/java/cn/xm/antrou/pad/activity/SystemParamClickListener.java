package cn.xm.antrou.pad.activity;

import android.content.Intent;
import android.view.View;

import cn.xm.antrou.pad.state.AppState;

/**
 * 监听host配置按钮点击事件
 * 
 */
final class SystemParamClickListener implements View.OnClickListener {

	private SystemParamActivity activity;

	SystemParamClickListener(SystemParamActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_current_host:
			activity.showToast(" ID:" + AppState.hostSerial 
					+ "\n Addr:" + AppState.hostLocation);
			break;
		case R.id.button_switch_host:
			// The current host is disconnected before the host picker opens. Its result comes back
			// to the activity under SWITCH_HOST_REQUEST.
			activity.disconnectHost();
			Intent intent = new Intent(activity,
					HostDefaultActivity.class);
			intent.putExtras(activity.extras);
			activity.startActivityForResult(intent,
					SystemParamActivity.SWITCH_HOST_REQUEST);
			break;
		}
	}
}
