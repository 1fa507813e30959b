/*
 * Main-thread handler that makes ImgActivity redraw its image grid when a message with what 999
 * arrives; other codes only reach Handler.
 */
package cn.xm.antrou.pad.activity;

import android.os.Handler;
import android.os.Message;

/**
 * 刷新图片的处理器
 * 
 */
final class ImgHandler extends Handler {

	private ImgActivity activity;

	ImgHandler(ImgActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * 收到消息后刷新图片
	 */
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 999:
			activity.refreshGrid();
			break;
		}
		super.handleMessage(msg);
	}
}
