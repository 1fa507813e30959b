package cn.xm.antrou.pad.activity;

import android.content.DialogInterface;

/**
 * Dialog button listener that closes the video monitor.
 *
 */
final class HostFinishListener implements DialogInterface.OnClickListener {

	private VideoMonitorHandler hostActivity;
	
	HostFinishListener(VideoMonitorHandler vHandler){
		hostActivity = vHandler;
	}
	
	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
		hostActivity.monitor.finish();
	}
}
