package cn.xm.antrou.pad.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import cn.xm.antrou.pad.testing.AppTest;

/**
 * The app's start on this machine: a 1280x800 tablet on Android 3.2, pointed at the stand-in
 * alarm centre; the launcher starts StartActivity, the splash runs its 2 s, and the screen it
 * reaches is printed. Run: mvn -B -q test -Dtest=StartExample
 */
public class StartExample extends AppTest {

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void start() throws Exception {
        ShadowBuild.setVersionRelease("3.2");
        System.out.println("Alarm centre (stand-in): " + centre.url());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        StartActivity splash = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        LoginActivity login = follow(splash, LoginActivity.class);
        System.out.println("Screen: " + login.getClass().getSimpleName());
        print(login.findViewById(android.R.id.content), "  ");
    }

    private static void print(View view, String indent) {
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = "";
        if (view instanceof TextView) {
            TextView field = (TextView) view;
            text = field.getText().length() > 0 ? " \"" + field.getText() + "\"" : field.getHint() != null ? " [" + field.getHint() + "]" : "";
        }
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
