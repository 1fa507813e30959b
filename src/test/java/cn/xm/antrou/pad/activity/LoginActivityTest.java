/*
 * Exercises LoginActivity through its username, password, remember-me and show-password fields and
 * its buttons. A good login leads to the first host's menu and starts the polling service. Once
 * the progress dialog has closed and CacheDialog.preferences is set, the test checks the user row
 * in DbHelper and the SHARE_LOGIN_TAG preferences, and then shows that unticking remember-me
 * removes the saved name. Error paths cover a wrong password, blank fields that animate a row and
 * send nothing, a user with no host device, and no network; the last tests cover the show-password
 * box, reset, the back key and the options menu.
 */
package cn.xm.antrou.pad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.xm.antrou.pad.db.DbHelper;
import cn.xm.antrou.pad.model.UserConfig;
import cn.xm.antrou.pad.service.AlarmRecordsService;
import cn.xm.antrou.pad.testing.AppTest;
import cn.xm.antrou.pad.util.CacheDialog;

public class LoginActivityTest extends AppTest {

    /**
     * Each call builds a fresh activity through the whole lifecycle, so its fields show whatever
     * an earlier login saved.
     */
    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Clicks login without touching remember-me and returns at once; callers wait for any result
     * that arrives later.
     */
    private LoginActivity submit(String username, String password) {
        LoginActivity login = open();
        login.usernameField.setText(username);
        login.passwordField.setText(password);
        login.loginButton.performClick();
        return login;
    }

    @Test
    public void goodLoginOpensTheFirstHostsMenu() throws Exception {
        LoginActivity login = open();
        login.usernameField.setText("admin");
        login.passwordField.setText("123456");
        login.rememberMeBox.setChecked(true);
        login.loginButton.performClick();

        QuickSelectionActivity menu = follow(login, QuickSelectionActivity.class);
        assertEquals("主机编号:AZ1001", ((TextView) menu.findViewById(R.id.tip_receId)).getText().toString());
        assertEquals("主机地址:厦门思明店", ((TextView) menu.findViewById(R.id.tip_location)).getText().toString());
        // The polling service must be started for host 1001 with the same operId the menu
        // received, which ties both to one login.
        Intent service = nextStartedService();
        assertEquals(AlarmRecordsService.class.getName(), service.getComponent().getClassName());
        assertEquals("1001", service.getStringExtra("receId"));
        assertEquals(menu.extras.getString("operId"), service.getStringExtra("operId"));

        // Saving finishes after the menu is reached, so the test waits for the dialog to close and
        // CacheDialog.preferences to be set before it reads the database.
        waitFor(() -> !login.progressDialog.isShowing() && CacheDialog.preferences != null);
        UserConfig user = new DbHelper(app).getUserConfig();
        assertEquals("admin", user.getUsername());
        assertEquals("123456", user.getPassword());
        assertEquals("1001", user.getReceId());

        // A new login screen must refill both fields and tick remember-me from what was saved.
        LoginActivity again = open();
        assertEquals("admin", again.usernameField.getText().toString());
        assertEquals("123456", again.passwordField.getText().toString());
        assertTrue(again.rememberMeBox.isChecked());
        assertEquals("admin", CacheDialog.preferences.getString("LOGIN_USERNAME", null));

        // Logging in again with remember-me off must remove LOGIN_USERNAME from SHARE_LOGIN_TAG;
        // the test waits on that removal because it happens after the click returns.
        again.rememberMeBox.setChecked(false);
        again.loginButton.performClick();
        waitFor(() -> !app.getSharedPreferences("SHARE_LOGIN_TAG", Context.MODE_PRIVATE).contains("LOGIN_USERNAME"));
        LoginActivity forgotten = open();
        assertEquals("", forgotten.usernameField.getText().toString());
        assertFalse(forgotten.rememberMeBox.isChecked());
    }

    @Test
    public void loginErrorPaths() throws Exception {
        LoginActivity wrong = submit("admin", "bad");
        // A rejected password must show the expected toast and then close the progress dialog.
        waitFor(() -> "用户名密码错误!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wrong.progressDialog.isShowing());

        // A name made only of spaces counts as blank: the user row is animated and progressDialog
        // stays null, which shows that no request was started.
        LoginActivity blank = submit("   ", "123456");
        assertNotNull(blank.findViewById(R.id.userItem).getAnimation());
        assertNull("nothing is sent", blank.progressDialog);
        // With only the password empty, only the password row may animate.
        LoginActivity noPassword = submit("admin", "");
        assertNotNull(noPassword.findViewById(R.id.passwordItem).getAnimation());
        assertNull(noPassword.findViewById(R.id.userItem).getAnimation());

        // guest/guest is expected to lead to HasNoHostDeviceActivity instead of the menu.
        LoginActivity guest = submit("guest", "guest");
        follow(guest, HasNoHostDeviceActivity.class);

        // With no active network the login must offer the network-settings dialog and never create
        // a progress dialog.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LoginActivity offline = submit("admin", "123456");
        assertEquals(app.getString(R.string.netSetting), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(offline.progressDialog);
    }

    @Test
    public void resetAndShowPassword() {
        LoginActivity login = open();
        login.usernameField.setText("admin");
        login.passwordField.setText("123456");
        // Ticking show-password switches to HideReturnsTransformationMethod, which shows the
        // characters; unticking brings back PasswordTransformationMethod.
        login.showPasswordBox.setChecked(true);
        assertTrue(login.passwordField.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        login.showPasswordBox.setChecked(false);
        assertTrue(login.passwordField.getTransformationMethod() instanceof PasswordTransformationMethod);
        login.resetButton.performClick();
        assertEquals("", login.usernameField.getText().toString());
        assertEquals("", login.passwordField.getText().toString());
    }

    @Test
    public void backAndQuitAskBeforeExitAndMenuOpensAbout() {
        LoginActivity login = open();
        // Back is sent straight to onKeyDown, and it must raise the exit dialog without finishing
        // the activity.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.exit_msg), shadowOf(exit).getTitle().toString());
        // The neutral button declines the exit; once the main looper runs, the dialog is gone and
        // the activity is still open.
        exit.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(exit.isShowing());
        assertFalse(login.isFinishing());

        shadowOf(login).clickMenuItem(R.id.QUIT);
        // QUIT must open a new dialog, seen as a latest dialog different from the one back opened.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != exit);
        shadowOf(login).clickMenuItem(R.id.ABOUT);
        assertEquals(AboutActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
