/*
 * Reads the username and password from the login form, trims surrounding spaces, and hands them
 * with the activity to LoginActivity.login.
 */
package cn.xm.antrou.pad.activity;

import cn.xm.antrou.pad.util.NetUtils;

/**
 * 在独立线程中的登录方法
 * 
 */
final class LoginRunnable implements Runnable {

	private boolean connected;

	private LoginActivity activity;

	LoginRunnable(LoginActivity activity) {
		this.activity = activity;

		// 记录当前网络是否可用
		this.connected = NetUtils.isNetworkAvailable(activity);
	}

	@Override
	public final void run() {
		// 处理登录事务
		String username = activity.usernameField.getText().toString().trim();
		// Because of the trim, a password with leading or trailing spaces is sent without them.
		String password = activity.passwordField.getText().toString().trim();

		LoginActivity.login(activity, username, password);
	}
}
