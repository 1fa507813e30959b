/*
 * Shows and edits an alarm host's settings as a preference screen, talking to the server through
 * SystemParamTask. initData sends a type "101" query for the current host. updateSettingsView,
 * which this class does not call itself, copies settingsJson into the checkboxes and time titles.
 * Each checkbox click, time pick or alarm cancel sends a type "102" request carrying one key and
 * value, after initQueryParams rebuilds the shared jsonParams and params. Returning from the host
 * switch screen with SWITCH_HOST_REQUEST replaces the host ids and reloads the settings.
 */
package cn.xm.antrou.pad.activity;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import cn.xm.antrou.pad.model.ResultData;
import cn.xm.antrou.pad.service.AlarmRecordsService;
import cn.xm.antrou.pad.state.AppState;
import cn.xm.antrou.pad.util.AppExitManager;
import cn.xm.antrou.pad.util.CrashHandler;
import cn.xm.antrou.pad.util.MessageHelper;
import cn.xm.antrou.pad.util.NetUtils;

public class SystemParamActivity extends PreferenceActivity implements TimePickerDialog.OnTimeSetListener {
	
	//6个设置项
	private CheckBoxPreference faultAlarmPreference;
	private CheckBoxPreference sendSmsPreference;
	private CheckBoxPreference safeAlarmPreference;
	private CheckBoxPreference definiteTimeOpenPreference;
	private Preference beginTimePreference;
	private Preference overTimePreference;
	//抓拍
	private CheckBoxPreference capturePreference;
	//蜂鸣报警
	private CheckBoxPreference beepAlarmPreference;
	//当前主机 或 切换主机
	private Button currentHostButton;
	private Button switchHostButton;
	
	/**
	 * Source for updateSettingsView; nothing in this class assigns it, so it must be set before
	 * that method runs.
	 */
	JSONObject settingsJson;
	private String operId;

	//报警主机类型
	private String receType;
	private JSONObject jsonParams;
	/**
	 * requestPending is set true just before each "102" update starts, and is cleared by
	 * finishSwitch, a menu refresh or a host switch.
	 */
	boolean requestPending, cancelling;
	/**
	 * pendingStart is set by disconnectHost and cleared by restartApp or a switch result without
	 * data; isSingleUpdate is true for checkbox updates and false for time and alarm-cancel
	 * updates.
	 */
	boolean pendingStart, isSingleUpdate = true;
	//切换主机后为true
	boolean hostChanged;
	/**
	 * The checkbox from the most recent click; this class only assigns it.
	 */
	CheckBoxPreference clickedPreference;
	//报警主机的id
	private String receId;
	private List params;
	ProgressDialog progressDialog;
	/**
	 * Tells onTimeSet which of the two time preferences opened the picker; the callback fires only
	 * after the user picks, so setting it after show() is early enough.
	 */
	private boolean isBeginTime;
	//刷新标志，为 true表示手动刷新
	boolean isRefreshing;
	/**
	 * Extras of the launching intent; after a host switch they are replaced by the chosen host's
	 * extras, and restartApp passes them to the alarm service.
	 */
	Bundle extras;
	
	/**
	 * Separates a time preference's label from its HH:mm:ss value; parseTimePart splits on the
	 * same newline.
	 */
	private final String separator = "\n";
	final static int MENU_REFRESH = 19871008;
	/**
	 * The request code under which onActivityResult applies a host switch result.
	 */
	final static int SWITCH_HOST_REQUEST = 1;
	
