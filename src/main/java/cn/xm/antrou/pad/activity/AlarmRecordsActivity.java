/*
 * Loads the alarm records of the current host page by page into a list. onCreate reads operId and
 * receId from the intent, binds the records list to a SimpleAdapter and calls loadRecords, and
 * AlarmRecordsTask posts the request and returns the reply to showResult. showResult appends rows
 * when loadingMore was set, and otherwise replaces them. A host chosen in the picker comes back
 * through onActivityResult, which stores it in AppState, resets to page 1 and reloads. The fields
 * loadingMore, hostChanged, skipNextResult, progressDialog and pageIndex are package-visible and
 * shared with the listener and task classes.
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
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.xm.antrou.pad.model.ResultData;
import cn.xm.antrou.pad.state.AppState;
import cn.xm.antrou.pad.util.AppExitManager;
import cn.xm.antrou.pad.util.CrashHandler;
import cn.xm.antrou.pad.util.MessageHelper;

/**
 * 报警记录: 分页加载当前主机的报警记录
 */
public class AlarmRecordsActivity extends Activity {

	/** 当前主机的报警记录总数 */
	static int totalCount;
	/**
	 * Each request asks for at most this many records.
	 */
	private final int pageSize = 10;
	/**
	 * Marks the host-picker launch; onActivityResult ignores results that carry any other code.
	 */
	final int requestCode = 1;
	Bundle extras;
	String operId;
	private String receId;
	ListView listView;
	SimpleAdapter adapter;
	/**
	 * The adapter reads this list directly. It is changed in place and then the adapter is
	 * notified, so it must stay the same object.
	 */
	private List<HashMap<String, String>> records = new ArrayList<HashMap<String, String>>();
	int loadedCount;
	/**
	 * Pages are counted from 1, and a host switch resets the count to 1.
	 */
	int pageIndex = 1;
	/**
	 * Set before a load-more request; showResult reads and clears it to choose between appending
	 * and replacing rows.
	 */
	boolean loadingMore;
	//切换主机后为true
	boolean hostChanged;
	//下一次结果不提示切换主机
	boolean skipNextResult;
	ProgressDialog progressDialog;
	/**
	 * One instance is shared by the back, current-host, switch-host and load-more buttons.
	 */
	private View.OnClickListener clickListener = new AlarmRecordsClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		CrashHandler.getInstance().init(this, notificationManager);
		AppExitManager.activityList.add(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarm_records_layout);

		// The starting intent must carry extras holding operId and receId.
		extras = getIntent().getExtras();
		operId = extras.getString("operId");
		receId = extras.getString("receId");

		listView = (ListView) findViewById(R.id.records_list);
		adapter = new SimpleAdapter(this, records, R.layout.item_record_layout,
				new String[] { "time", "content" }, new int[] { R.id.record_time, R.id.record_content });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AlarmRecordsItemClickListener(this));
		findViewById(R.id.button_title_back).setOnClickListener(clickListener);
		findViewById(R.id.button_current_host).setOnClickListener(clickListener);
		findViewById(R.id.button_switch_host).setOnClickListener(clickListener);
		findViewById(R.id.button_load_more).setOnClickListener(clickListener);
		loadRecords();
	}

	/**
	 * 请求第pageIndex页的报警记录
	 */
	final void loadRecords() {
		try {
			JSONObject json = new JSONObject();
			json.put("receId", receId);
			json.put("pageIndex", pageIndex);
			json.put("pageSize", pageSize);
			List<NameValuePair> items = new ArrayList<NameValuePair>();
			// operId travels as the form item "o", next to the JSON body.
			items.add(new BasicNameValuePair("o", operId));
			ResultData data = new ResultData();
			data.setJson(json);
			data.setType("105");
			data.setItems(items);
			// 加载更多不是切换主机, 结果不提示
			skipNextResult = loadingMore;
			new AlarmRecordsTask(this).execute(data);
		} catch (JSONException e) {
			Log.e("AlarmRecordsActivity", e.toString());
		}
	}

	/**
	 * 显示报警记录: 加载更多时追加, 否则替换
	 */
	final void showResult(String json) {
		// The flag is read and cleared before parsing, so it is reset even when the reply fails to
		// parse.
		boolean append = loadingMore;
		loadingMore = false;
		try {
			JSONObject response = new JSONObject(json);
			// When status is anything other than "1", value holds a numeric code for
			// MessageHelper, and the rows already shown stay as they are.
			if (!"1".equals(response.getString("status"))) {
				MessageHelper.showResultToast(this, response.getInt("value"));
				return;
			}
			JSONObject value = response.getJSONObject("value");
			totalCount = value.getInt("total");
			// For example, a first page of 10 followed by load more with 10 more gives 20 rows,
			// while a reload after a host switch keeps only the new host's rows.
			if (!append) {
				records.clear();
			}
			JSONArray list = value.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				JSONObject record = list.getJSONObject(i);
				HashMap<String, String> row = new HashMap<String, String>();
				// The uuid is stored in each row even though it is not displayed, so a tapped row
				// can be tied back to its record.
				row.put("uuid", record.getString("uuid"));
				row.put("time", record.getString("time"));
				row.put("content", record.getString("content"));
				records.add(row);
			}
			// Needed because the adapter is not told about changes to the records list on its own.
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			Log.e("AlarmRecordsActivity", e.toString());
		}
	}

	/**
	 * 切换主机前准备: 之后加载的记录属于新主机
	 */
	final void prepareHostSwitch() {
		// Marks that the records loaded next belong to a newly chosen host.
		hostChanged = true;
	}

	final void showHostInfo(String info) {
		Toast.makeText(this, info, Toast.LENGTH_LONG).show();
	}

	final void showMessage(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without data, such as a cancelled picker, leaves the host and its records
		// unchanged.
		if (requestCode == this.requestCode && data != null) {
			extras = data.getExtras();
			operId = extras.getString("operId");
			receId = extras.getString("receId");
			AppState.selectHost(extras);
			// loadingMore stays false here, so showResult replaces the old host's rows instead of
			// appending to them.
			pageIndex = 1;
			loadRecords();
		}
	}
}
