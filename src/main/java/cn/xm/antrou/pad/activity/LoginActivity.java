/*
 * Login screen that posts the user name and password to the server and, on success, keeps the
 * reply in AppState.lastResponse and loads host devices through HostDeviceLoader. The static login
 * method does the network work and reports failures as message codes to messageHandler (a
 * LoginHandler), which decides what the user sees. Saved credentials in private shared preferences
 * refill the form on the next start, depending on the remember-me box. When AppState.fromBoot is
 * set, the form is skipped and SelectionActivity is started with AppState.bootExtras.
 */
package cn.xm.antrou.pad.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

import cn.xm.antrou.pad.state.AppState;
import cn.xm.antrou.pad.util.AppExitManager;
import cn.xm.antrou.pad.util.CacheDialog;
import cn.xm.antrou.pad.util.CrashHandler;
import cn.xm.antrou.pad.util.HostDeviceLoader;
import cn.xm.antrou.pad.util.NetUtils;

/**
 * 登录
 */
public class LoginActivity extends Activity {
    
    EditText usernameField;
    EditText passwordField;
    Button loginButton;
    Button resetButton;
    CheckBox rememberMeBox;
    CheckBox showPasswordBox;
    String operId;

    /**
     * Raw JSON text of the last login reply.
     */
    String responseJson;

    /**
     * Name of the private preferences file that holds the remembered user name, password and
     * remember-me flag under the three keys below.
     */
    private final String sharedPrefsName = "SHARE_LOGIN_TAG";
    
    String usernameKey = "LOGIN_USERNAME";
    String passwordKey = "LOGIN_PASSWORD";
    String rememberMeKey = "LOGIN_REMEBERME";
    
    /**
     * Codes sent to messageHandler. Each failure in login posts exactly one of them.
     */
    static final int MSG_TIMEOUT = 1;
    static final int MSG_ERROR = 2;
    static final int MSG_LOGIN_FAILED = 3;
    static final int MSG_UNKNOWN_HOST = 4;
    ProgressDialog progressDialog;

