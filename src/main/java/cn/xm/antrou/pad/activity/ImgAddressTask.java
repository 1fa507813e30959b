/*
 * Loads photo addresses for ImgActivity in the background, then decides where the images come
 * from. onPreExecute opens a dialog stored on the activity, and doInBackground posts the first
 * ResultData through NetUtils. onPostExecute hands the response to loadPhotos, fills the grid with
 * placeholders and closes the dialog. A successful load uses cached files if any exist, and
 * otherwise starts ImgLoadTask when the network is up; a failed load finishes the activity.
 */
package cn.xm.antrou.pad.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import cn.xm.antrou.pad.model.ResultData;
import cn.xm.antrou.pad.util.MessageHelper;
import cn.xm.antrou.pad.util.NetUtils;

/**
 * 获取图片地址类.
 */
final class ImgAddressTask extends AsyncTask<ResultData, Void, Object> {

	private ImgActivity imgActivity;
	
	ImgAddressTask(ImgActivity imgActivity) {
		this.imgActivity = imgActivity;
	}

	@Override
	protected final Object doInBackground(ResultData... params) {
		// Any ResultData after the first is ignored.
		ResultData rData = params[0];
		String response = NetUtils.postRequestWithParams(rData.getJson(), rData.getType(), rData.getItems());
		return response;
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		boolean loaded = imgActivity.loadPhotos((String)result);
		//create default photos
		imgActivity.createPlaceholders();
		imgActivity.refreshGrid();
		imgActivity.progressDialog.dismiss();
		if (loaded) {
			this.cancel(true);
			if (!imgActivity.hasCachedFiles()) {
				if (!NetUtils.isNetworkAvailable(imgActivity)) {
					MessageHelper
							.showNoNetToast(imgActivity);
				} else {
					new ImgLoadTask(imgActivity).execute();
				}
			} else {
				imgActivity.fillImagePaths();
			}
		} else {
			imgActivity.finish();
		}
	}

	@Override
	protected final void onPreExecute() {
		imgActivity.progressDialog = ProgressDialog.show(imgActivity, "",
				imgActivity.getResources().getString(R.string.get_image_address),
				true, true);
	}

}
