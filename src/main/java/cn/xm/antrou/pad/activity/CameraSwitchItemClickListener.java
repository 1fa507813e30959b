/*
 * Starts VideoMonitor for the tapped camera row once a network is available. The row's eight
 * camera fields, from rate and resolution to login name and password, are copied under the same
 * keys into the intent's extras. VideoMonitor reads them by those names.
 */
package cn.xm.antrou.pad.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.xm.antrou.pad.util.MessageHelper;
import cn.xm.antrou.pad.util.NetUtils;

import java.util.HashMap;

/**
 * 切换摄像头列表项点击事件侦听器
 * 
 */
final class CameraSwitchItemClickListener implements AdapterView.OnItemClickListener {

	private CameraSwitchActivity activity;

	CameraSwitchItemClickListener(CameraSwitchActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// With no network, no row data is read and nothing starts; only the no-network toast
		// shows.
		if (!(NetUtils.isNetworkAvailable(activity))) {
			MessageHelper.getInstance()
					.showNoNetToast(activity);
			return;
		}

		// 获取用户点击的项数据
		HashMap<String, String> item = (HashMap<String, String>) activity.listView
				.getItemAtPosition(position);
		// A key missing from the row yields null, which is put into the extras as a null string
		// rather than skipped.
		final String camRate = item.get("camRate");
		final String camResolution = item.get("camResolution");
		final String camName = item.get("camName");
		final String camNo = item.get("camNo");
		final String camIp = item.get("camIp");
		final String camPort = item.get("camPort");
		final String camUsername = item.get("camUsername");
		final String camPassword = item.get("camPassword");

		// 跳转到监控页
		Intent intent = new Intent(activity, VideoMonitor.class);

		// 传值
		Bundle extras = new Bundle();
		extras.putString("camRate", camRate);
		extras.putString("camResolution", camResolution);
		extras.putString("camName", camName);
		extras.putString("camNo", camNo);
		extras.putString("camIp", camIp);
		extras.putString("camPort", camPort);
		extras.putString("camUsername", camUsername);
		extras.putString("camPassword", camPassword);
		intent.putExtras(extras);

		//启动下一个activity
	    activity.startActivity(intent);

	}
}
