/*
 * Covers the code that runs without a screen: the AlarmRecordsService polling and its
 * notifications, the boot broadcast that starts the service with the stored login, the language
 * broadcast, and the home-screen widget with its configure activity. Toasts go through
 * TextToastShadow and activity finishing goes through ResultAtFinish, both installed for the whole
 * class. poll registers the alarm sound with ShadowMediaPlayer, starts the service, and joins
 * AppExitManager.serviceThread so that the checks run after that thread ends or 10 seconds pass.
 */
package cn.xm.antrou.pad.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import cn.xm.antrou.pad.activity.AlarmRecordsActivity;
import cn.xm.antrou.pad.activity.LoginActivity;
import cn.xm.antrou.pad.activity.R;
import cn.xm.antrou.pad.activity.SelectionActivity;
import cn.xm.antrou.pad.activity.SettingActivity;
import cn.xm.antrou.pad.activity.WidgetActivity;
import cn.xm.antrou.pad.db.DbHelper;
import cn.xm.antrou.pad.state.AppState;
import cn.xm.antrou.pad.testing.AppTest;
import cn.xm.antrou.pad.testing.TextToastShadow;
import cn.xm.antrou.pad.util.AppExitManager;
import cn.xm.antrou.pad.widget.AppWidget;

@Config(shadows = { TextToastShadow.class, BackgroundTest.ResultAtFinish.class })
public class BackgroundTest extends AppTest {

    /** Android hands the caller the result that stands when finish() is first called. */
    @Implements(Activity.class)
    public static class ResultAtFinish extends ShadowActivity {
        /**
         * Stays null until the first finish and is then kept, so a later setResult does not change
         * the recorded code.
         */
        Integer deliveredCode;

        @Implementation
        protected void finish() {
            // A second finish leaves the code recorded at the first one in place.
            if (deliveredCode == null) {
                deliveredCode = getResultCode();
            }
            super.finish();
        }
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private AlarmRecordsService poll(Bundle extras) throws Exception {
        // Registers the alarm resource as 100 ms long with no preparation delay, so that
        // ShadowMediaPlayer accepts it as a data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.alarm)),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        AlarmRecordsService service = Robolectric.buildService(AlarmRecordsService.class, new Intent().putExtras(extras)).create().startCommand(0, 1).get();
        // join waits at most 10 seconds and does not fail on a timeout, so a slow pass shows up as
        // failed assertions rather than a hang.
        AppExitManager.serviceThread.join(10000);
        return service;
    }

    @Test
    public void pollingNotifiesPendingAlarms() throws Exception {
        Bundle extras = login("admin", "123456", 0);
        AlarmRecordsService service = poll(extras);
        Notification ongoing = shadowOf(notifications()).getNotification(R.layout.custom_notification_layout);
        // The ongoing notification opens the host list; the alarm notification, found by the
        // second layout id, must open the records for host 1001 and vibrate.
        assertEquals(SelectionActivity.class.getName(), shadowOf(ongoing.contentIntent).getSavedIntent().getComponent().getClassName());
        Notification alarm = shadowOf(notifications()).getNotification(R.layout.notgoing_custom_notification_layout);
        // The ticker text must carry the count 28 from the pending alarms.
        assertEquals("您有28条新报警", alarm.tickerText.toString());
        assertTrue((alarm.defaults & Notification.DEFAULT_VIBRATE) != 0);
        Intent records = shadowOf(alarm.contentIntent).getSavedIntent();
        assertEquals(AlarmRecordsActivity.class.getName(), records.getComponent().getClassName());
        assertEquals("1001", records.getStringExtra("receId"));
        // START_REDELIVER_INTENT makes Android redeliver the last intent after the process is
        // killed, so the host extras survive a restart.
        assertEquals("restarted after a kill, the service gets its host back", Service.START_REDELIVER_INTENT,
                service.onStartCommand(new Intent().putExtras(extras), 0, 2));
    }

    @Test
    public void noAlarmsNoNotification() throws Exception {
        // The guest login with index -1 is expected to give no alarms, so only the ongoing
        // notification appears.
        poll(login("guest", "guest", -1));
        assertNotNull(shadowOf(notifications()).getNotification(R.layout.custom_notification_layout));
        assertNull(shadowOf(notifications()).getNotification(R.layout.notgoing_custom_notification_layout));
    }

    @Test
    public void bootStartsTheServiceWhichLogsInForTheHostList() throws Exception {
        DbHelper users = new DbHelper(app);
        users.saveHostDevice("admin", "123456", "1002");
        // isBoot is set directly in SQL on row 1, so the boot broadcast finds a stored login to
        // start the service with.
        users.getWritableDatabase().execSQL("update user set isBoot='y' where _id=1");
        users.close();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent start = nextStartedService();
        assertEquals("admin", start.getStringExtra("username"));

        // The same start intent with another password must be refused: the service stops itself
        // and leaves fromBoot false.
        Intent refused = new Intent(start).putExtra("password", "changed");
        AlarmRecordsService stopped = Robolectric.buildService(AlarmRecordsService.class, refused).create().startCommand(0, 1).get();
        assertTrue(shadowOf(stopped).isStoppedBySelf());
        assertFalse("the login form is shown", AppState.fromBoot);

        // The real boot intent must log in and set fromBoot, after which a new LoginActivity skips
        // its form and goes straight to the host list with its three hosts.
        poll(start.getExtras());
        assertTrue(AppState.fromBoot);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(SelectionActivity.class.getName(), next.getComponent().getClassName());
        SelectionActivity hosts = Robolectric.buildActivity(SelectionActivity.class, next).setup().get();
        assertEquals(3, ((ListView) hosts.findViewById(R.id.listViewselection)).getCount());
    }

    @Test
    public void lanBroadcastOpensSettings() throws Exception {
        // The broadcast's lantype extra must be passed on to SettingActivity.
        app.sendBroadcast(new Intent("cn.xm.antrou.pad.activity.LAN_SETTING").putExtra("lantype", "en"));
        Intent next = nextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("en", next.getStringExtra("lantype"));
    }

    @Test
    public void widgetClickToastsAndConfigureReturnsItsId() throws Exception {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // The widget view is inflated from the login layout; clicking my_widget_img must lead to
        // the toast, and the test waits because the toast comes later than the click.
        int id = shadowOf(widgets).createWidget(AppWidget.class, R.layout.login_layout);
        shadowOf(widgets).getViewFor(id).findViewById(R.id.my_widget_img).performClick();
        waitFor(() -> "获取到Action了！！".equals(ShadowToast.getTextOfLatestToast()));

        WidgetActivity configure = Robolectric.buildActivity(WidgetActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        // deliveredCode is the code the caller would receive: RESULT_OK with the widget id when an
        // id is given, RESULT_CANCELED when the intent carries none.
        assertEquals(Activity.RESULT_OK, (int) ((ResultAtFinish) Shadow.extract(configure)).deliveredCode);
        assertEquals(id, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        WidgetActivity none = Robolectric.buildActivity(WidgetActivity.class).setup().get();
        assertEquals(Activity.RESULT_CANCELED, (int) ((ResultAtFinish) Shadow.extract(none)).deliveredCode);
    }
}
