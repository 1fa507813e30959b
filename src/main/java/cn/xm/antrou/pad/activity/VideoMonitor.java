/*
 * Full-screen viewer for one network camera's video stream, configured from intent extras.
 * onCreate builds the static videoUrl from the camera's address, credentials, resolution and rate,
 * and installs a touch listener bounded by the quarter lines of the display. It then shows a
 * loading dialog and starts a VideoMonitorThread on this activity. Camera commands are
 * decoder_control URLs from buildControlUrl, sent through sendGetRequest on one shared background
 * thread. exitRequested is raised by the back key, the back menu item and onDestroy.
 */
package cn.xm.antrou.pad.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import cn.xm.antrou.pad.util.AppExitManager;

public class VideoMonitor extends Activity {
	
	static public String videoUrl = "";
	private String camRate, camResolution, camIp, camPort,camUsername,camPassword;
	private SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	//视频相关动作
	private VideoMonitorThread streamThread = null;
	private int defaultMode = 1, altMode = 2;
	int screenWidth, screenHeight;
	public boolean exitRequested = false;
	ProgressDialog loadingDialog;
	
	Handler handler = new VideoMonitorHandler(this);
	/** 摄像头请求依次在这个后台线程发送, 不占用界面线程 */
	private static final ExecutorService requestSender = Executors.newSingleThreadExecutor();
	
	/**
	 * 发送get请求(在后台线程, 按调用顺序).
	 * 
	 * @param url
	 */
	public static void sendGetRequest(final String url) {
		// Each call queues one task, and the single worker runs the tasks in call order, so one
		// slow camera delays every command queued after it. With 30-second connect and read
		// timeouts, one request can hold the queue for about a minute. The response is ignored and
		// I/O failures are only printed.
		requestSender.execute(new Runnable() {
			@Override
			public void run() {
				System.gc();
				BasicHttpParams httpParameters = new BasicHttpParams();
				//Set the timeout in milliseconds until a connection is established.
				int timeoutConnection = 30000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				//Set the default socket timeout (SO_TIMEOUT) in milliseconds which is
				//the timeout for waiting for data. 
				int timeoutSocket = 30000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

				// A new client is created per request, so no connection is shared between
				// commands.
				HttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpGet httpGet = new HttpGet(url);
				try {
					httpClient.execute(httpGet);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public final String buildControlUrl(int cmd) {
		StringBuffer url = new StringBuffer();
		url.append("http://").append(camIp).append(":").append(
				camPort).append("/").append("decoder_control.cgi?command=");
		//控制命令编号
		switch (cmd) {
		case 0:
			url.append("0");
			break;
		case 1:
			url.append("1");
			break;
		case 2:
			url.append("2");
			break;
		case 3:
			url.append("3");
			break;
		case 4:
			url.append("4");
			break;
		case 5:
			url.append("5");
			break;
		case 6:
			url.append("6");
			break;
		case 7:
			url.append("7");
			break;
		case 31:
			url.append("31");
			break;
		}
		url.append("&user=").append(camUsername).append("&pwd=").append(
				camPassword);
		return url.toString();
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a back press (repeat count 0) counts: it closes the loading
        // dialog and raises exitRequested. Returning false for every key leaves each event
        // unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            exitRequested = true;
        }
       return false;
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.video_reset, menu);
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.video_reset:
			//31: 重置摄像头
			sendGetRequest(buildControlUrl(31));
			break;
		case R.id.back:
			// The back item only raises exitRequested; it does not finish the activity here.
			exitRequested = true;
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while streaming; requestWindowFeature must come before
		// setContentView for the title bar to be removed.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏   
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,   
		                        WindowManager.LayoutParams.FLAG_FULLSCREEN);     
		setContentView(R.layout.alarm_video_layout);
		AppExitManager.activityList.add(this);
		Bundle bundle = this.getIntent().getExtras();
    	// The extras must supply all six camera values, because they feed both videoUrl and
    	// buildControlUrl.
    	camRate = bundle.getString("camRate");
    	camResolution = bundle.getString("camResolution");
    	camIp = bundle.getString("camIp");
    	camPort = bundle.getString("camPort");
    	camUsername = bundle.getString("camUsername");
    	camPassword = bundle.getString("camPassword");
    	videoUrl = new StringBuffer().append("http://")
				.append(camIp).append(":").append(camPort).append("/")
				.append("videostream.cgi?user=").append(
						camUsername).append("&pwd=").append(camPassword)
				.append("&resolution=").append(camResolution).append(
						"&rate=").append(camRate)
				.toString();
		//get the resolution of the screen dynamically
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		surfaceView = (SurfaceView) this.findViewById(R.id.SurfaceViewPanel);
		surfaceHolder = surfaceView.getHolder();
		// The touch bounds are the quarter lines of the display; for example, 1280x800 gives
		// x1=320, x2=960, y1=200 and y2=600.
		Display d = getWindowManager().getDefaultDisplay();
		int x = d.getWidth();
		int y = d.getHeight();
		int x1 = x / 4;
		int x2 = x1 * 3;
		int y1 = y / 4;
		int y2 = y1 * 3;
		View.OnTouchListener l = new VideoMonitorTouchListener(
				VideoMonitor.this, x1, x2, y1, y2);
		surfaceView.setOnTouchListener(l);
		surfaceView.setBackgroundDrawable(null);
		// The dialog is stored so that the back key can close it; the stream thread starts last,
		// after surfaceHolder and the dialog exist.
		loadingDialog = ProgressDialog.show(VideoMonitor.this, null,
				getResources().getString(R.string.loading_video));
		streamThread = new VideoMonitorThread(VideoMonitor.this);
		streamThread.start();
	}

	@Override
	protected void onDestroy() {
		// 停止读取视频流
		exitRequested = true;
		super.onDestroy();
	}
}
