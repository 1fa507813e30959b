/*
 * Reads the host list from the last server response kept in AppState and sends the user on. With
 * at least one host, it opens QuickSelectionActivity with the first host's details and saves
 * account, password and host id through DbHelper. It also starts AlarmRecordsService with the same
 * extras. With an empty list it opens HasNoHostDeviceActivity instead. A response that does not
 * parse, or lacks a required key, is only logged and nothing starts.
 */
package cn.xm.antrou.pad.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.xm.antrou.pad.activity.HasNoHostDeviceActivity;
import cn.xm.antrou.pad.activity.QuickSelectionActivity;
import cn.xm.antrou.pad.db.DbHelper;
import cn.xm.antrou.pad.service.AlarmRecordsService;
import cn.xm.antrou.pad.state.AppState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主机信息加载帮助类
 */
public final class HostDeviceLoader
{
	private String operId;
	private Context context;
	private String hostAccount;
	private String hostPassword;
	private String tag = "HostDefaultUtils";

	public HostDeviceLoader(String account, String password, String operId, Context context)
	{
		this.operId = operId;
		this.context = context;
		this.hostAccount = account;
		this.hostPassword = password;
	}

	public final void loadHostDevices()
	{
		try
		{
			// Expects a shape like {"value":{"receList":[{...}]}}; getJSONObject and getJSONArray
			// throw if a key is missing.
			JSONObject jsonObject = new JSONObject(AppState.lastResponse);
			JSONObject jsonValue = jsonObject.getJSONObject("value");
			JSONArray receList = jsonValue.getJSONArray("receList");
			int count = receList.length();
			if (count > 0)
			{
				// Only the first host is used; its JSON text is parsed again as a separate object.
				String hostJson = receList.getString(0);

				JSONObject host = new JSONObject(hostJson);
				String hostId = host.getString("receId");
				String type = host.getString("receType");
				String status = host.getString("connectStatus");
				String addr = host.getString("location");
				String receSerial = host.getString("receSerial");
				Bundle extras = new Bundle();
				// Only a status of "0" adds connectStatus "n"; any other status leaves the key
				// out.
				if (status == null || "0".equals(status))
				{
					extras.putString("connectStatus", "n");
				}
				Intent intent = new Intent();
				intent.setClass(context, QuickSelectionActivity.class);
				extras.putString("receId", hostId);
				extras.putString("receSerial", "主机编号:" + receSerial);
				extras.putString("receType", type);
				extras.putString("operId", this.operId);
				extras.putString("location", "主机地址:" + addr);
				intent.putExtras(extras);
				this.context.startActivity(intent);
				DbHelper helper = new DbHelper(context);
				// Opening and closing a readable database first makes the helper create or upgrade
				// it before the save.
				helper.getReadableDatabase().close();
				helper.saveHostDevice(this.hostAccount, this.hostPassword, hostId);
				helper.close();
				// 启动报警信息读取service
				Intent serviceIntent = new Intent(context, AlarmRecordsService.class);
				// The intent is stored in AppExitManager and serviceStopRequested is cleared
				// before the service starts; the extras are added to this same object, so the
				// stored intent carries them too.
				AppExitManager.alarmServiceIntent = serviceIntent;
				serviceIntent.putExtras(extras);
				AppExitManager.serviceStopRequested = false;
				context.startService(serviceIntent);
			}
			else
			{
				Intent intent = new Intent();
				intent.setClass(context, HasNoHostDeviceActivity.class);
				context.startActivity(intent);
			}
		}
		catch (JSONException e)
		{
			Log.e(tag, e.toString());
		}
	}
}
