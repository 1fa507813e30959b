/*
 * Shows the installed version name, then asks the server for the latest version through
 * VersionCheckTask, which runs off the UI thread and hands the raw reply to showVersion. When the
 * server reports a higher version code, showVersion stores the download link and opens
 * NewVersionActivity for a result. If the user chooses to download, onActivityResult shows a
 * horizontal progress dialog and starts a DownloadThread that saves into external storage.
 * updateProgress refreshes that dialog. downloadLink is set before NewVersionActivity opens, so
 * the download that follows uses the link from that same answer.
 */
package cn.xm.antrou.pad.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONObject;

import cn.xm.antrou.pad.model.ResultData;
import cn.xm.antrou.pad.util.AppExitManager;
import cn.xm.antrou.pad.util.CrashHandler;
import cn.xm.antrou.pad.util.DownloadThread;
import cn.xm.antrou.pad.util.FileUtils;

/**
 * 关于: 显示版本, 检查新版本并下载安装
 */
public class AboutActivity extends Activity {

	/**
	 * Created only when a download starts; updateProgress writes the download's size and progress
	 * into it.
	 */
	ProgressDialog progressDialog;
	/**
	 * Marks the NewVersionActivity launch so that onActivityResult reacts only to that screen's
	 * answer.
	 */
	private final int requestCode = 11;
	private PackageInfo packageInfo;
	private String downloadLink;
	/**
	 * Built around this activity and given to the DownloadThread started in onActivityResult.
	 */
	private Handler handler = new AboutHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		CrashHandler.getInstance().init(this, notificationManager);
		AppExitManager.activityList.add(this);
		setContentView(R.layout.about_layout);
		try {
			// Flags 0 ask for no extra package data; only versionName and versionCode are read
			// later.
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("AboutActivity", e.toString());
		}
		TextView versionView = (TextView) findViewById(R.id.about_version);
		versionView.setText(getResources().getString(R.string.version) + packageInfo.versionName);

		// 检查新版本
		ResultData data = new ResultData();
		data.setJson(new JSONObject());
		data.setType("107");
		data.setItems(new ArrayList());
		// The request body is an empty JSON object with an empty item list; the reply arrives
		// later in showVersion.
		new VersionCheckTask(this).execute(data);
	}

	/**
	 * 有新版本时打开新版本页面, 否则提示已是最新版本
	 */
	final void showVersion(String json) {
		// A malformed reply or a missing key is only logged, so the user then sees neither a toast
		// nor the new-version screen.
		try {
			JSONObject version = new JSONObject(json).getJSONObject("value");
			// Compares integer version codes, not version names: a server code of 12 against an
			// installed 11 offers the update, while 11 or lower shows the latest-version toast.
			if (version.getInt("verCode") > packageInfo.versionCode) {
				downloadLink = version.getString("link");
				Intent intent = new Intent(this, NewVersionActivity.class);
				intent.putExtra("verName", version.getString("verName"));
				intent.putExtra("verFeature", version.getString("verFeature"));
				intent.putExtra("verPublishTime", version.getString("verPublishTime"));
				startActivityForResult(intent, requestCode);
			} else {
				Toast.makeText(this, getResources().getString(R.string.latest_version), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Log.e("AboutActivity", e.toString());
		}
	}

	/**
	 * 更新下载进度
	 */
	static void updateProgress(AboutActivity activity, int done, int total) {
		// Max is set before progress because a progress bar caps progress at its current max; for
		// example, done 512 of total 2048 shows a quarter-full bar.
		activity.progressDialog.setMax(total);
		activity.progressDialog.setProgress(done);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// NewVersionActivity的结果RESULT_DOWNLOAD表示下载
		if (requestCode == this.requestCode && resultCode == NewVersionActivity.RESULT_DOWNLOAD) {
			// Without mounted external storage nothing is downloaded, and a long toast explains
			// why.
			if (!FileUtils.isSdCardMounted()) {
				Toast.makeText(this, getResources().getString(R.string.no_sdcard), Toast.LENGTH_LONG).show();
				return;
			}
			// The app folder is created before the download thread starts writing into it.
			FileUtils.createAppFolder();
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage(getResources().getString(R.string.downloading));
			progressDialog.show();
			String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Antrou Guarder/";
			new DownloadThread(handler, savePath, downloadLink).start();
		}
	}
}
