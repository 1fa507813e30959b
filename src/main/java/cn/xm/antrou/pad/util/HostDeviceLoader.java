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
			JSONObject jsonObject = new JSONObject(AppState.lastResponse);
			JSONObject jsonValue = jsonObject.getJSONObject("value");
			JSONArray jsonArrayList = jsonValue.getJSONArray("receList");
			int count = jsonArrayList.length();
			if (count > 0)
			{
				String hostJson = jsonArrayList.getString(0);

				JSONObject host = new JSONObject(hostJson);
				String hostId = host.getString("receId");
				String type = host.getString("receType");
				String status = host.getString("connectStatus");
				String addr = host.getString("location");
				String receSerial = host.getString("receSerial");
				Bundle nextIntent = new Bundle();
				if (status == null || "0".equals(status))
				{
					nextIntent.putString("connectStatus", "n");
				}
				Intent maintent = new Intent();
				maintent.setClass(context, QuickSelectionActivity.class);
				nextIntent.putString("receId", hostId);
				nextIntent.putString("receSerial", "主机编号:" + receSerial);
				nextIntent.putString("receType", type);
				nextIntent.putString("operId", this.operId);
				nextIntent.putString("location", "主机地址:" + addr);
				maintent.putExtras(nextIntent);
				this.context.startActivity(maintent);
				DbHelper helper = new DbHelper(context);
				helper.getReadableDatabase().close();
				helper.saveHostDevice(this.hostAccount, this.hostPassword, hostId);
				helper.close();
				// 启动报警信息读取service
				Intent serverintent = new Intent(context, AlarmRecordsService.class);
				AppExitManager.alarmServiceIntent = serverintent;
				serverintent.putExtras(nextIntent);
				AppExitManager.serviceStopRequested = false;
				context.startService(serverintent);
			}
			else
			{
				Intent maintent = new Intent();
				maintent.setClass(context, HasNoHostDeviceActivity.class);
				context.startActivity(maintent);
			}
		}
		catch (JSONException e)
		{
			Log.e(tag, e.toString());
		}
	}
}
