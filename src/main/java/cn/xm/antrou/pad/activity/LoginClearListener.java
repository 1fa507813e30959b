/*
 * Empties both text fields of the owning LoginActivity on click; nothing else in the activity is
 * changed.
 */
package cn.xm.antrou.pad.activity;

import android.view.View;

/**
 * Clears the username and password fields.
 *
 */
final class LoginClearListener implements View.OnClickListener {

	private LoginActivity loginActivity;
	
	LoginClearListener(LoginActivity loginActivity){
		this.loginActivity = loginActivity;
	}
	
	@Override
	public final void onClick(View view) {
		loginActivity.usernameField.setText("");
		loginActivity.passwordField.setText("");
	}
}
