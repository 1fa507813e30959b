/*
 * Turns login result messages into toasts on the main thread for timeout, server error, wrong
 * credentials or unreachable host, then dismisses the login progress dialog.
 */
package cn.xm.antrou.pad.activity;

import android.os.Handler;
import android.os.Message;

/**
 * 登录处理器，接收请求信息并提示
 * 
 */
final class LoginHandler extends Handler {
	
	private LoginActivity activity;
	
	LoginHandler(LoginActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case LoginActivity.MSG_TIMEOUT:
			activity.showToast("连接超时!");
			break;
		case LoginActivity.MSG_ERROR:
			activity.showToast("服务器异常!");
			break;
		case LoginActivity.MSG_LOGIN_FAILED:
			activity.showToast("用户名密码错误!");
			break;
		case LoginActivity.MSG_UNKNOWN_HOST:
			activity.showToast("无法与服务器建立连接!");
			break;
		}
		// The dialog is closed for any message code, including codes that show no toast.
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
		}
	}
}
