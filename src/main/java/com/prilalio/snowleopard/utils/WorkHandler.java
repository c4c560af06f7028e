/*
 * Handles messages on the supplied looper's thread, dispatching on msg.what to a
 * SecurityDeviceManager obtained once from the given context; a message with what 111 clears the
 * lock.
 */
package com.prilalio.snowleopard.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class WorkHandler extends Handler {

    private SecurityDeviceManager mDeviceManager;

    public WorkHandler(Looper loop, Context context) {
        super(loop);
        // Fetched once here and reused for every message this handler processes.
        mDeviceManager = SecurityDeviceManager.getInstance(context);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 111:
                mDeviceManager.clearLock();
                break;
            case 3:
                if (mDeviceManager.getLockPasswordFailedCount() > 0) {
                    int times = mDeviceManager
                            .getLockPasswordFailedCount() % 2;
                }
                break;

            default:
                break;
        }
    }

}
