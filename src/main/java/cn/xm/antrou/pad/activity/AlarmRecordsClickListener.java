package cn.xm.antrou.pad.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import cn.xm.antrou.pad.state.AppState;

/**
 * 报警记录完成按钮点击事件侦听器
 * 
 */
final class AlarmRecordsClickListener implements View.OnClickListener {

	private AlarmRecordsActivity activity;

	AlarmRecordsClickListener(AlarmRecordsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_back:
			activity.finish();
			break;
		case R.id.button_current_host:
			StringBuffer buffer = new StringBuffer();

			buffer.append(" ID:" + AppState.hostSerial).append("\n");
			buffer.append(" Addr:" + AppState.hostLocation);
			activity.showHostInfo(buffer.toString());
			break;
		case R.id.button_switch_host:

			// 切换主机前准备
			activity.prepareHostSwitch();

			// 跳转到主机切换页
			Intent intent = new Intent(activity, HostDefaultActivity.class);
			intent.putExtras(activity.extras);
			activity.startActivityForResult(intent, activity.requestCode);
			break;
		case R.id.button_load_more:
			// The adapter holds every loaded row, so its count is the number loaded so far.
			activity.loadedCount = activity.adapter.getCount(); // 更新已加载记录数
			// Example: totalCount 25 and 10 rows shown gives loadedCount 10; 25 > 10, so
			// pageIndex goes up and the next page is requested.
			if (AlarmRecordsActivity.totalCount > activity.loadedCount) {
				activity.pageIndex++; // 分页索引自增
				activity.loadingMore = true;
				activity.loadRecords();
			} else {
				// No further page is loaded here; only a notice is shown.
				Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.no_alarms), Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
}
