/*
 * Shows a fixed screen when the account has no alarm host, and adds itself to
 * AppExitManager.activityList as the other screens do.
 */
package cn.xm.antrou.pad.activity;

import android.app.Activity;
import android.os.Bundle;

import cn.xm.antrou.pad.util.AppExitManager;

/**
 * 账号下没有报警主机时显示
 */
public class HasNoHostDeviceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppExitManager.activityList.add(this);
		setContentView(R.layout.has_no_host_layout);
	}
}
