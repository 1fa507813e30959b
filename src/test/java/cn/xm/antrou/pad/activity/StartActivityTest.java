/*
 * Launches StartActivity the way the launcher does and checks its behaviour on a 1280x800
 * landscape screen with release 3.2: it shows an image splash, broadcasts one shortcut install,
 * applies a language saved in LanguageInfo, and moves on to LoginActivity. shortcutBroadcasts
 * counts the install broadcasts across launches. At the default screen size the activity refuses
 * to run: it finishes with a toast naming 1280x800 and sends no shortcut.
 */
package cn.xm.antrou.pad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import cn.xm.antrou.pad.db.DatabaseHelper;
import cn.xm.antrou.pad.testing.AppTest;

public class StartActivityTest extends AppTest {

    /**
     * Only broadcasts with this action are counted as shortcut installs.
     */
    private static final String INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    private StartActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
    }

    private long shortcutBroadcasts() {
        // Counts every broadcast sent so far in the test, so the total accumulates over launches
        // instead of resetting.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> INSTALL_SHORTCUT.equals(i.getAction())).count();
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void tabletShowsSplashThenLogin() throws Exception {
        ShadowBuild.setVersionRelease("3.2");
        StartActivity start = launch();
        assertEquals(1, shortcutBroadcasts());
        ViewGroup content = start.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof ImageView);
        follow(start, LoginActivity.class);

        // A second launch must not broadcast again, so the count stays at 1.
        StartActivity again = launch();
        assertEquals("the shortcut is made once", 1, shortcutBroadcasts());
        follow(again, LoginActivity.class);
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void savedLanguageIsSetBeforeLogin() throws Exception {
        ShadowBuild.setVersionRelease("3.2");
        ContentValues row = new ContentValues();
        row.put("lantype", "en");
        // A LanguageInfo row with lantype en must switch the start screen's locale to English
        // before login.
        try (SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase()) {
            db.insert("LanguageInfo", null, row);
        }
        StartActivity start = launch();
        follow(start, LoginActivity.class);
        assertEquals(Locale.ENGLISH, start.getResources().getConfiguration().locale);
    }

    @Test
    public void otherScreensAreRefused() {
        // This test has no @Config qualifiers, so it runs at Robolectric's default screen size
        // while keeping the same release as the accepted cases.
        ShadowBuild.setVersionRelease("3.2");
        StartActivity start = launch();
        assertTrue(start.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("1280x800"));
        assertEquals(0, shortcutBroadcasts());
    }
}
