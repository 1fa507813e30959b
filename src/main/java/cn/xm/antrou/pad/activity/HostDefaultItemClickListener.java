/*
 * Ends HostDefaultActivity with the tapped receiver as its result. The row's id, serial and
 * location are stored under keys with a "selection_" prefix. They are copied with the type, the
 * connection status and the activity's operId into a Bundle under plain keys. That Bundle is set
 * as the result intent before finish, so the calling activity receives it in its result callback.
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

import java.util.HashMap;

/**
 * 切换默认接收器列表项点击侦听器(当前信号通选中的接收器)
 * 
 */
final class HostDefaultItemClickListener implements AdapterView.OnItemClickListener {

	private HostDefaultActivity activity;

	HostDefaultItemClickListener(HostDefaultActivity activity) {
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
		final String receSerial = item.get("selection_receSerial"); // 接收器网络编号
		final String location = item.get("selection_location"); // 接收器用户自定义地址
		
		// 判断当前是否与服务器连通
		if (connectStatus == null || "0".equals(connectStatus)) {
			// 获取提示信息
			String str = activity.getResources().getString(
					R.string.RESULT_CODE_NOTCONN); 
			// A null or "0" connectStatus only warns. The code falls through and still returns the
			// receiver, so an unconnected host can still be chosen.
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

		// 把接收器信息封装到Bundle对象中
		Bundle extras = new Bundle();
		// Key names change here, for example "selection_receId" in the row becomes "receId" in the
		// result, so callers must read the plain names.
		extras.putString("receId", receId);
		extras.putString("receType", receType);
		extras.putString("operId", activity.operId);
		extras.putString("receSerial", receSerial);
		extras.putString("location", location);
		extras.putString("connectStatus", connectStatus);

		Intent resultIntent = new Intent();

		resultIntent.putExtras(extras);

		// setResult has to run before finish, or the caller does not receive this data.
		activity.setResult(activity.resultCode, resultIntent);

		activity.finish();

	}
}
