/*
 * Reads an MJPEG stream from VideoMonitor.videoUrl and draws each frame, scaled to the monitor's
 * screen size, onto its SurfaceHolder. Bytes are scanned one at a time: the pair 0xFF 0xD8 starts
 * buffering a frame and the pair 0xFF 0xD9 ends it, after which the buffer is decoded, drawn and
 * reset.
 */
package cn.xm.antrou.pad.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 展现视频内容的线程
 * 
 */
final class VideoMonitorThread extends Thread {

	private VideoMonitor monitor;

	public VideoMonitorThread(VideoMonitor monitor) {
		super();
		this.monitor = monitor;
	}

	@Override
	public final void run() {
		String url = VideoMonitor.videoUrl;
		URL videoUrl;
		int chara = 0, preChara = 0;
		HttpURLConnection conn = null;
		InputStream is = null;
		ByteArrayOutputStream outStr = null;
		Canvas canvas = null;
		Paint paint;
		Bitmap bmp, viewBmp;
		try {
			videoUrl = new URL(url);
			conn = (HttpURLConnection) videoUrl.openConnection();
			// The 8000 ms limit applies to connecting; a timeout goes to the
			// SocketTimeoutException branch, which sends message 1 to the monitor's handler.
			conn.setConnectTimeout(8000);
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();
			outStr = new ByteArrayOutputStream();
			boolean startChar = false, isWriting = false;

			// 从MJpeg流中读取图像
			while ((chara = is.read()) != -1) {
				if (monitor.exitRequested == true) {
					monitor.finish();
					break;
				}
				// startChar is false only for the first byte, so the initial preChara of 0 is
				// never read as half of a marker.
				if (startChar == true && chara == 0xD8 && preChara == 0xFF) {
					// 图片起始标记，开始写入
					outStr.write(0xFF);
					// The 0xFF was read in the previous iteration, before writing began, so it is
					// written by hand above; with isWriting now true, the 0xD8 is appended below.
					isWriting = true;
				} else if (startChar == true && chara == 0xD9
						&& preChara == 0xFF) {
					// 一幅图片读取完毕
					outStr.write(0xD9);

					// 解析后的bitmap对象
					byte[] tmpByte = outStr.toByteArray();
					ByteArrayInputStream frameInput = new ByteArrayInputStream(
							tmpByte);
					bmp = BitmapFactory.decodeStream(frameInput);
					viewBmp = Bitmap.createScaledBitmap(bmp,
							monitor.screenWidth, monitor.screenHeight, true);
					canvas = monitor.surfaceHolder.lockCanvas(null);
					if (monitor.loadingDialog != null) {
						monitor.loadingDialog.dismiss();
					}
					paint = new Paint();
					canvas.drawBitmap(viewBmp, 0, 0, paint);
					monitor.surfaceHolder.unlockCanvasAndPost(canvas);
					viewBmp.recycle();
					System.gc();

					// 复位
					outStr = new ByteArrayOutputStream();
					// Clearing isWriting skips bytes between frames, and the 0xD9 written above is
					// not written a second time.
					isWriting = false;
				}

				if (isWriting == true) {
					outStr.write(chara);
				}
				preChara = chara;
				startChar = true;
			}
			is.close();
		} catch (SocketTimeoutException e) {
			// 连接超过8秒判为超时，关闭进度条
			if (monitor.loadingDialog != null) {
				monitor.loadingDialog.dismiss();
				monitor.handler.obtainMessage(1)
						.sendToTarget();
			}
			Log.e("VideoMonitor-->returnBitMapStream() 337", e.toString());
		} catch (IOException e) {
			// Other connect or read failures send message 2 instead; both messages are sent only
			// while a loading dialog exists.
			if (monitor.loadingDialog != null) {
				monitor.loadingDialog.dismiss();
				monitor.handler.obtainMessage(2)
						.sendToTarget();
			}
			Log.e("VideoMonitor-->returnBitMapStream() 339 流关闭出错", e.toString());
		}
	}
}
