/*
 * Loads the alarm pictures for ImgActivity's grid in the background. For each entry of
 * activity.photoList it builds a cache file name from the record's time, its file name and the
 * activity's uuid. A picture already in the FileCache folder on external storage is used from
 * there. Otherwise it is downloaded and saved as a JPEG plus a thumbnail, and the thumbnail's path
 * is used. The path goes into the row of activity.gridData with the same index, and message 999 to
 * activity.handler asks for a redraw, so gridData must line up with photoList.
 */
package cn.xm.antrou.pad.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import cn.xm.antrou.pad.model.CardItem;
import cn.xm.antrou.pad.state.Constants;
import cn.xm.antrou.pad.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 加载报警图片 异步TASK
 */


final class ImgLoadTask extends AsyncTask<Void, Void, Object> {

	/**
	 * Reused for each download; it holds the bitmap, cache name and time only while that record is
	 * being saved.
	 */
	private CardItem item = null; // 一个加载的图片的小部件
	
	private ImgActivity activity;

	ImgLoadTask(ImgActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Void... params) {
		// Runs off the UI thread, and loadImages always returns null.
		return loadImages();
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		this.cancel(true); // 取消异步线程
	}

	@Override
	protected final void onPreExecute() {
		// Runs on the UI thread before loading starts, so the dialog text can be changed here.
		activity.progressDialog.setMessage(activity.getResources().getString(R.string.load_image));
	}

	
	private Void loadImages() {
		// A failure on one record is logged by the catch at the end of the loop body, and the loop
		// goes on to the next record.
		for (int imgIdx = 0; imgIdx < activity.photoList.size(); imgIdx++) {
			try {
				//时间字符串
				final StringBuffer timeStrBuff = new StringBuffer();
				String time = activity.photoList.get(imgIdx).get("time");
				String timeStr ="";
				String cacheName = "/";
				final String fileName =activity.photoList.get(imgIdx).get("fileName");
				// Assumes time is shaped like "YYYY-MM-DD hh:mm:ss" and turns it into
				// "YYYY-MM-DD+hhmmss"; a shorter string throws, and that record keeps its placeholder.
				timeStrBuff.append(time.substring(0, 10)).append("+")
								.append(time.substring(11, 13)).append(time.substring(14, 16))
								.append(time.substring(17, 19));
				// Example: fileName "/a.jpg" and uuid "u1" give "/<date>+hhmmss_a.jpg_u1".
				// substring(1) drops the file name's leading slash, so an empty fileName throws
				// and that record is skipped.
				timeStr = timeStrBuff.toString();
				//拼接加载时间+图片名称+操作ID作为缓存文件名
				cacheName = "/" + timeStr + "_" + fileName.substring(1) + "_"
						+activity.uuid;
			
				// The check uses the name without its leading slash, which is the same file the
				// full-size image is later written to.
				if (!isCached(cacheName.substring(1))) {
					item = new CardItem();
					// 打开图片链接的输入流
					String imgUrl = activity.photoList.get(imgIdx).get("link");

					//获取连接
					HttpURLConnection urlConn = (HttpURLConnection) new URL(imgUrl)
							.openConnection();

					// The connection is only read from, and the whole stream is decoded into an
					// in-memory Bitmap before anything is written.
					urlConn.setDoInput(true);
					urlConn.connect(); 

					//获取输入流
					InputStream input = urlConn.getInputStream(); 
					//获取bitmap
					Bitmap bm = BitmapFactory.decodeStream(input);

					//关闭输入流
					input.close();
					//重新设置bitmap
					item.setImage(bm); //获取网络图片
					//设置标题图片的名称
					item.setTitle(cacheName);
					//设置标签为时间类型
					item.setLabel(time);
					
					//写入SD卡(原图及缩略图)
					Context context = this.activity;
					Bitmap image = item.getImage();
					String title = item.getTitle();
					// Only a thumbnail written for this record is shown; else the placeholder stays.
					Constants.thumbnailPath = "";
					try {
						if (FileUtils.isSdCardMounted()) {
							FileUtils.createAppFolder();
							String appPath = Environment.getExternalStorageDirectory().getAbsolutePath();
							String cachePath = appPath + "/Antrou Guarder/FileCache/";
							File cacheDir = new File(cachePath);
							if (!cacheDir.exists()) {
								// mkdir creates one directory level only, so the parent folder
								// must already exist at this point.
								cacheDir.mkdir();
							}
							File imageFile = new File(cachePath, title);
							// An existing full-size file is left alone and no thumbnail is
							// written. thumbnailPath then stays empty and the record keeps its
							// placeholder.
							if (!imageFile.exists()) {
								imageFile.createNewFile();
								FileOutputStream out = new FileOutputStream(imageFile);
								try {
									// Saved at JPEG quality 20 on the 0 to 100 scale.
									image.compress(Bitmap.CompressFormat.JPEG, 20, out);
									out.flush();
								} finally {
									out.close();
								}
								// The thumbnail name swaps the title's leading slash for "--", so
								// "/x.jpg_u1" becomes "--x.jpg_u1" beside the full image.
								File thumbFile = new File(cachePath, "--" + title.substring(1));
								if (!thumbFile.exists()) {
									thumbFile.createNewFile();
								}
								// The thumbnail is decoded from the file just written, not from
								// the bitmap in memory.
								Bitmap thumb = FileUtils.decodeThumbnail(imageFile.getAbsolutePath());
								FileOutputStream thumbOut = new FileOutputStream(thumbFile);
								try {
									thumb.compress(Bitmap.CompressFormat.JPEG, 20, thumbOut);
									thumbOut.flush();
								} finally {
									thumbOut.close();
								}
								Constants.thumbnailPath = thumbFile.getAbsolutePath();
							}
						} else {
							Toast.makeText(context, context.getResources().getString(R.string.no_sdcard), Toast.LENGTH_LONG);
						}
					} catch (Exception e) {
						// Save errors are only logged. The bitmap is still recycled, and the empty
						// thumbnailPath leaves the placeholder in place.
						Log.e("WebImageBuilder", e.toString());
					}
					
					// 回收图片内存，否则一个活动显示不了几张图片就会出现异常
					item.getImage().recycle();
					// New downloads show the thumbnail path held in thumbnailPath.
					cacheName = Constants.thumbnailPath;
				}else{
					// Cached records get the full-size file's absolute path, not the thumbnail's.
					cacheName= cacheName.substring(1);
					String appPath = Environment.getExternalStorageDirectory().getAbsolutePath();  
					File cache = new File(appPath+"/Antrou Guarder/FileCache/");
					cacheName=new File(cache,cacheName).getAbsolutePath();
				}
				//加载图片
				if(!"".equals(cacheName)){
			    // Rows are updated by index, so a gridData shorter than photoList throws here; the
			    // exception is logged and that record is skipped.
			    activity.gridData.get(imgIdx).put("itemImage", cacheName);
				//Handler动态刷新图片
				activity.handler.obtainMessage(999).sendToTarget();
				}
			} catch (Exception e) {
				Log.e("ImgActivity", e.toString());
			}
		}
		// Results reach the activity only through gridData and the handler.
		return null;
	}
	
	
	
	/**
	 * 判断图片缓存文件是否存在，已经存在就返回true
	 * @param cacheName 
	 * @return boolean
	 */
	private static boolean isCached(String cacheName) {
		boolean result = false;
		// Any exception while building the path is logged and reported as not cached, which leads
		// to a fresh download.
		try{
			String appPath = Environment.getExternalStorageDirectory().getAbsolutePath();  

		    File cache = new File(appPath+"/Antrou Guarder/FileCache/");  
		    File path = new File(cache,cacheName);  
		    
			if (path.exists()) {
				result= true;
			} else {
			     result= false;
			}
		}catch(Exception e){
			Log.e("ImgActivity", e.toString());
		}
		return result;
	}


}
