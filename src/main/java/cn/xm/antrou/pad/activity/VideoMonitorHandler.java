/*
 * Shows VideoMonitor's connection failures as dialogs. Message 1 shows a connection-timeout dialog
 * whose button uses HostFinishListener. Message 2 shows a connection-error dialog whose button
 * uses FinishOnClickListener. Other codes show nothing.
 */
package cn.xm.antrou.pad.activity;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

/**
 * 视频监控句柄
 *
 */
final class VideoMonitorHandler extends Handler {

	final VideoMonitor monitor;
	
	VideoMonitorHandler(VideoMonitor monitor){
	    this.monitor = monitor;
	}
	
	
	@Override
	public final void handleMessage(Message msg) {
		//get the handler message
		switch (msg.what)
		{
		case 1:
			         {
			          AlertDialog.Builder dialog = new AlertDialog.Builder(monitor);
		              dialog.setTitle("连接超时!");

		              // Both button listeners get this handler, which exposes the monitor through
		              // its field.
		              dialog.setPositiveButton("知道了",new HostFinishListener(this));
		              dialog.show();
			         
					}
			break;
			
		case 2:
		           {
			        AlertDialog.Builder dialog = new AlertDialog.Builder(monitor);
			        dialog.setTitle("连接出错啦,请稍候再试试看吧!");
			        dialog.setPositiveButton("知道了",new FinishOnClickListener(this));
			        dialog.show();

				 }
			break;
		}
		super.handleMessage(msg);
	}
}