    /**
     * Initializes the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationManager mNm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        //捕获异常
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this, mNm);
        pendingStart = false;
        AppExitManager.activityList.add(this);
        //加载首选项到当前Activity      
		addPreferencesFromResource(R.xml.param);
		setContentView(R.layout.layout_system_param_set_preference_main);
		ListView pListView = getListView();
		// A transparent cache color hint keeps the list from painting an opaque background while
		// it scrolls.
		pListView.setCacheColorHint(Color.parseColor("#00000000"));
		faultAlarmPreference = (CheckBoxPreference) findPreference("faultAlarmkey");
		sendSmsPreference = (CheckBoxPreference) findPreference("sendSmskey");
		safeAlarmPreference = (CheckBoxPreference) findPreference("safeAlarmkey");
		definiteTimeOpenPreference = (CheckBoxPreference) findPreference("definiteTimeOpenkey");
		beginTimePreference = findPreference("beginTimekey");
		overTimePreference = findPreference("overTimekey");
		//抓拍
		capturePreference = (CheckBoxPreference) findPreference("capture_ the_scene");
		//蜂鸣报警
		beepAlarmPreference = (CheckBoxPreference) findPreference("beepAlarm");
		//当前主机按钮
		currentHostButton = (Button) findViewById(R.id.button_current_host);
		//切换主机按钮
		switchHostButton = (Button) findViewById(R.id.button_switch_host);
		// hostClickListener is a field initializer, so it already exists when onCreate runs; both
		// buttons share it.
		currentHostButton.setOnClickListener(hostClickListener);
		switchHostButton.setOnClickListener(hostClickListener);
		Intent intent = getIntent();
		extras = intent.getExtras();
		// The launching intent must carry extras with operId, receId and receType, because every
		// query and update here is addressed with them.
		operId = extras.getString("operId");
		receId = extras.getString("receId");
		receType = extras.getString("receType");
		initData();
	}
	
	private View.OnClickListener hostClickListener = new SystemParamClickListener(this);
    /**
     * Creates the menus
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// The refresh item is added in code; the other items come from the sys_param_menu
    	// resource.
    	menu.add(R.id.group1, MENU_REFRESH, 0, getResources().getString(R.string.refresh)).setIcon(R.drawable.menu_refresh);
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.sys_param_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Callback for item selection
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	Intent intent = new Intent();
        switch (item.getItemId()) {
        case R.id.back:
        	finish();
        	break;
        // Switching account cancels all notifications and marks the stop as requested before
        // stopping the alarm service, then opens the login screen without finishing this activity.
        case R.id.CHANGEACCOUNT:
            NotificationManager notificationManager
            = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            //mark the service stop state
            AppExitManager.serviceStopRequested = true;
            stopService(AppExitManager.alarmServiceIntent);
            intent.setClass(SystemParamActivity.this, LoginActivity.class);
            startActivity(intent);
            break;
        case R.id.QUIT:
            NotificationManager nm = 
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            AppExitManager.getInstance().showExitDialog(this, nm);
            break;
        // Refresh reuses initData, so it needs the network and shows the no-network toast
        // otherwise.
        case MENU_REFRESH:
            isRefreshing = true;
            requestPending = false;
            initData();
            break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {
    	String preferenceKey = preference.getKey();
        if (preference instanceof CheckBoxPreference) {
        	clickedPreference = (CheckBoxPreference) preference;
        	//恢复点击前的状态
        	clickedPreference.setChecked(!clickedPreference.isChecked());
        	// Android has already toggled the box, so undoing that keeps the old state on screen,
        	// and updateCheckBox sends the opposite of it. For example, clicking an unchecked box
        	// flips it to checked, it is set back to unchecked, and "1" is sent.
        	if (preferenceKey.equals("faultAlarmkey")){
        		updateCheckBox(clickedPreference, "is_failure_alarm");
        	}else if (preferenceKey.equals("sendSmskey")){
        		updateCheckBox(clickedPreference, "is_failure_report");
        	}else if (preferenceKey.equals("safeAlarmkey")){
        		updateCheckBox(clickedPreference, "is_intrusion_alarm");
        	}else if (preferenceKey.equals("definiteTimeOpenkey")){
        		updateCheckBox(clickedPreference, "is_timing_start");
        	}else if (preferenceKey.equals("capture_ the_scene")){
        		updateCheckBox(clickedPreference, "is_on_capture");
        	}else if (preferenceKey.equals("beepAlarm")){
        		updateCheckBox(clickedPreference, "is_on_buzzer");
        	}
        } else if (preference instanceof Preference) {
            // A time preference's title holds its current value as label, newline, HH:mm:ss, which
            // parseTimePart reads to preset the picker.
            String timeStr = preference.getTitle().toString();
            if ("beginTimekey".equals(preference.getKey())) {
            	int hour = parseTimePart(timeStr, true);
            	int minute = parseTimePart(timeStr, false);
            	new TimePickerDialog(this, this, hour,
                        minute, true).show();
            	isBeginTime = true;
            } else if ("overTimekey".equals(preference.getKey())) {
            	int hour = parseTimePart(timeStr, true);
            	int minute = parseTimePart(timeStr, false);
            	new TimePickerDialog(this, this, hour,
                        minute, true).show();
            	isBeginTime = false;
            } else if (preference.getKey().equals("cancle_alarm_key")) {
            	// Cancelling the alarm sends key "stop" with value "1" as a non-single update;
            	// cancelling stays true until finishSwitch clears it.
            	cancelling = true;
            	try {
					if(!NetUtils.isNetworkAvailable(SystemParamActivity.this)){
						MessageHelper.showNoNetToast(SystemParamActivity.this);
					}else{
						isSingleUpdate = false;
						initQueryParams();
						ResultData rData = new ResultData();
						rData.setType("102");
						jsonParams.put("key", "stop");
						jsonParams.put("value", "1");
						rData.setItems(params);
						rData.setJson(jsonParams);
						requestPending = true;
						new SystemParamTask(this).execute(rData);
					}
				} catch (Exception e) {
					Log.e("SystemParamActivity", "CancleAlarmHandler--" + e.toString());
				}
            }
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
    
    @Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Pads both parts to two digits and adds zero seconds, e.g. 7 and 5 give "07:05:00", the
		// format that parseTimePart reads back.
		String hour = hourOfDay < 10 ? "0" + hourOfDay : "" + hourOfDay;
		String minu = minute < 10 ? "0" + minute : "" + minute;
		String time = hour + ":" + minu + ":00";
		String title;
		if (isBeginTime) {
			// The target preference and its new title are stored rather than applied here;
			// updateTimeSetting only sends the request.
			timePreference = beginTimePreference;
			title = getResources().getString(R.string.startTime) + separator
					+ time;
			timeTitle = title;
			updateTimeSetting("intrusion_alarm_starttime", time);
		} else {
			timePreference = overTimePreference;
			title = getResources().getString(R.string.endTime) + separator
					+ time;
			timeTitle = title;
			updateTimeSetting("intrusion_alarm_stoptime", time);
		}

	}
	
    /**
     * Set by onTimeSet; this class never applies them to the view itself.
     */
    Preference timePreference;
    String timeTitle;
    
