// Stand-in for JPush's JPushInterface: a local push service (stop flag, alias callback, local notifications).
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.data.JPushLocalNotification;

import java.util.Calendar;
import java.util.Set;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_UNREGISTER = "cn.jpush.android.intent.UNREGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";

	private static int sSilenceStart, sSilenceEnd; // minutes of the day
	private static BasicPushNotificationBuilder sBuilder;

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void reportNotificationOpened(Context context, String msgId) {
	}

	public static boolean isPushStopped(Context context) {
		return context.getSharedPreferences("jpush", Context.MODE_PRIVATE).getBoolean("stopped", false);
	}

	public static void stopPush(Context context) {
		context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().putBoolean("stopped", true).commit();
	}

	public static void resumePush(Context context) {
		context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().putBoolean("stopped", false).commit();
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		new Handler(Looper.getMainLooper()).post(() -> callback.gotResult(0, alias, tags));
	}

	public static void setSilenceTime(Context context, int startHour, int startMin, int endHour, int endMin) {
		sSilenceStart = startHour * 60 + startMin;
		sSilenceEnd = endHour * 60 + endMin;
	}

	public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
		sBuilder = builder;
	}

	public static void addLocalNotification(Context context, JPushLocalNotification ln) {
		if (isPushStopped(context))
			return;
		BasicPushNotificationBuilder b = sBuilder != null ? sBuilder : new BasicPushNotificationBuilder(context);
		Calendar c = Calendar.getInstance();
		int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		boolean quiet = sSilenceStart < sSilenceEnd ? now >= sSilenceStart && now < sSilenceEnd
				: sSilenceStart > sSilenceEnd && (now >= sSilenceStart || now < sSilenceEnd);
		int id = (int) ln.getNotificationId();
		// a tap is delivered to the app's receiver as NOTIFICATION_OPENED
		Intent opened = new Intent(ACTION_NOTIFICATION_OPENED).setPackage(context.getPackageName())
				.putExtra(EXTRA_TITLE, ln.getTitle()).putExtra(EXTRA_MESSAGE, ln.getContent())
				.putExtra(EXTRA_EXTRA, "{}").putExtra(EXTRA_MSG_ID, String.valueOf(ln.getNotificationId()));
		PendingIntent pi = PendingIntent.getBroadcast(context, id, opened,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder nb;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel("jpush", "JPush", NotificationManager.IMPORTANCE_DEFAULT));
			nb = new Notification.Builder(context, "jpush");
		} else {
			nb = new Notification.Builder(context);
		}
		Notification n = nb.setSmallIcon(b.statusBarDrawable != 0 ? b.statusBarDrawable : context.getApplicationInfo().icon)
				.setContentTitle(ln.getTitle()).setContentText(ln.getContent()).setWhen(System.currentTimeMillis())
				.setContentIntent(pi).setDefaults(quiet ? 0 : b.notificationDefaults).build();
		n.flags |= b.notificationFlags;
		nm.notify(id, n);
	}
}
