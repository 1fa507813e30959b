/*
 * Positive-button handler of the network-settings dialog: starts the system wireless settings
 * screen using the context the dialog was built with.
 */
package cn.xm.antrou.pad.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class OpenWirelessSettingsListener implements DialogInterface.OnClickListener
{
	private MessageHelper owner;
	private final Context context;

	OpenWirelessSettingsListener(MessageHelper owner, Context context)
	{
		this.owner = owner;
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		context.startActivity(intent);
	}
}
