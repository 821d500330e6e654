/*
 * Receives callbacks from the Tencent XG push SDK. Text messages are handed to
 * MsgReceiveUtil.receive. Registration, unregistration and tag results build a success or failure
 * text, including the error code, then log it under TPushReceiver and pass it to show. A
 * notification click also shows a Toast and logs any "key" value from the notification's custom
 * JSON. Shown notifications are only logged.
 */
package com.jalvonex.quickwork.im;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.jalvonex.quickwork.util.LogUtil;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class XGMessageReceiver extends XGPushBaseReceiver
{
	public static final String LogTag = "TPushReceiver";

	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult notifiShowedRlt)
	{
		// Returns early when the SDK passes a null context or result.
		if (context == null || notifiShowedRlt == null)
		{
			return;
		}

		LogUtil.i("qw", notifiShowedRlt.getContent());
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode)
	{

		if (context == null)
		{
			return;
		}
		String text = "";
		// Error code 0 is treated as success; any other value is put into the failure text.
		if (errorCode == 0)
		{
			text = "反注册成功";
		} else
		{
			text = "反注册失败" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);

	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName)
	{
		if (context == null)
		{
			return;
		}
		String text = "";
		if (errorCode == 0)
		{
			text = "\"" + tagName + "\"设置成功";
		} else
		{
			text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);

	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName)
	{
		if (context == null)
		{
			return;
		}
		String text = "";
		if (errorCode == 0)
		{
			text = "\"" + tagName + "\"删除成功";
		} else
		{
			text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);

	}

	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message)
	{
		if (context == null || message == null)
		{
			return;
		}
		String text = null;
		// Action type 0 means opened and 2 means cleared. Any other type leaves text null, and
		// that null is still logged and passed to show.
		if (message.getActionType() == 0L)
		{
			text = "通知被打开 :" + message;
		} else if (message.getActionType() == 2L)
		{
			text = "通知被清除 :" + message;
		}
		Toast.makeText(context, "广播接收到通知被点击:" + message.toString(), Toast.LENGTH_SHORT).show();
		String customContent = message.getCustomContent();
		// Only a non-empty custom payload is parsed. Malformed JSON is printed and ignored, and a
		// missing or null "key" is skipped.
		if (customContent != null && customContent.length() != 0)
		{
			try
			{
				JSONObject obj = new JSONObject(customContent);
				if (!obj.isNull("key"))
				{
					String value = obj.getString("key");
					Log.d(LogTag, "get custom value:" + value);
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		Log.d(LogTag, text);
		show(context, text);
	}

	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message)
	{
		if (context == null || message == null)
		{
			return;
		}
		String text = "";
		if (errorCode == 0)
		{
			text = message + "注册成功";
		} else
		{
			text = message + "注册失败，错误码：" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);
	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message)
	{
		// Forwards only the content string, with the constant arguments "2" and "1".
		MsgReceiveUtil.receive(message.getContent(), context, "2", "1");
	}

	/**
	 * Empty body, so the status texts passed here are only logged.
	 */
	private void show(Context context, String text)
	{
	}

}
