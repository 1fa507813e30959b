/*
 * Lists the hosts a user can switch to, built from the JSON held in AppState.lastResponse under
 * value.receList. Each host becomes a map of its fields, and the list rows show only its serial
 * and location with Chinese label prefixes. Item clicks go to a separate listener built with this
 * activity. saveSelection stores the username and password from the intent extras together with
 * the chosen location through DbHelper.
 */
package cn.xm.antrou.pad.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.xm.antrou.pad.R;
import cn.xm.antrou.pad.db.DbHelper;
import cn.xm.antrou.pad.state.AppState;
import cn.xm.antrou.pad.util.AppExitManager;
import cn.xm.antrou.pad.util.CrashHandler;

public class SelectionActivity extends Activity {

	// 选择主机
	ListView listView;
	String operId;
	private String tag = "SelectionActivity";
	// 保存这三份数据
	private String username;
	private String password;
	/**
	 * Raw list of HashMaps, one per receList entry, in the order the array gives them; it also
	 * backs the SimpleAdapter.
	 */
	private List selectionData;
	private Bundle extras;

	/**
	 * Built at field initialization with this activity, so it can call back into public methods
	 * such as saveSelection.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new SelectionItemClickListener(
			this);

	/**
	 * 保存用户主机选择
	 * 
	 * @param location
	 */
	public final void saveSelection(String location) {
		DbHelper helper = new DbHelper(SelectionActivity.this);
		// Opening a readable database once lets the helper run its create or upgrade step before
		// saveHostDevice writes.
		helper.getReadableDatabase().close();
		// username and password come from the intent extras read in onCreate; if either extra is
		// absent, null is passed through.
		helper.saveHostDevice(username, password, location);
		helper.close();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		// The crash handler is set up first, before any layout or parsing runs.
		CrashHandler.getInstance().init(this, notificationManager);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.selection_layout);

		AppExitManager.activityList.add(this);
		listView = (ListView) findViewById(R.id.listViewselection);
		listView.setOnItemClickListener(itemClickListener);
		// The intent must carry extras; operId, username and password are all read from them.
		extras = this.getIntent().getExtras();

		operId = extras.getString("operId");
		username = extras.getString("username");
		password = extras.getString("password");

		// Any JSONException, such as a missing key in one entry, leaves the loop early. The
		// adapter is then never set, so the list shows no rows even if earlier entries were
		// parsed.
		try {
			// 显示可切换的主机列表
			JSONArray receList = new JSONObject(AppState.lastResponse)
					.getJSONObject("value").getJSONArray("receList");
			int length = receList.length();
			selectionData = new ArrayList();

			for (int i = 0; i < length; i++) {
				Map map = new HashMap();
				// Each element is read as a string and parsed again into its own JSONObject.
				String jsonStr = receList.getString(i);

				JSONObject jo = new JSONObject(jsonStr);
				String receId = jo.getString("receId");
				String location = jo.getString("location");
				String receType = jo.getString("receType");
				String receSerial = jo.getString("receSerial");
				String connectStatus = jo.getString("connectStatus");
				// connectStatus, receId and receType are kept in the map but are not bound to any
				// view in the row.
				map.put("connectStatus", connectStatus);
				map.put("selection_receId", receId);
				// Display labels are prefixed into the stored values, so selection_location holds
				// "主机地址:" followed by the location, not the bare location.
				map.put("selection_location", "主机地址:" + location);
				map.put("receType", receType);
				map.put("selection_receSerial", "主机编号:" + receSerial);
				selectionData.add(map);
			}
			// The two keys are matched by position to the two view ids: the serial goes to
			// selection_receSerial and the location to selection_location.
			ListAdapter listAdapter = new SimpleAdapter(this, selectionData,
					R.layout.item_selection_layout, new String[] {
							"selection_receSerial", "selection_location" },
					new int[] { R.id.selection_receSerial,
							R.id.selection_location });
			listView.setAdapter(listAdapter);
		} catch (JSONException e) {
			Log.e(tag, e.toString());
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.switch_host_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		NotificationManager notificationManager;
		switch (item.getItemId()) {
		case R.id.back:
			finish();
			break;

		case R.id.QUIT_SETTING:
			notificationManager = (NotificationManager) this
					.getSystemService(NOTIFICATION_SERVICE);
			AppExitManager.getInstance().showExitDialog(
					SelectionActivity.this, notificationManager);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
