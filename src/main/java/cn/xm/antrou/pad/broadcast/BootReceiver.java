/*
 * On any broadcast it receives, loads the saved UserConfig and starts AlarmRecordsService only
 * when the boot flag equals "y", passing the flag, username, password and receId as extras. The
 * service sees isBoot "y" and logs in with those credentials itself instead of expecting an
 * operId. A null or any other flag starts nothing.
 */
package cn.xm.antrou.pad.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.xm.antrou.pad.db.DbHelper;
import cn.xm.antrou.pad.model.UserConfig;
import cn.xm.antrou.pad.service.AlarmRecordsService;

public class BootReceiver extends BroadcastReceiver {
	
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		
		DbHelper dbh=new DbHelper(this.context);
		dbh.getReadableDatabase().close();
		UserConfig userConfig = dbh.getUserConfig();
		String isBoot = userConfig.getIsBoot();
		String username = userConfig.getUsername();
		String password = userConfig.getPassword();
		String receId = userConfig.getReceId();
		
		if( isBoot!= null && "y".equals(isBoot)) {
			
			Intent intentService = new Intent(context,AlarmRecordsService.class);
			Bundle bundle=new Bundle();
			// These keys must match what AlarmRecordsService.onStart reads; its boot branch uses
			// only isBoot, username and password, and receId just travels on inside the extras.
			bundle.putString("isBoot", isBoot);
			bundle.putString("username",username);
			bundle.putString("password",password);
			bundle.putString("receId", receId);
			intentService.putExtras(bundle);
			context.startService(intentService);
			
		}
		
	}

}
