/*
 * Base receiver for an SMS-send result broadcast that turns the result code into an onSuccess or
 * onFailed call on a subclass.
 */
package com.prilalio.snowleopard.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class SMSCommandSendResultReceiver extends BroadcastReceiver {

	public abstract void onSuccess();

	public abstract void onFailed();

	@Override
	public void onReceive(Context context, Intent intent) {

		switch (getResultCode()) {
		case Activity.RESULT_OK:
			onSuccess();
			break;

		// Any code other than RESULT_OK counts as a failure.
		default:
			onFailed();
			break;
		}
	}
}
