/*
 * Runs the alarm-record request off the UI thread and hands the response text to
 * AlarmRecordsActivity.showResult. The cancelable progress dialog opened in onPreExecute is stored
 * on the activity and closed in onPostExecute.
 */
package cn.xm.antrou.pad.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import cn.xm.antrou.pad.model.ResultData;
import cn.xm.antrou.pad.util.NetUtils;

/**
 * 异步请求
 * 
 */
public final class AlarmRecordsTask extends AsyncTask<ResultData, Void, Object> {

	private AlarmRecordsActivity activity;

	public AlarmRecordsTask(AlarmRecordsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(ResultData... params) {
		String json = "";
		// With several params every request is sent, but only the last response is kept; with no
		// params the empty string is returned.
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
		activity.showResult(json);
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
			// skipNextResult suppresses the host-changed notice once and is cleared here, so a
			// later result shows it again.
			if (activity.skipNextResult == true) {
				activity.skipNextResult = false;
			} else {
				if (activity.hostChanged == true) {
					activity.showMessage(activity
							.getResources().getString(
									R.string.host_changed));
				}
			}
		}
	}

	@Override
	protected final void onPreExecute() {
		activity.progressDialog = ProgressDialog.show(
				activity, "",
				activity.getResources().getString(
						R.string.InitData), true, true);
	}
}
