/*
 * Swaps the login button's background between a pressed and a released image as the finger goes
 * down and up. It returns false so that the event is not consumed and the button's normal click
 * handling still runs.
 */
package cn.xm.antrou.pad.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Button touch listener class
 *
 */
final class LoginButtonTouchListener implements View.OnTouchListener {

	private LoginActivity loginActivity;
	
	LoginButtonTouchListener(LoginActivity loginActivity){
		this.loginActivity = loginActivity;
	}
	
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		// Only down and up change the background; every other action leaves it as it is.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			loginActivity.loginButton.setBackgroundDrawable(
					loginActivity.getResources().getDrawable(R.drawable.bg_login_sel));
		} else if(event.getAction() == MotionEvent.ACTION_UP) {
			loginActivity.loginButton.setBackgroundDrawable(
					loginActivity.getResources().getDrawable(R.drawable.bg_login_un));
		}
		return false;
	}
}
