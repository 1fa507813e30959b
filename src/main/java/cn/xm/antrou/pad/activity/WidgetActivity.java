/*
 * Widget configuration screen that accepts the widget at once: it reads the widget id from the
 * launching intent, and if one is present it returns RESULT_OK with that id and finishes;
 * otherwise it finishes with RESULT_CANCELED.
 */
package cn.xm.antrou.pad.activity;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

public class WidgetActivity extends Activity {
	
	private int widgetId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		//如果用户在没有标识窗口组件应该被放置在哪里就退出的话，我们可以返回一个RESULT_CANCEL  
		//值
		setResult(RESULT_CANCELED);
		//通过getIntent()获取到的是一个Intent 
		//extras方法是我们用来获取widget组件id的,如果没有找到组件id,我们就结束这个activity了, 
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			widgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		//If they gave us an intent without the widget id, just bail.
		if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
			return;
		}
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		setResult(RESULT_OK, resultValue);
		finish();
	}
}
