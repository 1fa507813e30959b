/*
 * Swaps the login button's background between the selected and normal drawables on press and
 * release, giving pressed feedback.
 */
package cn.xm.antrou.pad.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * 处理登录按钮背景
 * 
 */
final class LoginTouchListener implements View.OnTouchListener {

	private LoginActivity activity;

	LoginTouchListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activity.loginButton.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.bg_login_sel));
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			activity.loginButton.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.bg_login_un));
		}
		// 返回false使事件继续传递，onClick仍会被执行
		return false;
	}
}
