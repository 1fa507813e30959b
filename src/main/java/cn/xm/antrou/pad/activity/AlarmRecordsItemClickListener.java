/*
 * Opens the alarm image page for a tapped alarm record after three checks: the platform must be
 * API level 8 or later, a network must be available, and the SD card must be mounted. Each failed
 * check shows a toast and stops. The row's uuid and the activity's operId are passed on to
 * ImgActivity.
 */
package cn.xm.antrou.pad.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.xm.antrou.pad.util.FileUtils;
import cn.xm.antrou.pad.util.MessageHelper;
import cn.xm.antrou.pad.util.NetUtils;

import java.util.HashMap;

 /**
  * 报警记录列表项点击事件侦听器
  *
  */

final class AlarmRecordsItemClickListener implements AdapterView.OnItemClickListener {

	private AlarmRecordsActivity activity;

	AlarmRecordsItemClickListener(AlarmRecordsActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		
		
		if (Build.VERSION.SDK_INT < 8) {
			String str = activity.getResources().getString(
					R.string.no_suppor); 
			Toast.makeText(activity,str, Toast.LENGTH_LONG).show();
			return;
		}
	
		if(!(NetUtils.isNetworkAvailable(activity))){
			MessageHelper.getInstance().showNoNetToast(activity);
			return;
		}
		
		// The SD card is needed because ImgActivity's loader caches the downloaded pictures under
		// the external storage directory.
		if (!FileUtils.isSdCardMounted()) {
			// 提示SD卡不可用
			Context context = activity;
			Toast toast = Toast.makeText(context, context.getResources().getString(R.string.noSdcard), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			LinearLayout toastView = (LinearLayout) toast.getView();
			toastView.getBackground().setAlpha(150); // 0~255透明度值
			ImageView imgView = new ImageView(context);
			imgView.setImageResource(R.drawable.warning);
			// Index 0 puts the warning icon before the toast's text.
			toastView.addView(imgView, 0);
			toast.show();
			return;
		}
		
		// Rows are HashMaps keyed by column name, and a row without "uuid" passes null on.
		final HashMap<String, String> item = (HashMap<String, String>) activity.listView
				.getItemAtPosition(position);
		final String uuid = item.get("uuid");

		Intent intent = new Intent(activity, ImgActivity.class);
		intent.putExtra("uuid", uuid);

		intent.putExtra("operId", activity.operId);
		activity.startActivity(intent);
	}
}
