/*
 * Turns download messages into UI updates for AboutActivity, running on the looper of the thread
 * that built it. Progress goes to AboutActivity.updateProgress. A finished download closes the
 * progress dialog and opens the system viewer on the saved file. The failure codes show toasts.
 * The activity's progressDialog must exist before code 777 or 555 arrives, since both of those
 * cases dismiss it.
 */
package cn.xm.antrou.pad.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;

/**
 * 关于界面消息处理器 
 *
 */
final class AboutHandler extends Handler {

	private AboutActivity activity;

	AboutHandler(AboutActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void handleMessage(Message msg) {
		// Message codes: 999 progress (arg1, arg2), 777 download done with the file path in obj,
		// 666 unknown file size, 555 file not obtained (the download failed).
		switch (msg.what) {
		case 999:
			AboutActivity.updateProgress(activity,msg.arg1, msg.arg2);
			break;
		case 777:
			String downloadFullPath = (String) msg.obj;
			
			// The dialog is closed before the install attempt, so it goes away even when starting
			// the installer fails.
			activity.progressDialog.dismiss();
			
			//安装
			installApkFile(activity,downloadFullPath);
			break;
		case 666:
			Toast.makeText(activity,
					activity.getResources().getString(R.string.unknow_file_size), Toast.LENGTH_LONG).show();
			break;
		case 555:
			activity.progressDialog.dismiss();
			Toast.makeText(activity,
					activity.getResources().getString(R.string.can_not_get_file), Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
	
	/**
	 * 安装APK文件
	 * @param context 上下文
	 * @param downloadFullPath 下载路径
	 */
	private void installApkFile(Context context, String downloadFullPath) {
		File file = new File(downloadFullPath);
		try {
			// 跳转到新版本安装页面
			Intent i = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.fromFile(file);
			String extension = null;
			if (file != null) {
				String fileName = file.getName();
				if (fileName != null) {
					// Example: "app-1.2.apk" has its last dot at index 7, so extension is ".apk".
					// A name with no dot leaves extension null.
					int dotPos = fileName.lastIndexOf(".");
					if (0 <= dotPos) {
						extension = fileName.substring(dotPos);
					}
				}
			}
			String mimeType = "";
			if (null != extension && 0 < extension.length()) {
				// The leading dot is dropped before the lookup, so ".apk" is looked up as "apk".
				mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1));
			}
			// When the map has no type, the lowercased extension, dot included, becomes the type.
			// With no extension at all, mimeType stays empty and this branch is skipped.
			if (null == mimeType) {
				mimeType = extension.toLowerCase();
			}
			i.setDataAndType(uri, mimeType);
			// Any exception up to here, such as no activity being able to open the file, is
			// dropped by the empty catch, and then no toast is shown.
			context.startActivity(i);
			// Shown only once the installer has been started.
			Toast.makeText(context, context.getResources().getString(R.string.dl_install), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
		}
	}
}
