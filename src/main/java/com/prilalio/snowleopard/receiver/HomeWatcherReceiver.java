/*
 * Locks the app behind VerifyCodedLockActivity after the user presses Home. onReceive acts only on
 * the system-dialog broadcast whose reason is the home key, and only when a user is logged in with
 * a saved lock pattern. It then starts a five-second timer. When the timer ends and the app is not
 * in the foreground, handleLock opens the verify screen. The static flags on
 * VerifyCodedLockActivity are shared with that screen: isAlreadyOnBackGround prevents a second
 * launch, and isFromHomeKeyBack tells the screen it was opened by this path.
 */
package com.prilalio.snowleopard.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;

import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.ui.BaseActivity;
import com.prilalio.snowleopard.ui.VerifyCodedLockActivity;
import com.prilalio.snowleopard.utils.AppUtils;
import com.prilalio.snowleopard.utils.LockPatternPref;
import com.prilalio.snowleopard.utils.StringUtils;

import java.util.List;

public class HomeWatcherReceiver extends BroadcastReceiver {
	/**
	 * Extra key and value the system puts on ACTION_CLOSE_SYSTEM_DIALOGS; broadcasts with any
	 * other reason value are ignored.
	 */
	private final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
			if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY))) {
				if (BaseActivity.mCurUser != null) {
					if (!StringUtils.isEmpty(LockPatternPref.getInstance().getLockPattern(BaseActivity.mCurUser.getUserId()))) {
						// 按home键后延时5秒再锁定
						new CountDownTimer(5000, 1000) {
							@Override
							public void onTick(long millisUntilFinished) {
								Log.d(context.getString(R.string.app_name), "进入后台, " + millisUntilFinished / 1000 + " s");

							}

							@Override
							public void onFinish() {
								// The foreground test runs only after the delay, so a user who
								// returns to the app within five seconds is not locked.
								if (!AppUtils.isRunningForeground(context)) {
									handleLock(context);
								}
							}
						}.start();
					}
				}

			}
		}
	}

	protected void handleLock(Context context) {
		if (BaseActivity.mCurUser != null) {
			// The user and the pattern are checked again because either can change during the
			// five-second delay.
			if (!StringUtils.isEmpty(LockPatternPref.getInstance().getLockPattern(BaseActivity.mCurUser.getUserId()))) {
				if (!VerifyCodedLockActivity.isAlreadyOnBackGround) {
					Intent lockIntent = new Intent(context, VerifyCodedLockActivity.class);
					lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Set before startActivity so the flag is already true when the lock screen
					// reads it; isAlreadyOnBackGround is set afterwards and blocks any further
					// launch while it stays true.
					VerifyCodedLockActivity.isFromHomeKeyBack = true;
					context.startActivity(lockIntent);
					VerifyCodedLockActivity.isAlreadyOnBackGround = true;

				}
			}
		}
	}

	public boolean isRunningForeground(Context mContext) {
		String PackageName = getPackageName(mContext);
		String TopActivityName = getTopActivityName(mContext);
		boolean isRunningForeGround = false;
		// Example: with package com.prilalio.snowleopard, a top activity
		// com.prilalio.snowleopard.ui.AboutActivity counts as foreground; a top activity from
		// another package, or a null name, does not.
		if (PackageName != null && TopActivityName != null && TopActivityName.startsWith(PackageName)) {
			Log.d(mContext.getString(R.string.app_name), "isRunningForeGround");
			isRunningForeGround = true;
		} else {
			Log.d(mContext.getString(R.string.app_name), "isRunningBackGround");
			isRunningForeGround = false;
		}
		return isRunningForeGround;
	}

	public boolean isTopActivityNameMatched(Context mContext) {
		// True only when the front task's top activity is exactly the verify screen, compared by
		// fully qualified class name.
		String className = VerifyCodedLockActivity.class.getName();
		String TopActivityName = getTopActivityName(mContext);
		return className.equals(TopActivityName);
	}

	public String getTopActivityName(Context mContext) {
		String TopActivityName = null;
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for at most one task, the one in front.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
		if (runningTaskInfos != null) {
			ComponentName f = runningTaskInfos.get(0).topActivity;
			TopActivityName = f.getClassName();
		}
		return TopActivityName;
	}

	public String getPackageName(Context mContext) {
		return mContext.getPackageName();
	}
}
