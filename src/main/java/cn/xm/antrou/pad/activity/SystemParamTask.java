package cn.xm.antrou.pad.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import cn.xm.antrou.pad.model.ResultData;
import cn.xm.antrou.pad.util.MessageHelper;
import cn.xm.antrou.pad.util.NetUtils;

/**
 * 异步请求
 * 
 */
public final class SystemParamTask extends AsyncTask<ResultData, Void, Object> {

	private SystemParamActivity activity;

	public SystemParamTask(SystemParamActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(ResultData... params) {
		String json = "";
		for (ResultData data : params) {
			json = NetUtils.postRequestWithParams(
					data.getJson(), data
							.getType(), data.getItems());
		}
		return json;
	}

	@Override
	protected final void onPostExecute(Object result) {
		String json = (String) result;
		// When requestPending is false, the response's "value" object replaces settingsJson and the
		// view is redrawn. Otherwise the response is a switch result.
		if (activity.requestPending == false) {
			try {
				JSONObject jObj = new JSONObject(json);
				activity.settingsJson = jObj.getJSONObject("value");
				activity.updateSettingsView();
			} catch (Exception e) {
				Log.e("SystemParamActivity--onPostExecute", e
						.toString());
			} finally {
				if (activity.progressDialog != null) {
					activity.progressDialog.dismiss();
					// pendingStart takes priority over the host_changed notice. Both apply only
					// while a dialog exists.
					if (activity.pendingStart == true) {
						activity.restartApp();
					} else if (activity.hostChanged == true) {
						activity.showToast(activity.getResources().getString(
								R.string.host_changed));
					}
				}
			}
		} else {
			Log.i("SystemParamActivity", json);
			try {
				JSONObject jsonObj = new JSONObject(json);
				String state = jsonObj.getString("status");
				int statusCode = Integer.parseInt(jsonObj.getString("value"));
				// A status of "0" is a refusal. "value" must be a decimal int; it is passed
				// to the result toast in both outcomes.
				if (state == null || "0".equals(state)) {
					MessageHelper.getInstance().showResultToast(
							activity, statusCode);

					activity.finishSwitch();

				} else {
					// Accepted: a checkbox (isSingleUpdate), turned back before the request, now takes
					// its new state. Otherwise the new time title is shown unless cancelling is set,
					// in which case the switch is finished.
					if (activity.isSingleUpdate == true) {
						// 切换成功，按钮改为新状态
						activity.clickedPreference.setChecked(!activity.clickedPreference
								.isChecked());
					} else {
						// 切换成功，显示新的时间
						if (activity.cancelling == false) {
							activity.timePreference
									.setTitle(activity.timeTitle);
						} else {
							activity.finishSwitch();
						}
					}
					MessageHelper.getInstance().showResultToast(
							activity, statusCode);
				}
			} catch (JSONException e) {
				Log.e("SystemParamActivity", e.toString());
			} finally {
				if (activity.progressDialog != null) {
					activity.progressDialog.dismiss();
				}
			}
		}
	}

	@Override
	protected final void onPreExecute() {
		activity.progressDialog = ProgressDialog.show(activity, "",
				activity.getResources().getString(R.string.InitData), true,
				true);
	}
}
