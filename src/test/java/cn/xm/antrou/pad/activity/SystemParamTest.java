/*
 * Checks SystemParamActivity, which loads a host's parameters from centre and sends changes back.
 * open waits until settingsJson is loaded and the progress dialog has closed, and tap waits for
 * the dialog after each preference tap, because every request finishes in the background. The
 * tests cover a checkbox accepted and stored on host 1001, one refused by the unconnected host
 * 1003, which keeps its old state, and time pickers that send and show HH:mm:ss. They also cover
 * cancelling alarms, and switching hosts through HostDefaultActivity, which reloads parameters,
 * restarts the polling service and turns capture on or off.
 */
package cn.xm.antrou.pad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.xm.antrou.pad.service.AlarmRecordsService;
import cn.xm.antrou.pad.testing.AppTest;
import cn.xm.antrou.pad.util.NetUtils;

public class SystemParamTest extends AppTest {

    private SystemParamActivity open(Bundle extras) throws Exception {
        SystemParamActivity params = Robolectric.buildActivity(SystemParamActivity.class, new Intent().putExtras(extras)).setup().get();
        // settingsJson being set and the dialog being closed together mark the end of the first
        // load; checking only one could read preferences before they are filled.
        waitFor(() -> params.settingsJson != null && !params.progressDialog.isShowing());
        return params;
    }

    /**
     * The dialog closing marks the end of the request, so assertions made after tap see the host's
     * answer.
     */
    private static void tap(SystemParamActivity params, String key) throws Exception {
        tapPreference(params, key);
        waitFor(() -> !params.progressDialog.isShowing());
    }

    private static boolean checked(SystemParamActivity params, String key) {
        return ((CheckBoxPreference) params.findPreference(key)).isChecked();
    }

    @Test
    public void anAcceptedCheckboxChangesOnTheHost() throws Exception {
        SystemParamActivity params = open(login("admin", "123456", 0));
        assertTrue(checked(params, "faultAlarmkey"));
        assertFalse(checked(params, "beepAlarm"));
        // The key really contains a space; for host 1001 that preference is enabled, and the start
        // time appears in the title after a line break.
        assertTrue(params.findPreference("capture_ the_scene").isEnabled());
        assertEquals(app.getString(R.string.startTime) + "\n22:00:00", params.findPreference("beginTimekey").getTitle().toString());

        tap(params, "beepAlarm");
        assertTrue(checked(params, "beepAlarm"));
        // centre.parameter reads the value the host stored; a ticked box is expected to arrive as
        // 1.
        assertEquals("1", centre.parameter("1001", "is_on_buzzer"));
        assertEquals(app.getString(R.string.RESULT_CODE_SUCESS), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedCheckboxStaysAsItWas() throws Exception {
        // Index 2 gives host 1003, which the toast reports as not connected; the refusal must
        // leave the box ticked and the stored value at 1.
        SystemParamActivity params = open(login("admin", "123456", 2));
        tap(params, "faultAlarmkey");
        assertTrue(checked(params, "faultAlarmkey"));
        assertEquals("1", centre.parameter("1003", "is_failure_alarm"));
        assertEquals(app.getString(R.string.RESULT_CODE_NOTCONN), ShadowToast.getTextOfLatestToast());

        // With no network, the refresh item must only show the no_net toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(params).clickMenuItem(SystemParamActivity.MENU_REFRESH);
        assertEquals(app.getString(R.string.no_net), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Sends request code 103 with the operator id straight to centre and returns the raw reply, so
     * alarm state can be checked without the UI.
     */
    private static String pendingAlarms(String operId) {
        List<NameValuePair> o = new ArrayList<NameValuePair>();
        o.add(new BasicNameValuePair("o", operId));
        return NetUtils.postRequestWithParams(new JSONObject(), "103", o);
    }

    @Test
    public void aPickedTimeIsSentAndShownAndTheAlarmCancelled() throws Exception {
        Bundle extras = login("admin", "123456", 0);
        SystemParamActivity params = open(extras);
        tap(params, "overTimekey");
        // onTimeSet is called directly in place of the dialog; 7 and 5 become 07:05:00 both in the
        // value sent and in the title.
        params.onTimeSet(null, 7, 5);
        waitFor(() -> !params.progressDialog.isShowing());
        assertEquals("07:05:00", centre.parameter("1001", "intrusion_alarm_stoptime"));
        assertEquals(app.getString(R.string.endTime) + "\n07:05:00", params.findPreference("overTimekey").getTitle().toString());

        tap(params, "cancle_alarm_key");
        assertEquals(app.getString(R.string.RESULT_CODE_SUCESS), ShadowToast.getTextOfLatestToast());
        // Only checks that the quoted text "3" appears in the raw reply for this operator after
        // cancelling.
        assertTrue("host 1001's alarms are handled", pendingAlarms(extras.getString("operId")).contains("\"3\""));
        tap(params, "beginTimekey");
        params.onTimeSet(null, 21, 30);
        waitFor(() -> !params.progressDialog.isShowing());
        assertEquals(app.getString(R.string.startTime) + "\n21:30:00", params.findPreference("beginTimekey").getTitle().toString());
    }

    @Test
    public void aHostSwitchLoadsTheNewHostsParameters() throws Exception {
        SystemParamActivity params = open(login("admin", "123456", 0));
        tap(params, "beepAlarm");
        params.findViewById(R.id.button_switch_host).performClick();
        Intent picker = shadowOf(params).getNextStartedActivityForResult().intent;
        assertEquals(HostDefaultActivity.class.getName(), picker.getComponent().getClassName());
        // The picker is answered by hand with code 1 and the extras of a login on host index 1, so
        // the activity sees host 1002 as chosen.
        shadowOf(params).receiveResult(picker, 1, new Intent().putExtras(login("admin", "123456", 1)));
        waitFor(() -> !params.progressDialog.isShowing());

        // beepAlarm was ticked on 1001 just before; after the switch it shows 1002's own value,
        // which proves the parameters were reloaded and not carried over.
        assertFalse("host 1002's own parameter", checked(params, "beepAlarm"));
        assertEquals(app.getString(R.string.host_changed), ShadowToast.getTextOfLatestToast());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AlarmRecordsService.class.getName(), service.getComponent().getClassName());
        assertEquals("1002", service.getStringExtra("receId"));
        assertFalse("host 1002 (type 0) takes no photos", params.findPreference("capture_ the_scene").isEnabled());

        // Switching back to host index 0 must enable capture again.
        params.findViewById(R.id.button_switch_host).performClick();
        shadowOf(params).receiveResult(shadowOf(params).getNextStartedActivityForResult().intent, 1,
                new Intent().putExtras(login("admin", "123456", 0)));
        waitFor(() -> !params.progressDialog.isShowing());
        assertTrue(params.findPreference("capture_ the_scene").isEnabled());
    }
}
