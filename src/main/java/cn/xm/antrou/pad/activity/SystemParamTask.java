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
							.getText(), data.getItems());
		}
		return json;
	}

	@Override
	protected final void onPostExecute(Object result) {
		String json = (String) result;
		// When statusRequest is false, the response's "value" object replaces valueObject and the
		// view is redrawn. Otherwise the response is a switch result.
		if (activity.statusRequest == false) {
			try {
				JSONObject jObj = new JSONObject(json);
				activity.valueObject = jObj.getJSONObject("value");
				activity.refreshView();
			} catch (Exception e) {
				Log.e("SystemParamActivity--onPostExecute", e
						.toString());
			} finally {
				if (activity.progressDialog != null) {
					activity.progressDialog.dismiss();
					// restartRequired takes priority over the host_changed notice. Both apply only
					// while a dialog exists.
					if (activity.restartRequired == true) {
						activity.restartApp();
					} else if (activity.hostChanged == true) {
						activity.showMessage(activity.getResources().getString(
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
				// A status of "0" counts as success. "value" must be a decimal int; it is passed
				// to the result toast in both outcomes.
				if (state == null || "0".equals(state)) {
					MessageHelper.getInstance().showResultToast(
							activity, statusCode);

					activity.finishSwitch();

				} else {
					// On failure with revertToggle set, the toggle is flipped back. Otherwise the
					// title is restored unless keepHost is set, in which case the switch is still
					// finished.
					if (activity.revertToggle == true) {
						// 切换失败，还原切换按钮状态
						activity.toggleBox.setChecked(!activity.toggleBox
								.isChecked());
					} else {
						// 切换失败，还原标题信息
						if (activity.keepHost == false) {
							activity.titleView
									.setTitle(activity.currentTitle);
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
