package cn.xm.antrou.pad.activity;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;

/**
 * 登录画面显示密码的单选按钮事件处理，显示和隐藏密码
 * 
 */
final class LoginPasswordToggleListener implements
		CompoundButton.OnCheckedChangeListener {

	private LoginActivity activity;

	LoginPasswordToggleListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		// The state is read from activity.showPasswordBox, not from isChecked. HideReturns shows
		// the password as plain text, and PasswordTransformation masks it.
		if (activity.showPasswordBox.isChecked()) {
			activity.passwordField
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
		} else {
			activity.passwordField
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
		}
	}
}
