/*
 * Fetches a camera list for CameraSwitchActivity off the UI thread and writes it back into that
 * activity. onPreExecute stores a progress dialog on the activity. doInBackground posts each
 * ResultData through NetUtils and returns the last response text. onPostExecute parses that text
 * as JSON: a status of "0" shows a result toast and finishes the activity, and any other status
 * rebuilds cameraList from the "value" array, updates the title count and rebinds the list. The
 * dialog is dismissed in every outcome, including when an exception is caught.
 */
package cn.xm.antrou.pad.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.xm.antrou.pad.model.ResultData;
import cn.xm.antrou.pad.util.MessageHelper;
import cn.xm.antrou.pad.util.NetUtils;

public final class CameraSwitchTask extends AsyncTask<ResultData, Void, Object> {
	
	private CameraSwitchActivity switchActivity;
	
	public CameraSwitchTask(CameraSwitchActivity switchActivity) {
		this.switchActivity = switchActivity;
	}

	@Override
	protected final Object doInBackground(ResultData... params) {
		// Starting from an empty string means a call with no ResultData returns "", which the JSON
		// parse in onPostExecute rejects and only logs.
		String response = "";
		for (ResultData rData : params) {
			// Only the response of the last ResultData is kept; earlier responses are overwritten.
			response = NetUtils.postRequestWithParams(rData.getJson(), rData.getType(), rData.getItems());
		}
		return response;
	}

	@Override
	protected final void onPostExecute(Object result) {
		try{
			JSONObject jsonObject = new JSONObject((String)result);
			String status = jsonObject.getString("status");
			// A non-numeric status makes parseInt throw, and the catch below logs it without
			// touching the camera list.
			int statusCode = Integer.parseInt(status);
			if(status == null || "0".equals(status)){
				MessageHelper.showResultToast(switchActivity, statusCode);
				switchActivity.finish();
			} else {
				// A fresh list replaces the old one, so a reload shows only the cameras from this
				// response.
				switchActivity.cameraList = new ArrayList();
				JSONArray cameras = jsonObject.getJSONArray("value");
				int length = cameras.length();
				if (length > 0) {
					for (int i = 0; i < length; i++) {
						HashMap<String, String> item = new HashMap<String, String>();
						// getString throws when a key is missing, so one incomplete camera entry
						// stops the loop, leaves cameraList holding only the entries before it,
						// and skips bindCameraList.
						String camRate = cameras.getJSONObject(i).getString(
								"camRate");
						String camResolution = cameras.getJSONObject(i)
								.getString("camResolution");
						String camName = cameras.getJSONObject(i).getString(
								"camName");
						String camNo = cameras.getJSONObject(i).getString(
								"camNo");
						String camIp = cameras.getJSONObject(i).getString(
								"camIp");
						String camPort = cameras.getJSONObject(i).getString(
								"camPort");
						String username = cameras.getJSONObject(i).getString(
								"camUsername");
						String password = cameras.getJSONObject(i).getString(
								"camPassword");
						item.put("camRate", camRate);
						item.put("camResolution", camResolution);
						// Name and number get localized label prefixes for display, while IP, port
						// and credentials are stored as received.
						item.put("camName", switchActivity.getResources().getString(R.string.camera_name) + camName);
						item.put("camNo", switchActivity.getResources().getString(R.string.camera_id) + camNo);
						item.put("camIp", camIp);
						item.put("camPort", camPort);
						item.put("camUsername", username);
						item.put("camPassword", password);
						switchActivity.cameraList.add(item);
						// This is set on every pass, so the final text is the label followed by
						// the total, e.g. three cameras give the label plus "3".
						switchActivity.titleButton.setText(switchActivity.getResources()
								.getString(R.string.cameras)
								+ switchActivity.cameraList.size());
					}
				} else {
					switchActivity.titleButton.setText(switchActivity.getResources()
							.getString(R.string.cameras) + "0");
				}
				switchActivity.bindCameraList();
				if (switchActivity.loaded) {
					switchActivity.showToast(switchActivity.getResources().getString(R.string.host_changed));
				}
			}
		}catch(Exception e){
			Log.e("CameraSwitchActivity", e.toString());
		}finally{
			if(switchActivity.progressDialog != null){
				switchActivity.progressDialog.dismiss();
			}
		}
	}

	@Override
	protected final void onPreExecute() {
		// The dialog is stored on the activity so that onPostExecute can dismiss it; the last two
		// arguments make it indeterminate and cancelable.
		switchActivity.progressDialog = ProgressDialog.show(switchActivity, "",
				switchActivity.getResources().getString(R.string.InitData), true, true);
	}
	
	
}
