/*
 * Makes the tapped receiver the current host. It warns when the receiver is not connected but
 * carries on anyway. It opens QuickSelectionActivity with the receiver's id, type, location,
 * serial and the operator id, and stores that Bundle in AppState.extras. It then saves the choice
 * through the activity and starts AlarmRecordsService with the same extras. The service intent is
 * recorded in AppExitManager's fields and mapped to this activity.
 */
package cn.xm.antrou.pad.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.xm.antrou.pad.service.AlarmRecordsService;
import cn.xm.antrou.pad.state.AppState;
import cn.xm.antrou.pad.util.AppExitManager;

import java.util.HashMap;

/**
 * 接收器列表项点击事件侦听器
 * 
 */
final class SelectionItemClickListener implements AdapterView.OnItemClickListener {

	private SelectionActivity activity;

	SelectionItemClickListener(SelectionActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// 获取用户点击的项
		HashMap<String, String> item = (HashMap<String, String>) activity.listView
				.getItemAtPosition(position);
		final String receId = item.get("selection_receId"); // 接收器编号
		final String receType = item.get("receType"); // 接收器类型
		final String connectStatus = item.get("connectStatus"); // 是否与服务器连通
		final String location = item.get("selection_location"); // 接收器地址
		final String receSerial = item.get("selection_receSerial"); // 接收器网络编号

		// 判断当前是否与服务器连通
		if (connectStatus == null || "0".equals(connectStatus)) {
			// Null or "0" means not connected, and the warning does not stop the steps below.
			String str = activity.getResources().getString(
					R.string.RESULT_CODE_NOTCONN); // 获取提示信息
			Toast toast = Toast.makeText(activity.getApplicationContext(), str,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			LinearLayout toastView = (LinearLayout) toast.getView();
			toastView.getBackground().setAlpha(200); // 0~255透明度值
			ImageView imgView = new ImageView(activity.getApplicationContext());
			imgView.setImageResource(R.drawable.warning);
			toastView.addView(imgView, 0);
			toast.show();
		}

		// 跳转到接收器定制页
		Intent intent = new Intent();

		intent.setClass(activity, QuickSelectionActivity.class);

		// 传递选中接收器的编号与类型
		Bundle extras = new Bundle();

		extras.putString("receId", receId);
		extras.putString("receType", receType);	
		extras.putString("operId", activity.operId);
		extras.putString("location", location);
		extras.putString("receSerial", receSerial);

		// AppState.extras is a single global value, so each tap replaces the receiver stored there
		// before.
		AppState.extras = extras;

		intent.putExtras(extras);
		activity.startActivity(intent);

		activity.saveSelection(receId);

		// 启动报警记录获取服务
		Intent startServiceIntent = new Intent(activity,
				AlarmRecordsService.class);
		// Each tap overwrites the intent kept in AppExitManager.alarmServiceIntent.
		AppExitManager.alarmServiceIntent = startServiceIntent;
		startServiceIntent.putExtras(extras);
		// Cleared before startService, so the new start runs with no stop request recorded.
		AppExitManager.serviceStopRequested = false;
		// If the service is already running, startService hands it the new intent instead of
		// creating a second instance.
		activity.startService(startServiceIntent);

		// activity及其相关服务的映射
		AppExitManager.activityServices.put(activity, startServiceIntent);

		// 更换主机时的提示信息
		Toast.makeText(activity,activity.getResources().getString(R.string.host_changed), Toast.LENGTH_SHORT).show();
	}
}
