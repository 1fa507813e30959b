/*
 * Checks the settings screen and the about and update flow. settingsTakeEffect taps preferences by
 * key and reads their effects in the AppState flags, in the ongoing notification of a running
 * AlarmRecordsService, and in the user row's isBoot column. clearCacheAsksThenClears seeds one
 * alarm record and a remembered name, then shows that only the confirm dialog's positive button
 * removes them. The update test follows AboutActivity's offer into NewVersionActivity, passes each
 * result back by hand, and checks the download, the install intent, and the failure toast after
 * centre is stopped.
 */
package cn.xm.antrou.pad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.xm.antrou.pad.db.AlarmDbHelper;
import cn.xm.antrou.pad.db.DbHelper;
import cn.xm.antrou.pad.service.AlarmRecordsService;
import cn.xm.antrou.pad.state.AppState;
import cn.xm.antrou.pad.testing.AppTest;
import cn.xm.antrou.pad.util.CacheDialog;

public class SettingsAboutTest extends AppTest {

    /**
     * The extras are passed as given, so an empty Bundle opens settings with no operator or host.
     */
    private SettingActivity settings(Bundle extras) {
        return Robolectric.buildActivity(SettingActivity.class, new Intent().putExtras(extras)).setup().get();
    }

    @Test
    public void settingsTakeEffect() throws Exception {
        Bundle extras = login("admin", "123456", 0);
        // Saves the user row whose isBoot column the bootstart taps change, and starts the service
        // so that its ongoing notification exists before sysicon is tapped.
        new DbHelper(app).saveHostDevice("admin", "123456", "1001");
        Robolectric.buildService(AlarmRecordsService.class, new Intent().putExtras(extras)).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        SettingActivity settings = settings(extras);

        // One tap each on remind, rings and shock is expected to clear all three flags, and a
        // second tap on remind must turn alarms back on.
        tapPreference(settings, "remind");
        tapPreference(settings, "rings");
        tapPreference(settings, "shock");
        assertFalse(AppState.alarmEnabled || AppState.soundEnabled || AppState.vibrateEnabled);
        tapPreference(settings, "remind");
        assertTrue(AppState.alarmEnabled);

        // The ongoing notification is looked up by its layout id; sysicon must remove it and then
        // restore it.
        assertNotNull(shadowOf(notifications).getNotification(R.layout.custom_notification_layout));
        tapPreference(settings, "sysicon");
        assertNull(shadowOf(notifications).getNotification(R.layout.custom_notification_layout));
        tapPreference(settings, "sysicon");
        assertNotNull(shadowOf(notifications).getNotification(R.layout.custom_notification_layout));

        // bootstart must write y when turned on and n when turned off, read back through a fresh
        // DbHelper each time.
        tapPreference(settings, "bootstart");
        assertEquals("y", new DbHelper(app).getUserConfig().getIsBoot());
        tapPreference(settings, "bootstart");
        assertEquals("n", new DbHelper(app).getUserConfig().getIsBoot());
    }

    /**
     * Counts the rows of alarmrecords; try-with-resources closes the database after each count.
     */
    private static long cachedRecords(Context context) {
        try (SQLiteDatabase db = new AlarmDbHelper(context).getReadableDatabase()) {
            return DatabaseUtils.queryNumEntries(db, "alarmrecords");
        }
    }

    @Test
    public void clearCacheAsksThenClears() throws Exception {
        // CacheDialog.preferences is static, so the test sets it itself rather than relying on a
        // login having run.
        CacheDialog.preferences = app.getSharedPreferences("SHARE_LOGIN_TAG", Context.MODE_PRIVATE);
        CacheDialog.preferences.edit().putString("LOGIN_USERNAME", "admin").commit();
        ContentValues row = new ContentValues();
        row.put("uuid", "r1");
        try (SQLiteDatabase db = new AlarmDbHelper(app).getWritableDatabase()) {
            db.insert("alarmrecords", null, row);
        }
        SettingActivity settings = settings(new Bundle());

        tapPreference(settings, "clearcache");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.cache_msg), shadowOf(ask).getTitle().toString());
        // Neutral declines, so after the looper runs both the record and the saved name must still
        // be there.
        ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, cachedRecords(app));
        assertTrue(CacheDialog.preferences.contains("LOGIN_USERNAME"));

        tapPreference(settings, "clearcache");
        // Positive confirms, and both the table and LOGIN_USERNAME must then be empty.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, cachedRecords(app));
        assertFalse(CacheDialog.preferences.contains("LOGIN_USERNAME"));
    }

    @Test
    public void aNewerVersionIsDownloadedAndInstalled() throws Exception {
        // The label must read the version string followed by 1.0; the update check ends after
        // setup, so the test waits until the offer activity is started for a result.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(app.getString(R.string.version) + "1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        waitFor(() -> shadowOf(about).peekNextStartedActivityForResult() != null);
        Intent offer = shadowOf(about).getNextStartedActivityForResult().intent;
        NewVersionActivity newVersion = Robolectric.buildActivity(NewVersionActivity.class, offer).setup().get();
        assertEquals("版本名称:2.0", ((TextView) newVersion.findViewById(R.id.versionName)).getText().toString());

        // Cancel finishes the offer, and delivering its result code must not create a progress
        // dialog.
        newVersion.findViewById(R.id.btn_cancle).performClick();
        assertTrue(newVersion.isFinishing());
        shadowOf(about).receiveResult(offer, shadowOf(newVersion).getResultCode(), null);
        assertNull("cancel starts nothing", about.progressDialog);

        NewVersionActivity again = Robolectric.buildActivity(NewVersionActivity.class, offer).setup().get();
        again.findViewById(R.id.btn_downLoad).performClick();
        // Download answers with result code 11, which AboutActivity must treat as the signal to
        // fetch the APK.
        assertEquals(11, shadowOf(again).getResultCode());
        shadowOf(about).receiveResult(offer, 11, null);
        // The install intent is ACTION_VIEW on the saved file; its 20000 bytes must match both the
        // file on external storage and the dialog's final progress.
        Intent install = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        File apk = new File(Environment.getExternalStorageDirectory(), "Antrou Guarder/pad-2.0.apk");
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        assertEquals(20000, apk.length());
        assertEquals(20000, about.progressDialog.getProgress());
        assertFalse(about.progressDialog.isShowing());
        assertEquals(app.getString(R.string.dl_install), ShadowToast.getTextOfLatestToast());

        // With centre stopped, the same request must fail, close the dialog and show the
        // can_not_get_file toast.
        centre.stop();
        shadowOf(about).receiveResult(offer, 11, null);
        waitFor(() -> !about.progressDialog.isShowing());
        assertEquals("a failed download says so", app.getString(R.string.can_not_get_file), ShadowToast.getTextOfLatestToast());
    }
}
