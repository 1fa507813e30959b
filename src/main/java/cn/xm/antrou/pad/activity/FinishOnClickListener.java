/*
 * Dialog button handler that closes the video monitor screen by calling finish on the holder's
 * monitor, whichever button was pressed.
 */
package cn.xm.antrou.pad.activity;

import android.content.DialogInterface;

/**
 * 退出
 * 
 */
final class FinishOnClickListener implements
		DialogInterface.OnClickListener {

	private VideoMonitorHandler holder;

	FinishOnClickListener(VideoMonitorHandler holder) {
		this.holder = holder;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		holder.monitor.finish();
	}
}
