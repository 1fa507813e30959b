/*
 * Handles the two items of the image options dialog. Item 0 shows the photo's time as a short
 * toast. Item 1 copies the selected image file into the Images folder on external storage as
 * photoName plus .jpeg, or shows the file-exists dialog when a file of that name is already there.
 */
package cn.xm.antrou.pad.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

import cn.xm.antrou.pad.util.FileUtils;
import cn.xm.antrou.pad.util.MessageHelper;

/**
 * 保存图片对话框选项点击事件处理
 * 
 */
final class ImgSaveClickListener implements DialogInterface.OnClickListener {

	private ImgActivity activity;

	ImgSaveClickListener(ImgActivity activity) {
		this.activity = activity;
	}

	/**
	 * 判断文件是否已存在，若文件不存在，则执行保存操作
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			Toast.makeText(activity, activity.photoTime,
					Toast.LENGTH_SHORT).show();
			break;
		case 1:
			String imgFileName = activity.photoName + ".jpeg";
			File tmpFile;
			boolean isFileExist = false;
			// The existence check runs only when the SD card is mounted and the folder exists;
			// otherwise isFileExist stays false and the copy branch handles those cases.
			if (FileUtils.isSdCardMounted()) {
				String sdCardDir = Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ "/Antrou Guarder/Images/";
				if (new File(sdCardDir).exists()) {
					tmpFile = new File(sdCardDir, imgFileName);
					if (tmpFile.exists()) {
						isFileExist = true;
					}
				}
			}

			if (isFileExist) {
				MessageHelper.getInstance().showFileExistsDialog(activity);
			} else {
				String srcPath = activity.selectedPath;
				String imageName = activity.photoName;
				Context context = activity;
				String message = "";
				try {
					File srcFile = new File(srcPath);
					if (FileUtils.isSdCardMounted()) {
						FileUtils.createAppFolder();
						String imgDir = Environment
								.getExternalStorageDirectory()
								.getAbsolutePath()
								+ "/Antrou Guarder/Images/";
						File dirFile = new File(imgDir);
						if (!dirFile.exists()) {
							dirFile.mkdir();
						}
						// For a photoName of cam1_01 the copy goes to the external storage root
						// plus /Antrou Guarder/Images/cam1_01.jpeg.
						File destFile = new File(imgDir + imageName + ".jpeg");
						FileUtils.copyFile(srcFile, destFile);
						message = context.getResources().getString(
								R.string.save_success)
								+ destFile.getAbsolutePath();
					} else {
						message = context.getResources().getString(
								R.string.no_sdcard);
					}
				} catch (Exception e) {
					message = context.getResources().getString(
							R.string.save_other_error);
					Log.e("WebImageBuilder", e.toString());
				} finally {
					// The toast in finally reports exactly one outcome per attempt: success with
					// the destination path, the no-SD-card notice, or the generic error text.
					Toast.makeText(context, message, Toast.LENGTH_LONG)
							.show();
				}
			}
			break;
		}
	}
}