    /**
     * 提交用户名和密码登录，成功时按需保存登录信息
     */
    static void login(LoginActivity activity, String username, String password) {
        // The credentials go out as a JSON body with request type "000". A reply without "status"
        // throws JSONException and is reported as MSG_ERROR.
        try {
            JSONObject json = new JSONObject();
            json.put("username", username);
            json.put("password", password);
            activity.responseJson = NetUtils.postRequest(json, "000");
            JSONObject response = new JSONObject(activity.responseJson);
            String status = response.getString("status");
            // Only status "1" counts as success. Any other value posts MSG_LOGIN_FAILED and leaves
            // operId and AppState.lastResponse unchanged.
            if (status.equals("1")) {
                activity.operId = response.getJSONObject("value").getString("operId");
                // HostDefaultActivity later reads this reply's value.receList to list hosts.
                AppState.lastResponse = activity.responseJson;
                new HostDeviceLoader(username, password, activity.operId, activity).loadHostDevices();
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                }
                // With remember-me checked, the credentials are taken from the text fields, not
                // the arguments. Each value is written and committed in its own edit, and
                // CacheDialog gets the same preferences object.
                if (activity.rememberMeBox.isChecked()) {
                    SharedPreferences sharedPreferences = activity.getSharedPreferences(
                            activity.sharedPrefsName, MODE_PRIVATE);
                    CacheDialog.preferences = sharedPreferences;
                    sharedPreferences.edit().putString(activity.usernameKey, activity.usernameField.getText().toString()).commit();
                    sharedPreferences.edit().putString(activity.passwordKey, activity.passwordField.getText().toString()).commit();
                    sharedPreferences.edit().putString(activity.rememberMeKey, "checked").commit();
                } else {
                    // 不记住密码时清除之前保存的登录信息
                    activity.getSharedPreferences(activity.sharedPrefsName, MODE_PRIVATE).edit().clear().commit();
                }
            } else {
                activity.messageHandler.obtainMessage(MSG_LOGIN_FAILED).sendToTarget();
                Log.e("LoginActivity", "status---->" + status);
            }
        } catch (JSONException e) {
            activity.messageHandler.obtainMessage(MSG_ERROR).sendToTarget();
            Log.e("LoginActivity", e.toString());
        } catch (ConnectTimeoutException e) {
            activity.messageHandler.obtainMessage(MSG_TIMEOUT).sendToTarget();
            Log.e("LoginActivity", e.toString());
        } catch (ClientProtocolException e) {
            activity.messageHandler.obtainMessage(MSG_ERROR).sendToTarget();
            Log.e("LoginActivity", e.toString());
        } catch (UnknownHostException e) {
            activity.messageHandler.obtainMessage(MSG_UNKNOWN_HOST).sendToTarget();
            Log.e("LoginActivity", e.toString());
        } catch (IOException e) {
            activity.messageHandler.obtainMessage(MSG_ERROR).sendToTarget();
            Log.e("LoginActivity", e.toString());
        } finally {
            // The dialog is dismissed on every path, including success, where it was already
            // dismissed above.
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
        }
    }
    
    public void showToast(String x) {
        Toast.makeText(this, x, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // 初始化消息
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // 初始化error监控
        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(this, notificationManager);
        
        /*
         * 退出时用于销毁所有Activity
         */
        AppExitManager.activityList.add(LoginActivity.this);

        // 跳转到选择界面SelectionActivity
        if (AppState.fromBoot == true) {
            // Started from boot: the login form is never built, and SelectionActivity gets the
            // extras saved at boot.
            Intent intent = new Intent();
            intent.setClass(LoginActivity.this, SelectionActivity.class);
            intent.putExtras(AppState.bootExtras);
            startActivity(intent);
        } else {
            // Only the interactive path records this activity as the current one.
            AppState.currentActivity = this;
            
            // requestWindowFeature must be called before setContentView, or Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.layout_login_tab);

            usernameField = (EditText) this.findViewById(R.id.usernameTextId);
            passwordField = (EditText) this.findViewById(R.id.passwordTextId);
            loginButton = (Button) this.findViewById(R.id.loginButtonId);
            resetButton = (Button) this.findViewById(R.id.loginResetId);

            rememberMeBox = (CheckBox) this.findViewById(R.id.loginRememberMeCheckBoxId);
            showPasswordBox = (CheckBox) this.findViewById(R.id.showPWDCheckBoxId);
            String language = Locale.getDefault().getLanguage();
            // For an English locale both fields get a 138-pixel left padding; other languages keep
            // the layout's padding.
            if (null != language && language.equals("en")) {
                usernameField.setPadding(138, 0, 0, 0);
                passwordField.setPadding(138, 0, 0, 0);
            }
            loginButton.setOnClickListener(this.loginClickListener);
            resetButton.setOnClickListener(this.resetClickListener);
            
            // This listener field is declared below onCreate but is set at construction, so it is
            // already non-null here. The same holds for the click listeners and messageHandler.
            showPasswordBox.setOnCheckedChangeListener(
                    checkedChangeListener);
            
            resetButton.setOnTouchListener(new LoginTouchListener(this));
            loginButton.setOnTouchListener(new LoginButtonTouchListener(this));

            // 加载保存的登录信息
            SharedPreferences sharedPreferences = getSharedPreferences(
                    sharedPrefsName, MODE_PRIVATE);
            // Missing keys come back as empty strings, so a first start shows blank fields. login
            // only ever saves "checked" for the flag, so any non-empty value ticks the box.
            String userName = sharedPreferences.getString(this.usernameKey, "");
            String password = sharedPreferences.getString(this.passwordKey, "");
            String rememberME = sharedPreferences.getString(this.rememberMeKey, "");

            usernameField.setText(userName);
            passwordField.setText(password);

            if (rememberME != null && !"".equals(rememberME)) {
                rememberMeBox.setChecked(true);
            }
        }
    }
    
    
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new LoginPasswordToggleListener(
			this);
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.login_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back press opens the exit dialog. The method returns false for every key,
        // Back included.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            AppExitManager.getInstance().showExitDialog(this, notificationManager);
        }
        return false;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.QUIT:

            // Below Froyo the package is restarted through ActivityManager at once; newer systems
            // get the exit dialog instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                // 兼容2.1和1.6
                am.restartPackage(getPackageName());
            } else {
                // 初始化消息
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                AppExitManager.getInstance().showExitDialog(this, notificationManager);
            }
            break;
        case R.id.ABOUT:

            // 跳转到关于消息页面
            Intent intent = new Intent();
            intent.setClass(LoginActivity.this, AboutActivity.class);
            startActivity(intent);
            break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    private View.OnClickListener loginClickListener = new LoginClickListener(this);
    
    private View.OnClickListener resetClickListener = new LoginClearListener(this);
    
    Handler messageHandler = new LoginHandler(this);
}
