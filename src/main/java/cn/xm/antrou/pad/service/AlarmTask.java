/*
 * Drives the polling of AlarmRecordsService: each run checks for a stop request, shows pending
 * records when alarms are enabled, and schedules the next run.
 */
package cn.xm.antrou.pad.service;

import android.util.Log;

import cn.xm.antrou.pad.util.AppExitManager;
import cn.xm.antrou.pad.state.AppState;

/**
 * Alarm task in {@link cn.xm.antrou.pad.service.AlarmRecordsService}
 *
 */
final class AlarmTask implements Runnable{

	private AlarmRecordsService service;

	AlarmTask(AlarmRecordsService service){
		this.service=service;
	}
	@Override
	public final void run() {
		// 未请求停止时继续轮询
		if(!AppExitManager.serviceStopRequested){
			if(AppState.alarmEnabled)
				service.showRecordNotification();
			// Reposts every intervalMillis (60000 by default, one minute); once
			// serviceStopRequested is set, nothing is posted and the loop ends.
			service.handler.postDelayed(service.alarmTask, AppState.intervalMillis);
		}
		Log.i("AlarmRecordsService", "AlarmRecordsService-->Thread-->taskAlarm");
		
	}
	
}
