/*
 * Home-screen widget provider. onUpdate puts login_layout on every widget id and makes a tap on
 * my_widget_img broadcast ACTION_WIDGET_CLICK. onReceive shows a toast when that action comes
 * back, and onDeleted only logs the removed ids.
 */
package cn.xm.antrou.pad.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.xm.antrou.pad.activity.R;

public class AppWidget extends AppWidgetProvider {

    public static final String ACTION_WIDGET_CLICK = "cn.xm.antrou.pad.lisaw";

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        final int N = appWidgetIds.length;
        for (int i=0 ;i<N ;i++ ) {
            Log.i("myLog","this is [" + appWidgetIds[i] + "] onUpdate!");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The super call lets AppWidgetProvider dispatch the standard update and delete broadcasts
        // to onUpdate and onDeleted before the click check.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action.equals(ACTION_WIDGET_CLICK)) {
            Toast.makeText(context, "获取到Action了！！", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        // appWidgetIds 是对应的布局中的该AppWidget实例，对应多个的。
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.login_layout);
        // 创建一个Intent，并给该intent附上action标识
        Intent intent = new Intent(ACTION_WIDGET_CLICK);
        // Request code 0 and no flags: one shared pending intent serves every widget instance,
        // since the intent carries no widget id.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                intent, 0);
        // 给ImageView绑定一个PendingIntent，点击该图片时，发送相应的PendingIntent
        remoteViews.setOnClickPendingIntent(R.id.my_widget_img, pendingIntent);
        // 更新所有的AppWidget实例
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }

}
