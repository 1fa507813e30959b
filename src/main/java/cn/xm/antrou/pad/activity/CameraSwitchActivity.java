/*
 * Lists the cameras of the current host and lets the user switch hosts. onCreate reads operId and
 * receId from the intent and calls loadCameras, which runs CameraSwitchTask in the background.
 * bindCameraList shows whatever cameraList holds, so cameraList must be filled before it is
 * called. A host picked in the host picker returns through onActivityResult, which updates
 * AppState and loads the cameras again. The fields titleButton, cameraList, loaded and
 * progressDialog are package-visible and shared with the listener and task classes.
 */
package cn.xm.antrou.pad.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import cn.xm.antrou.pad.model.ResultData;
import cn.xm.antrou.pad.state.AppState;
import cn.xm.antrou.pad.util.AppExitManager;
import cn.xm.antrou.pad.util.CrashHandler;

/**
 * 摄像头列表: 当前主机的摄像头, 点击进入视频监控
 */
public class CameraSwitchActivity extends Activity {

	/**
	 * Marks the host-picker launch; onActivityResult acts only on results that carry this code.
	 */
	final int requestCode = 1;
	Bundle extras;
	private String operId;
	private String receId;
	ListView listView;
	Button titleButton;
	/**
	 * Filled outside this class; it must not be null when bindCameraList runs.
	 */
	List<HashMap<String, String>> cameraList;
	//切换主机后重新加载时为true
	boolean loaded;
	ProgressDialog progressDialog;
	private View.OnClickListener clickListener = new CameraSwitchClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		CrashHandler.getInstance().init(this, notificationManager);
		AppExitManager.activityList.add(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera_switch_layout);

		extras = getIntent().getExtras();
		operId = extras.getString("operId");
		receId = extras.getString("receId");

		titleButton = (Button) findViewById(R.id.button_title);
		listView = (ListView) findViewById(R.id.camera_list);
		listView.setOnItemClickListener(new CameraSwitchItemClickListener(this));
		findViewById(R.id.button_current_host).setOnClickListener(clickListener);
		findViewById(R.id.button_switch_host).setOnClickListener(clickListener);
		loadCameras();
	}

	/**
	 * 请求当前主机的摄像头
	 */
	private void loadCameras() {
		try {
			JSONObject json = new JSONObject();
			// Only receId goes in the JSON body; operId is sent as the form item "o".
			json.put("receId", receId);
			List<NameValuePair> items = new ArrayList<NameValuePair>();
			items.add(new BasicNameValuePair("o", operId));
			ResultData data = new ResultData();
			data.setJson(json);
			data.setType("106");
			data.setItems(items);
			new CameraSwitchTask(this).execute(data);
		} catch (JSONException e) {
			Log.e("CameraSwitchActivity", e.toString());
		}
	}

	/**
	 * 显示摄像头名称和编号
	 */
	final void bindCameraList() {
		// A new adapter on each call makes a reload after a host switch replace the whole list
		// rather than add to it.
		listView.setAdapter(new SimpleAdapter(this, cameraList, R.layout.item_camera_layout,
				new String[] { "camName", "camNo" }, new int[] { R.id.camera_name, R.id.camera_no }));
	}

	/**
	 * 切换主机前准备: 重新加载时提示已切换主机
	 */
	final void prepareHostSwitch() {
		loaded = true;
	}

	final void showHostInfo(String info) {
		Toast.makeText(this, info, Toast.LENGTH_LONG).show();
	}

	final void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without data, such as a cancelled picker, leaves the current host and its list
		// unchanged.
		if (requestCode == this.requestCode && data != null) {
			extras = data.getExtras();
			operId = extras.getString("operId");
			receId = extras.getString("receId");
			// The chosen host is stored app-wide before its cameras are requested.
			AppState.selectHost(extras);
			loadCameras();
		}
	}
}
