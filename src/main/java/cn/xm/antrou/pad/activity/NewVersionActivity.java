/*
 * Shows the details of an available update: the version name, feature text and publish time come
 * from the launching intent's extras. The download and cancel buttons both go to one
 * NewVersionClickListener, which holds this activity. It registers crash reporting and adds itself
 * to the exit list like the other screens.
 */
package cn.xm.antrou.pad.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.xm.antrou.pad.util.AppExitManager;
import cn.xm.antrou.pad.util.CrashHandler;

/**
 * 有版本更新时候激活，下载包
 */
public class NewVersionActivity extends Activity {
	private TextView versionNameView;  
	private TextView featureView;
	private TextView publishTimeView;  
	private Button downloadButton;
	private Button cancelButton;
	/**
	 * Result code for choosing download.
	 */
	static final int RESULT_DOWNLOAD = 11;  // 结果码: 下载
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//初始化消息
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		//初始化error监控
		CrashHandler crashHandler = CrashHandler.getInstance();
		//注册crashHandler
		crashHandler.init(this,notificationManager);
        
        /*
		 * 退出时用于销毁所有Activity
		 */
        AppExitManager.activityList.add(NewVersionActivity.this); 
		
		setContentView(R.layout.newversion_layout);
		
		versionNameView = (TextView)findViewById(R.id.versionName);  
		featureView = (TextView)findViewById(R.id.feature); 
		publishTimeView = (TextView)findViewById(R.id.publishTime);  
		downloadButton = (Button)findViewById(R.id.btn_downLoad);
		cancelButton = (Button)findViewById(R.id.btn_cancle);
		  
		downloadButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
		  
		/* 加载信息 */
		Bundle bundle = getIntent().getExtras();  
		// Without extras the text views keep their layout text.
		if (bundle != null) {  
			versionNameView.setText("版本名称:"+bundle.get("verName"));  
			// If extras exist, verFeature must be present, because toString is called on it. The
			// other two values are joined by string concatenation, so a missing one shows as
			// "null".
			featureView.setText(bundle.get("verFeature").toString()); 
			publishTimeView.setText("发布时间:"+bundle.get("verPublishTime"));  
		}
	}
	
	/**
	 * Created at construction, so it is already set when onCreate attaches it to both buttons.
	 */
	private View.OnClickListener clickListener = new NewVersionClickListener(this);
}
