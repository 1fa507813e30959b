/*
 * Checks the login form on click: with both trimmed fields filled and the network available, it
 * shows a progress dialog and runs LoginRunnable on a new thread; otherwise it prompts for network
 * settings or shakes the empty field.
 */
package cn.xm.antrou.pad.activity;

import android.app.ProgressDialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cn.xm.antrou.pad.util.MessageHelper;
import cn.xm.antrou.pad.util.NetUtils;

/**
 * 监听登录按钮单击事件
 * 
 */
final class LoginClickListener implements View.OnClickListener {

	private LoginActivity activity;

	LoginClickListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		String username = activity.usernameField.getText().toString().trim();
		String password = activity.passwordField.getText().toString().trim();
		if (username.length() > 0 && password.length() > 0) {
			if (NetUtils.isNetworkAvailable(activity)) {
				// The dialog is kept on the activity so that LoginHandler can dismiss it when the
				// login result arrives.
				activity.progressDialog = ProgressDialog.show(activity, "",
						activity.getResources().getString(R.string.loginInit),
						true, true);
				new Thread(new LoginRunnable(activity)).start();
			} else {
				MessageHelper.getInstance().showNetSettingDialog(activity);
			}
		} else {
			Animation shake = AnimationUtils.loadAnimation(activity,
					R.anim.shake);
			// When both fields are empty only the username row shakes, because the username is
			// checked first.
			if (username.length() == 0) {
				activity.findViewById(R.id.userItem).startAnimation(shake);
			} else {
				activity.findViewById(R.id.passwordItem).startAnimation(
						shake);
			}
		}
	}
}
