/*
 * Posts the version query through NetUtils on a background thread, then passes the raw response
 * string to AboutActivity.showVersion on the UI thread.
 */
package cn.xm.antrou.pad.activity;

import android.os.AsyncTask;

import cn.xm.antrou.pad.model.ResultData;
import cn.xm.antrou.pad.util.NetUtils;

/**
 * 向报警中心查询最新版本
 */
final class VersionCheckTask extends AsyncTask<ResultData, Void, String> {

	private AboutActivity activity;

	VersionCheckTask(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final String doInBackground(ResultData... params) {
		// Only the first ResultData is used; any further arguments are ignored.
		ResultData data = params[0];
		return NetUtils.postRequestWithParams(data.getJson(), data.getType(), data.getItems());
	}

	@Override
	protected final void onPostExecute(String result) {
		activity.showVersion(result);
	}
}
