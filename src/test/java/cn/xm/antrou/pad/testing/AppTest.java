package cn.xm.antrou.pad.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import cn.xm.antrou.pad.state.AppState;
import cn.xm.antrou.pad.util.AppExitManager;
import cn.xm.antrou.pad.util.CacheDialog;
import cn.xm.antrou.pad.util.NetUtils;
import stubs.AlarmCentre;

/**
 * Runs each test against its own stand-in alarm centre on 127.0.0.1, with the SD card mounted and
 * text toasts that have the view the app decorates (target SDK below 30).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextToastShadow.class)
public abstract class AppTest {

    protected AlarmCentre centre;
    protected Application app;

    @Before
    public void pointAtCentre() throws Exception {
        centre = AlarmCentre.start(0);
        NetUtils.centreUrl = centre.url();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void resetAppState() {
        centre.stop();
        Thread.setDefaultUncaughtExceptionHandler(null);
        AppState.fromBoot = false;
        AppState.bootExtras = null;
        AppState.extras = null;
        AppState.alarmEnabled = AppState.soundEnabled = AppState.vibrateEnabled = true;
        AppExitManager.serviceStopRequested = false;
        CacheDialog.preferences = null;
        AppExitManager.activityList.clear();
        AppExitManager.activityServices.clear();
    }

    /** Logs in through the app's own request, as LoginActivity does, and returns host i's extras (none for -1). */
    protected static Bundle login(String username, String password, int host) throws Exception {
        JSONObject p = new JSONObject().put("username", username).put("password", password);
        AppState.lastResponse = NetUtils.postRequest(p, "000");
        JSONObject value = new JSONObject(AppState.lastResponse).getJSONObject("value");
        Bundle extras = new Bundle();
        extras.putString("operId", value.getString("operId"));
        extras.putString("username", username);
        extras.putString("password", password);
        for (String key : new String[] { "receId", "receType", "location", "receSerial" }) {
            extras.putString(key, host < 0 ? null : value.getJSONArray("receList").getJSONObject(host).getString(key));
        }
        return extras;
    }

    /** Taps a preference's row, as the user does. */
    protected static void tapPreference(PreferenceActivity screen, String key) {
        ListAdapter rows = screen.getListView().getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (key.equals(((Preference) rows.getItem(i)).getKey())) {
                shadowOf(screen.getListView()).performItemClick(i);
                return;
            }
        }
        throw new AssertionError(key);
    }

    /** Runs the main looper until the condition holds, as background work (AsyncTask, threads) finishes. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The next activity that the app starts, once (background) work has started it. */
    protected Intent nextStartedActivity() throws InterruptedException {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** The next service that the app starts, once (background) work has started it. */
    protected Intent nextStartedService() throws InterruptedException {
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        return shadowOf(app).getNextStartedService();
    }

    /** Starts the activity that the given one started next, as Android would. */
    protected <T extends Activity> T follow(Activity from, Class<T> type) throws InterruptedException {
        Intent next = nextStartedActivity();
        assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, next).setup().get();
    }
}
