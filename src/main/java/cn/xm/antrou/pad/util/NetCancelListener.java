/*
 * Cancel handler of the network-settings dialog; it takes no action.
 */
package cn.xm.antrou.pad.util;

import android.content.DialogInterface;

final class NetCancelListener implements DialogInterface.OnClickListener
{
	private MessageHelper owner;

	NetCancelListener(MessageHelper owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
	}
}