    /**
     * Reads the hour or minute after the first newline: with "Start\n08:30:00" the tail is
     * "08:30:00", which gives 8 for the hour and 30 for the minute. A title without a newline is
     * read from its start, and a title that is too short or not numeric yields 0.
     */
    private static Integer parseTimePart(String title, boolean isHour) {
    	Integer val = 0;
		int titlePos = title.indexOf("\n");
		title = title.substring(titlePos + 1);
		try {
			if (isHour) {
				val = Integer.valueOf(title.substring(0, 2));
			} else {
				val = Integer.valueOf(title.substring(3, 5));
			}
		} catch (Exception e) {
			
		}
		return val;
    }
    
    /**
     * Parse json string to fill the parameters based item value.
     */
	public final void updateSettingsView(){
		try{
			// getString throws on a missing key, so the catch leaves the preferences unchanged
			// when one of these seven reads fails, because all of them run before any preference
			// is set; is_on_capture is read later, and only for hosts that can capture.
			String alwaysOpen = settingsJson.getString("is_timing_start");
			String alarmEndTime = settingsJson.getString("intrusion_alarm_stoptime");
			String sendSms = settingsJson.getString("is_failure_report");
			String alarmStartTime = settingsJson.getString("intrusion_alarm_starttime");
			String safeAlarm = settingsJson.getString("is_intrusion_alarm");
			String faultAlarm = settingsJson.getString("is_failure_alarm");
			String beepAlarm = settingsJson.getString("is_on_buzzer");
			//update items
			faultAlarmPreference.setChecked(
					faultAlarm.equals("1"));
			sendSmsPreference.setChecked(
					sendSms.equals("1"));
			safeAlarmPreference.setChecked(
					safeAlarm.equals("1"));
			definiteTimeOpenPreference.setChecked(
					alwaysOpen.equals("1"));
			// Hosts with a null or "0" receType skip the capture value, the same test initData
			// uses to disable that option.
			if (receType != null && !"0".equals(receType)) {
				String capture = settingsJson.getString("is_on_capture");
				//抓拍选项
				capturePreference.setChecked(capture.equals("1"));
			}
			//蜂鸣器 开关
			beepAlarmPreference.setChecked(
					beepAlarm.equals("1"));
			beginTimePreference.setTitle(getResources().getString(R.string.startTime) + separator
					+ alarmStartTime);
			overTimePreference.setTitle(getResources().getString(R.string.endTime) + separator
					+ alarmEndTime);
		}catch(Exception e){
			Log.e("SystemParamActivity", e.toString());
		}
	}
	
	private void updateCheckBox(CheckBoxPreference cPreference, String key) {
		try {
			if (!NetUtils.isNetworkAvailable(SystemParamActivity.this)) {
				MessageHelper.showNoNetToast(SystemParamActivity.this);
			} else {
				isSingleUpdate = true;
				// initQueryParams must run first: it replaces jsonParams and params, so the key
				// and value go onto a fresh object.
				initQueryParams();
				jsonParams.put("key", key);
				// Inverts the restored pre-click state to get the state the click asked for.
				String value = !cPreference.isChecked() ? "1"
						: "0";
				jsonParams.put("value", value);
				ResultData rData = new ResultData();
				rData.setJson(jsonParams);
				rData.setType("102");
				rData.setItems(params);
				requestPending = true;
				new SystemParamTask(this).execute(rData);
			}
		} catch (JSONException e) {
			Log.e("SystemParamActivity", "CheckBoxHandler--" + e.toString());
		}
	}
	
