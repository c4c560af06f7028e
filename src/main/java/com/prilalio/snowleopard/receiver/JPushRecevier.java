/*
 * Handles push broadcasts from the JPush SDK, branching on the intent action. Registration and
 * unregistration IDs, plain notifications and rich-push callbacks are only logged. A custom
 * message opens ShowDialogActivity with a ring when the app is in the foreground; otherwise it is
 * re-posted as a local notification. When the user opens a notification, the JSON extras decide
 * whether the system message list is shown, and the open is then reported back to the SDK.
 */
package com.prilalio.snowleopard.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.prilalio.snowleopard.MGApp;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.ui.MsgListActivity;
import com.prilalio.snowleopard.ui.ShowDialogActivity;
import com.prilalio.snowleopard.utils.AppUtils;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushRecevier extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";
	/**
	 * Taken from the application instance in the constructor rather than from the context passed
	 * to onReceive.
	 */
	private NotificationManager nm;
	/**
	 * These hold the latest message's fields on the receiver instance; each branch overwrites the
	 * ones it uses before reading them.
	 */
	private String message,titile,extras;
	private SimpleDateFormat sdf;
	
	SharedPreferences spf;
	
	public JPushRecevier() {
		nm = (NotificationManager) MGApp.pThis.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "接收UnRegistration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			if (bundle != null) {
				titile = bundle.getString(JPushInterface.EXTRA_TITLE);
				message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
				extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
				spf = context.getSharedPreferences("MessageTiXing", Context.MODE_PRIVATE);
				Log.d("push msg(custom)", message);
				if(AppUtils.isRunningForeground(context)){
					AppUtils.ring(context);
					// FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
					// Activity; msgType 1 and msgContent pass the message text to the dialog
					// screen.
					context.startActivity(new Intent(context, ShowDialogActivity.class).putExtra("msgType", 1).putExtra("msgContent", message).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}else{
					JPushLocalNotification ln = new JPushLocalNotification();
					ln.setBuilderId(0);
					ln.setContent(message);
					ln.setTitle(context.getString(R.string.app_name));
					// Using the current time as the ID gives each notification its own ID, so a
					// new message does not replace an earlier one.
					ln.setNotificationId(System.currentTimeMillis());
					ln.setBroadcastTime(0);	
					JPushInterface.addLocalNotification(context, ln);
				}
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "接收到推送下来的通知");
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "用户点击打开了通知");
			extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			int extraType = -1;
			try {
				// If the extras are not valid JSON or lack msg_type, the exception is caught and
				// extraType stays -1, so no screen is opened.
				extraType =new JSONObject(extras).getInt("msg_type");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(extraType==1)
			context.startActivity(new Intent(context, MsgListActivity.class).putExtra("msgType", 9).putExtra("titile", context.getString(R.string.my_msg_sys)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			// Reported for every opened notification, whatever its msg_type.
			JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else {
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}
}
