/*
 * Lists the host receivers from the last saved server reply so the user can choose a default host.
 * onCreate registers crash reporting and the exit list, loads the layout and attaches the
 * item-click listener. It then reads operId from the launching intent and parses
 * AppState.lastResponse under value.receList into one map per host. A SimpleAdapter shows those
 * maps, and HostDefaultItemClickListener, which holds this activity, handles taps.
 */
package cn.xm.antrou.pad.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.xm.antrou.pad.state.AppState;
import cn.xm.antrou.pad.util.AppExitManager;
import cn.xm.antrou.pad.util.CrashHandler;

/**
 * 用于切换默认主机
 */
public class HostDefaultActivity extends Activity {

	/** 日志标签 */
	private String logTag = "SelectionActivity";
	/** 列表 */
	ListView listView;
	/** 用户id */
	String operId;
	int resultCode = 1;
	/** 主机列表数据 */
	private List receivers;
	private Bundle extras;
	/**
	 * Field initializers run when the activity is constructed, before onCreate, so the listener
	 * gets this activity before listView, extras or operId are set.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new HostDefaultItemClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 初始化消息
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// 初始化error监控
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(this, notificationManager);
		setContentView(R.layout.switch_host_layout);
		AppExitManager.activityList.add(HostDefaultActivity.this);

		// 初始化ListView
		listView = (ListView) this.findViewById(R.id.listViewselection);
		
		listView.setOnItemClickListener(itemClickListener);
		
		// The launching intent must carry extras, because operId is read from them straight away.
		extras = getIntent().getExtras();
		operId = extras.getString("operId");
		
		// load data
		try {
			// 取json对象
			JSONObject jsonObject = new JSONObject(AppState.lastResponse);
			// AppState.lastResponse is the raw login reply that LoginActivity.login stores. If it
			// is missing or lacks value.receList, a JSONException skips the rest and no adapter is
			// set.
			JSONObject value = jsonObject.getJSONObject("value");
			JSONArray jsonArray = value.getJSONArray("receList");
			int len = jsonArray.length();
			// 填充数据
			receivers = new ArrayList();
			for (int i = 0; i < len; i++) {
				Map item = new HashMap();
				// Each entry is read as a string and parsed again into its own object. If any of
				// the five keys is missing, the whole list is abandoned.
				String receStr = jsonArray.getString(i);
				JSONObject jsonRece = new JSONObject(receStr);
				String receId = jsonRece.getString("receId");
				String location = jsonRece.getString("location");
				String receType = jsonRece.getString("receType");
				String receSerial = jsonRece.getString("receSerial");
				// Only selection_receSerial and selection_location are bound to views. The other
				// keys stay in the map for code that reads the item later.
				item.put("connectStatus", jsonRece.getString("connectStatus"));
				item.put("selection_receId", receId);
				item.put("selection_location", "主机地址:" + location);
				item.put("receType", receType);
				item.put("selection_receSerial", "主机编号:" + receSerial);
				receivers.add(item);
			}
			// 生成SimpleAdapter
			SimpleAdapter adapter = new SimpleAdapter(HostDefaultActivity.this,
					receivers, R.layout.item_selection_layout, new String[] {
							"selection_receSerial", "selection_location" },
					new int[] { R.id.selection_receSerial,
							R.id.selection_location });
			// 填充ListView
			listView.setAdapter(adapter);
		} catch (JSONException e) {
			// On a parse error the ListView is left without an adapter, so the screen shows no
			// hosts.
			Log.e(logTag, e.toString());
			e.printStackTrace();
		}
	}
}