	private void updateTimeSetting(String key, String value) {
		try {
			if (!NetUtils.isNetworkAvailable(SystemParamActivity.this)) {
				MessageHelper
						.showNoNetToast(SystemParamActivity.this);
			} else {
				isSingleUpdate = false;
				initQueryParams();
				jsonParams.put("key", key);
				jsonParams.put("value", value);
				ResultData rData = new ResultData();
				rData.setJson(jsonParams);
				rData.setType("102");
				rData.setItems(params);
				requestPending = true;
				new SystemParamTask(this).execute(rData);
			}
		} catch (Exception e) {
			Log.e("SystemParamActivity", "timePickerHandler--" + e.toString());
		}
	}
	
	/**
	 * Builds a fresh request body holding receId and a parameter list holding the operator id
	 * under "o"; each update calls it first, so keys from an earlier update never carry over.
	 */
	private void initQueryParams() {
		try{
			jsonParams = new JSONObject();
			jsonParams.put("receId", receId);
			params = new ArrayList();
			params.add(new BasicNameValuePair("o", operId));
		}catch (JSONException e) {
			Log.e("SystemParamActivity", "initQueryParams--" + e.toString());		
		}
	}
	
	/**
	 * 初始化布防参数
	 * 
	 */
	private synchronized void initData() {
		try {
			//确认网络是否可用
			if (!NetUtils.isNetworkAvailable(SystemParamActivity.this)) {
				MessageHelper
						.showNoNetToast(SystemParamActivity.this);
			} else {
				// The capture option follows the host type: null or "0" disables it and greys it
				// out, and any other value enables it.
				if (receType == null || "0".equals(receType)) {
					//禁用抓拍选项
					capturePreference.setEnabled(false);
					//禁用时显示为灰色
					capturePreference.setShouldDisableView(true);
				} else {
					capturePreference.setEnabled(true);
				}
				JSONObject queryInfo = new JSONObject();
				queryInfo.put("receId", receId);
				// A local list is used here, so the shared params field from the last update is
				// left untouched.
				List params = new ArrayList();
				//receiver's operId
				params.add(new BasicNameValuePair("o", operId));
				ResultData rData = new ResultData();
				rData.setJson(queryInfo);
				// This query uses type "101", while every update in this class uses "102".
				rData.setType("101");
				rData.setItems(params);
				new SystemParamTask(this).execute(rData);
			}
		} catch (Exception e) {
			Log.e("SystemParamActivity", "initData--" + e.toString());
		}
	}
    
	/**
	 * Display the system response message.
	 * @param msg
	 */
	public final void showToast(String msg) {
		Toast tsToast = Toast.makeText(SystemParamActivity.this, msg,
				Toast.LENGTH_SHORT);
		tsToast.show();
	}
	
	/**
	 * 打开主机选择前调用: 选中主机的参数加载后, 报警服务改为监听该主机
	 */
	final void disconnectHost() {
		pendingStart = true;
	}

	/**
	 * 报警服务改为监听当前主机, 与SelectionActivity选择主机时相同
	 */
	final void restartApp() {
		pendingStart = false;
		hostChanged = false;
		// The service restarts with the current extras, so after a switch it follows the newly
		// chosen host. serviceStopRequested is cleared, and the intent is stored for the
		// account-change path that stops it.
		Intent service = new Intent(this, AlarmRecordsService.class);
		service.putExtras(extras);
		AppExitManager.alarmServiceIntent = service;
		AppExitManager.serviceStopRequested = false;
		startService(service);
		AppExitManager.activityServices.put(this, service);
		showToast(getResources().getString(R.string.host_changed));
	}

	/**
	 * 设置请求结束: 之后的结果按参数加载处理
	 */
	final void finishSwitch() {
		requestPending = false;
		cancelling = false;
	}

	@Override
	protected void onActivityResult(int requestCode, 
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SWITCH_HOST_REQUEST:
			// A result with data adopts the chosen host: the ids, AppState and hostChanged are
			// updated before initData reloads the settings. Without data, only pendingStart (set
			// by disconnectHost) is cleared.
			if (data != null) {
				extras = data.getExtras();
				operId = extras.getString("operId");
				receId = extras.getString("receId");
				receType = extras.getString("receType");
				AppState.extras = extras;
				AppState.hostLocation = extras.getString("location");
				AppState.hostSerial = extras.getString("receSerial");
				requestPending = false;
				hostChanged = true;
				initData();
			} else {
				pendingStart = false;
			}
			break;
		}
	}
}
