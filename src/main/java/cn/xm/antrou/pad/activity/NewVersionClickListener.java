package cn.xm.antrou.pad.activity;

import android.view.View;

/**
 * 版本升级按钮点击事件侦听器
 * 
 */
final class NewVersionClickListener implements View.OnClickListener {

	private NewVersionActivity activity;

	/**
	 * Holds the activity so a button press can set its result and close it.
	 */
	NewVersionClickListener(NewVersionActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		
		// Cancel closes without setting a result, so the caller gets the default cancelled result.
		case R.id.btn_cancle:
			activity.finish();
			break;
		// RESULT_DOWNLOAD tells the caller to start the download; no data intent is attached.
		case R.id.btn_downLoad:
			activity.setResult(NewVersionActivity.RESULT_DOWNLOAD, null);
			activity.finish();
			break;
		}

	}
}
