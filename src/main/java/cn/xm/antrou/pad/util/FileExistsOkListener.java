/*
 * OK handler of the file-exists dialog; it does nothing beyond the dialog closing itself.
 */
package cn.xm.antrou.pad.util;

import android.content.DialogInterface;

/**
 * 文件已存在提示的确认监听
 */
final class FileExistsOkListener implements DialogInterface.OnClickListener
{
	private MessageHelper owner;

	FileExistsOkListener(MessageHelper owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{

	}
}
