/*
 * Ends the monitor screen when a dialog button is pressed, reaching the activity through the
 * handler's monitor field and ignoring which button fired.
 */
package cn.xm.antrou.pad.activity;

import android.content.DialogInterface;

/**
 * Dialog button listener that closes the video monitor.
 *
 */
final class HostFinishListener implements DialogInterface.OnClickListener {

	private VideoMonitorHandler handler;
	
	HostFinishListener(VideoMonitorHandler handler){
		this.handler = handler;
	}
	
	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
		handler.monitor.finish();
	}
}
