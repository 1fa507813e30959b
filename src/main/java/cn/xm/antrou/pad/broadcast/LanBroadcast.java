/*
 * Relays any broadcast it receives to SettingActivity and copies over all the broadcast's extras.
 */
package cn.xm.antrou.pad.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.xm.antrou.pad.activity.SettingActivity;

public class LanBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent inputIntent) {
		Intent intent = new Intent(context, SettingActivity.class);
		intent.putExtras(inputIntent.getExtras());
		// A receiver's context is not an activity, so starting one from here needs
		// FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
