/*
 * Downloads one URL to a file under savePath, named after the URL's last path segment, and reports
 * to the Handler. Message 999 follows each chunk, with bytes so far in arg1 and the total in arg2.
 * Status messages carry the full file path in obj.
 */
package cn.xm.antrou.pad.util;

import android.os.Handler;
import android.os.Message;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 文件下载线程
 * 
 * 
 */
public final class DownloadThread extends Thread
{
	private int totalSize;
	private int downloadedSize;
	private Handler handler;
	private String savePath;
	private String fileName;
	private String url;

	public DownloadThread(Handler handler, String savePath, String url)
	{
		this.handler = handler;
		this.savePath = savePath;
		this.url = url;
	}

	private void sendStatus(int status)
	{
		Message msg = handler.obtainMessage(status);
		msg.obj = savePath + fileName;
		msg.sendToTarget();
	}

	@Override
	public final void run()
	{
		try
		{
			// For example, a url ending in /files/update.apk gives update.apk; a url ending in "/"
			// gives an empty name.
			fileName = url.substring(url.lastIndexOf("/") + 1);
			URL myUrl = new URL(url);
			URLConnection con = myUrl.openConnection();
			con.connect();
			InputStream is = con.getInputStream();
			totalSize = con.getContentLength();
			// A missing or zero content length sends 666 but does not stop the download; progress
			// messages then carry that value as the total.
			if (totalSize <= 0)
			{
				sendStatus(666);
			}
			if (is == null)
			{
				sendStatus(555);
			}
			FileOutputStream fs = new FileOutputStream(savePath + fileName);
			try
			{
				byte[] buffer = new byte[1024];
				int byteread = 0;
				// Reads up to 1024 bytes at a time until read returns -1 at end of stream.
				while ((byteread = is.read(buffer)) != -1)
				{
					fs.write(buffer, 0, byteread);
					downloadedSize = downloadedSize + byteread;
					sendProgress(downloadedSize, totalSize);
				}
			}
			finally
			{
				fs.close();
			}
			// Sent only after the whole file has been written and closed.
			sendStatus(777);
			try
			{
				is.close();
			}
			catch (Exception e)
			{
			}
		}
		catch (IOException e1)
		{
			// Any IO failure, from connecting through writing, ends here and reports 555.
			e1.printStackTrace();
			// 下载失败
			sendStatus(555);
		}
	}

	private void sendProgress(int downloadSize, int totalSize)
	{
		Message msg = handler.obtainMessage(999);
		msg.arg1 = downloadSize;// 当前下载完成量
		msg.arg2 = totalSize;// 全部大小
		msg.sendToTarget();
	}
}
