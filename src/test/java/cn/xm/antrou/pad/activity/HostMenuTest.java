/*
 * Drives the host-choice screens and the main icon menu through Robolectric, first logging in with
 * the inherited login helper, whose Bundle carries the operator and host extras into each
 * activity's Intent. choosingTheSecondHost goes from the host list to the menu and checks the
 * serial and address shown, the receId stored by DbHelper, the restarted AlarmRecordsService and
 * the toasts. pickerReturnsTheTappedHost checks the result that HostDefaultActivity hands back.
 * eachIconOpensItsScreen presses and releases every menu icon, then switches account through
 * AppExitManager's static fields.
 */
package cn.xm.antrou.pad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.xm.antrou.pad.db.DbHelper;
import cn.xm.antrou.pad.service.AlarmRecordsService;
import cn.xm.antrou.pad.testing.AppTest;
import cn.xm.antrou.pad.util.AppExitManager;

public class HostMenuTest extends AppTest {

    /**
     * Searches from the window's decor view, so an id anywhere in the activity's content is found.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * The cast is unchecked, so the id must name a TextView or a subclass under root; a missing id
     * gives a NullPointerException rather than a failed assertion.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void choosingTheSecondHost() throws Exception {
        Bundle extras = login("admin", "123456", 0);
        SelectionActivity selection = Robolectric.buildActivity(SelectionActivity.class, new Intent().putExtras(extras)).setup().get();
        // Admin is expected to see three hosts, and row index 1 must be AZ1002, so the row order
        // is part of what is checked.
        assertEquals(3, selection.listView.getCount());
        assertEquals("主机编号:AZ1002", text(selection.listView.getChildAt(1), R.id.selection_receSerial));

        // Clicking row 1 must open the menu, store receId 1002 and restart the polling service for
        // that host; the checks below read each effect in turn.
        shadowOf(selection.listView).performItemClick(1);
        QuickSelectionActivity menu = follow(selection, QuickSelectionActivity.class);
        assertEquals("主机编号:AZ1002", text(menu, R.id.tip_receId));
        assertEquals("主机地址:厦门湖里仓库", text(menu, R.id.tip_location));
        assertEquals("1002", new DbHelper(app).getUserConfig().getReceId());
        // getNextStartedService takes the oldest unread started service, so this must be the
        // service start caused by the click.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AlarmRecordsService.class.getName(), service.getComponent().getClassName());
        assertEquals("1002", service.getStringExtra("receId"));
        assertEquals(app.getString(R.string.host_changed), ShadowToast.getTextOfLatestToast());

        // a host that is not connected is warned of, and still chosen
        shadowOf(selection.listView).performItemClick(2);
        // showedToast searches every toast shown, not only the latest, so the warning is found
        // even if another toast follows it.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.RESULT_CODE_NOTCONN)));
        assertEquals("1003", shadowOf(app).getNextStartedActivity().getStringExtra("receId"));
    }

    @Test
    public void pickerReturnsTheTappedHost() throws Exception {
        Bundle extras = login("admin", "123456", 0);
        // HostDefaultActivity is the picker used for a result: it must finish itself with result
        // code 1 and return both the tapped receId and the caller's operId.
        HostDefaultActivity picker = Robolectric.buildActivity(HostDefaultActivity.class, new Intent().putExtras(extras)).setup().get();
        shadowOf(picker.listView).performItemClick(1);
        assertTrue(picker.isFinishing());
        assertEquals(1, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("1002", result.getStringExtra("receId"));
        assertEquals(extras.getString("operId"), result.getStringExtra("operId"));
    }

    @Test
    public void eachIconOpensItsScreen() throws Exception {
        Bundle extras = login("admin", "123456", 0);
        QuickSelectionActivity menu = Robolectric.buildActivity(QuickSelectionActivity.class, new Intent().putExtras(extras)).setup().get();
        // Each row holds the icon's view id, the drawable expected while pressed, the drawable
        // expected after release, and the activity the release must start.
        Object[][] icons = {
                { R.id.img_Record, R.drawable.records_index, R.drawable.bg_records_index, AlarmRecordsActivity.class },
                { R.id.img_Video, R.drawable.video_index, R.drawable.bg_video_index, CameraSwitchActivity.class },
                { R.id.img_About, R.drawable.about_index, R.drawable.bg_about_index, AboutActivity.class },
                { R.id.img_Switch_Host, R.drawable.switch_host_index, R.drawable.bg_switch_host_index, SelectionActivity.class },
                { R.id.img_Fun_Setting, R.drawable.fun_index, R.drawable.bg_fun_index, SystemParamActivity.class },
                { R.id.img_Local_Setting, R.drawable.local_setting_index, R.drawable.bg_local_setting, SettingActivity.class } };
        for (Object[] icon : icons) {
            ImageView view = menu.findViewById((Integer) icon[0]);
            // A touch at (10,10) with down and event time 0; the down alone must already swap the
            // image, before any click happens.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            assertEquals(icon[1], shadowOf(view.getDrawable()).getCreatedFromResId());
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
            assertEquals(icon[2], shadowOf(view.getDrawable()).getCreatedFromResId());
            // Each release is expected to start one activity, so reading the next one per row
            // keeps the queue in step with the loop; every screen gets the first host's receId
            // 1001.
            Intent next = shadowOf(menu).getNextStartedActivity();
            assertEquals(((Class<?>) icon[3]).getName(), next.getComponent().getClassName());
            assertEquals("1001", next.getStringExtra("receId"));
        }

        // AppExitManager keeps static state, so the service intent and the stop flag are set here
        // before the menu item is clicked, and the later checks depend only on that click.
        AppExitManager.alarmServiceIntent = new Intent(menu, AlarmRecordsService.class);
        AppExitManager.serviceStopRequested = false;
        // Changing account must set the stop flag, stop the AlarmRecordsService named by that
        // intent, and go back to LoginActivity.
        shadowOf(menu).clickMenuItem(R.id.CHANGEACCOUNT);
        assertTrue(AppExitManager.serviceStopRequested);
        assertEquals(AlarmRecordsService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}
