/*
 * Shows user feedback. showResultToast maps a numeric result code to a string resource and shows a
 * centered, half-transparent toast with a success or warning icon; showNoNetToast does the same
 * with a fixed no-network message. The two dialog methods show a file-exists alert whose OK does
 * nothing, and a network prompt whose positive button opens wireless settings and whose negative
 * button does nothing.
 */
package cn.xm.antrou.pad.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.xm.antrou.pad.activity.R;

/**
 * 提示信息显示
 * 
 * 
 */
public class MessageHelper
{
	private static MessageHelper instance = null;

	private MessageHelper()
	{
	}

	/**
	 * Lazy singleton with a second check under the class lock, so concurrent first calls still
	 * create one instance.
	 */
	public static MessageHelper getInstance()
	{
		if (instance == null)
		{
			synchronized (MessageHelper.class)
			{
				if (instance == null)
					instance = new MessageHelper();
			}
		}
		return instance;
	}

	/**
	 * 显示rest接口调用的结果
	 * 
	 * @param context
	 * @param rs
	 */
	public static void showResultToast(Context context, int rs)
	{
		String message = "";
		// Codes 100 to 110 each pick their own string; any other value, negative or above 110,
		// falls to the default undefined-result text. For example, rs 109 shows the timeout string
		// with the warning icon.
		switch (rs)
		{
		case 100:
			message = context.getResources().getString(R.string.RESULT_CODE_PARAM);
			break;
		case 101:
			message = context.getResources().getString(R.string.RESULT_CODE_LOGIN);
			break;
		case 102:
			message = context.getResources().getString(R.string.RESULT_CODE_USER_DISABLE);
			break;
		case 103:
			message = context.getResources().getString(R.string.RESULT_CODE_FREQUENTLY);
			break;
		case 104:
			message = context.getResources().getString(R.string.RESULT_CODE_NOT_FIND_DEVICE_PARAM);
			break;
		case 105:
			message = context.getResources().getString(R.string.RESULT_CODE_NOTLOGIN);
			break;
		case 106:
			message = context.getResources().getString(R.string.RESULT_CODE_SUCESS);
			break;
		case 107:
			message = context.getResources().getString(R.string.RESULT_CODE_NOT_TAKEPTR);
			break;
		case 108:
			message = context.getResources().getString(R.string.RESULT_CODE_UNKNOW);
			break;
		case 109:
			message = context.getResources().getString(R.string.RESULT_CODE_TIMEOUT);
			break;
		case 110:
			message = context.getResources().getString(R.string.RESULT_CODE_NOTCONN);
			break;
		default:
			message = context.getResources().getString(R.string.RESULT_CODE_UNDIFINE);
			break;
		}
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		// Casts the toast's default view to LinearLayout so an icon can be inserted, which relies
		// on the platform's stock toast layout.
		LinearLayout toastView = (LinearLayout) toast.getView();
		// Alpha 150 out of 255 makes the background partly see-through.
		toastView.getBackground().setAlpha(150);
		ImageView mIcon = new ImageView(context);
		// Only 106 gets the success icon; every other code, including unknown ones, gets the
		// warning icon.
		if (rs == 106)// success
		{
			mIcon.setImageResource(R.drawable.success);
		}
		else
		{
			mIcon.setImageResource(R.drawable.warning);
		}

		// Index 0 places the icon before the message text.
		toastView.addView(mIcon, 0);
		toast.show();
	}

	/**
	 * 显示无网络toast
	 * 
	 * @param context
	 */
	public static void showNoNetToast(Context context)
	{

		String message = context.getResources().getString(R.string.no_net);
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		// Same styling as showResultToast, always with the warning icon.
		LinearLayout toastView = (LinearLayout) toast.getView();
		toastView.getBackground().setAlpha(150);
		ImageView mIcon = new ImageView(context);
		mIcon.setImageResource(R.drawable.warning);
		toastView.addView(mIcon, 0);
		toast.show();
	}

	/**
	 * 文件存在，覆盖提示
	 */
	public final void showFileExistsDialog(Context context)
	{

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(R.string.file_exits));

		builder.setPositiveButton(context.getResources().getString(R.string.sure), new FileExistsOkListener(this));

		builder.show();
	}

	/**
	 * 提示打开网络设置界面
	 * 
	 * @param context
	 */
	public final void showNetSettingDialog(Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(R.string.netSetting));
		builder.setMessage(context.getResources().getString(R.string.netErrorTips));
		builder.setPositiveButton(context.getResources().getString(R.string.netSetting), new OpenWirelessSettingsListener(this,
				context));
		builder.setNegativeButton(context.getResources().getString(R.string.cancle), new NetCancelListener(this));
		builder.show();
	}

}
