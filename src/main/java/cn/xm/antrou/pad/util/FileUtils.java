/*
 * Static file helpers: a 100 by 100 thumbnail from an image path, creation of the app's folder at
 * the root of external storage, a chunked byte copy between two files, and a check that external
 * storage is mounted.
 */
package cn.xm.antrou.pad.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件操作帮助类
 */
public final class FileUtils
{
	/***
	 * 根据路径生成缩略图（100 x 100）
	 * 
	 * @param filePath
	 * @return
	 */
	public static Bitmap decodeThumbnail(String filePath)
	{
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		try
		{
			// The first pass reads only the image size, so an unreadable or non-image path gives
			// zero bounds and returns null before any pixels are decoded.
			options.inJustDecodeBounds = true;
			options.outWidth = 0;
			options.outHeight = 0;
			options.inSampleSize = 10;
			BitmapFactory.decodeFile(filePath, options);

			if ((options.outHeight <= 0) || (options.outWidth <= 0))
			{
				return null;
			}

			options.inJustDecodeBounds = false;
			options.inSampleSize = 16;
			bitmap = BitmapFactory.decodeFile(filePath);
			// 缩放为缩略图：长 x 宽
			int width = 100;
			int height = 100;

			// extractThumbnail scales and center-crops the bitmap to exactly 100 by 100.
			return ThumbnailUtils.extractThumbnail(bitmap, width, height);
		}
		catch (Exception e)
		{
			Log.e("WebImageBuilder", e.toString());
		}
		return null;
	}

	/**
	 * 创建存储所有应用文件的目录
	 */
	public static void createAppFolder()
	{
		String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Antrou Guarder/";
		File f = new File(filePath);
		if (!f.exists())
		{
			// mkdir creates only this last directory, not any missing parents.
			f.mkdir();
		}
	}

	/**
	 * 复制文件方法
	 * 
	 * @param src
	 * @param dest
	 * @throws IOException
	 */
	public static void copyFile(File src, File dest) throws IOException
	{
		FileInputStream is = new FileInputStream(src);
		FileOutputStream os = new FileOutputStream(dest);
		byte[] buf = new byte[2048];
		int len = 0;
		// Copies in 2048-byte chunks until read returns -1; an empty source produces an empty
		// destination.
		while ((len = is.read(buf)) > 0)
		{
			os.write(buf, 0, len);
		}
		os.close();
		is.close();

	}

	/**
	 * SD卡是否存在并且可读写
	 * 
	 * @return
	 */
	public static boolean isSdCardMounted()
	{
		// True only for the read-write mounted state; a read-only mount counts as not mounted.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
}
