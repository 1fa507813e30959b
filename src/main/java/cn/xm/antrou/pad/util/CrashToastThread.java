/*
 * Shows the crash toast from its own thread, using the activity held by CrashHandler;
 * Looper.prepare and loop give this thread the message queue a Toast needs.
 */
package cn.xm.antrou.pad.util;

import android.os.Looper;
import android.widget.Toast;

/**
 * Toast提示异常错误信息线程类
 * 
 * 
 */
final class CrashToastThread extends Thread
{

	private CrashHandler crashHandler;

	CrashToastThread(CrashHandler crashHandler)
	{
		this.crashHandler = crashHandler;
	}

	@Override
	public final void run()
	{
		Looper.prepare();
		Toast.makeText(crashHandler.activity, "程序意外终止,系统已记录了本次错误,5秒后程序自动退出,退出后请重新启动", Toast.LENGTH_LONG).show();
		Looper.loop();
	}

}
