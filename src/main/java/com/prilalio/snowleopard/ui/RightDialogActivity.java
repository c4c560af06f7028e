/*
 * Shows a command menu for the device held in LocServiceActivity.mObject that closes on any touch.
 * handleData fetches the command status on a background HandlerThread; the runnable reports back
 * through the main-thread handler as message 7, which shows the spinner, and message 8, which
 * stores the result. Each button finishes the screen and, 200 ms later, posts a message that the
 * handler turns into a broadcast of the shared COMMAND intent carrying an "order" number. Most
 * buttons first require the status to have loaded. onDestroy stops the background thread.
 */
package com.prilalio.snowleopard.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.ObjectList;

public class RightDialogActivity extends BaseActivity {

    private ProgressBar pb_loading;
    /**
     * One intent is reused for every broadcast, so extras stay on it: an "isloadcg" set by an
     * earlier command is still present on orders 13, 14 and 16.
     */
    Intent intent = new Intent("android.intent.action.COMMAND");
    private Handler mHandler;
    /**
     * Set only by message 8; loadZLStatus refuses most commands until it is true.
     */
    public boolean isGetOrderStaus = false;
    private TextView btn_sforchengfan, btn_jt, btn_dx, btn_cs;
    private String mUserType="1";//设置默认的userType
    /**
     * Runs on the background thread. It calls getOrderStatus with the user credentials, mUserType
     * and the target object, and passes the returned bundle to the main thread as message 8.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(7);
            Bundle bundle = ObjectList.getOrderStatus(mCurUser.getUserAndPwd(), mUserType, LocServiceActivity.mObject);
            Message msg = new Message();
            msg.what = 8;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    };
    /**
     * Cleared when the loaded status has SF equal to "-1"; sfbutton then only shows a toast.
     */
    private boolean isSetGuardSupport = true;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_right_dialog);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initViews() {
        btn_sforchengfan = (TextView) findViewById(R.id.btn_sforchengfan);
        btn_jt = (TextView) findViewById(R.id.btn_jt);
        btn_dx = (TextView) findViewById(R.id.btn_dx);
        btn_cs = (TextView) findViewById(R.id.btn_cs);
        pb_loading = (ProgressBar) findViewById(R.id.pb_loading);

    }

    @Override
    public void handleData() {
        // The fetch is started only when a target object exists, so mHandler stays null otherwise.
        if(LocServiceActivity.mObject!=null) {
            HandlerThread handlerThread = new HandlerThread("getOrderStaus");
            handlerThread.start();
            mHandler = new Handler(handlerThread.getLooper());
            mHandler.post(runnable);
        }else
            mToast.toastMsg(R.string.can_not_get_target_pos);
    }

    public void exitbutton0(View v) {
        finish();
    }

    public void hmszbutton(View v) {
        if (loadZLStatus()) {
            finish();
            // The command is sent through the main-thread handler 200 ms after finish is
            // requested.
            handler.sendEmptyMessageDelayed(0, 200);
        }
    }

    public void jtbutton(View v) {
        if (loadZLStatus()) {
            finish();
            handler.sendEmptyMessageDelayed(1, 200);
        }
    }

    public void sfbutton(View v) {
        if (loadZLStatus()) {
            finish();
            // The screen closes even when guarding is unsupported; only the toast is shown then.
            if(isSetGuardSupport)
                handler.sendEmptyMessageDelayed(2, 200);
            else
                mToast.toastMsg(R.string.alert_set_guard_not_supported);
        }
    }

    public void wzsbbutton(View v) {
        if (loadZLStatus()) {
            finish();
            handler.sendEmptyMessageDelayed(3, 200);
        }
    }

    /**
     * This button and cscxbutton skip loadZLStatus, so they work without a target or a loaded
     * status.
     */
    public void dzwlbutton(View v) {
        finish();
        handler.sendEmptyMessageDelayed(4, 200);
    }

    public void csbutton(View v) {
        if (loadZLStatus()) {
            finish();
            handler.sendEmptyMessageDelayed(5, 200);
        }
    }

    public void dxbutton(View v) {
        if (loadZLStatus()) {
            finish();
            handler.sendEmptyMessageDelayed(6, 200);
        }
    }

    public void cscxbutton(View v) {
        finish();
        handler.sendEmptyMessageDelayed(9, 200);
    }

    /**
     * Null target, a device whose mTransType is "0", and a status not yet loaded each show their
     * own toast and return false.
     */
    private boolean loadZLStatus() {
        boolean isload = false;
        if (LocServiceActivity.mObject == null) {
            mToast.toastMsg(R.string.can_not_get_target_pos);
        } else if (LocServiceActivity.mObject.mTransType.equals("0")) {
            Toast.makeText(this, "当前设备处于离线状态，无法操作指令菜单.", Toast.LENGTH_SHORT).show();
        } else {
            if (!isGetOrderStaus) {
                Toast.makeText(this, "指令状态未加载成功，请稍后...", Toast.LENGTH_SHORT).show();
            } else
                isload = true;
        }
        return isload;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity closes the menu.
        finish();
        return true;
    }

    /**
     * Message codes map to orders 0→3, 1→4, 2→5, 3→6, 4→7, 5→13, 6→14 and 9→16; codes 0 to 4 also
     * carry "isloadcg". Codes 7 and 8 update the loading state.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    intent.putExtra("order", 3);
                    intent.putExtra("isloadcg", isGetOrderStaus);
                    sendBroadcast(intent);
                    break;

                case 1:
                    intent.putExtra("order", 4);
                    intent.putExtra("isloadcg", isGetOrderStaus);
                    sendBroadcast(intent);
                    break;

                case 2:
                    intent.putExtra("order", 5);
                    intent.putExtra("isloadcg", isGetOrderStaus);
                    sendBroadcast(intent);
                    break;
                case 3:
                    intent.putExtra("order", 6);
                    intent.putExtra("isloadcg", isGetOrderStaus);
                    sendBroadcast(intent);
                    break;
                case 4:
                    intent.putExtra("order", 7);
                    intent.putExtra("isloadcg", isGetOrderStaus);
                    sendBroadcast(intent);
                    break;
                case 5:
                    intent.putExtra("order", 13);
                    sendBroadcast(intent);
                    break;
                case 6:
                    intent.putExtra("order", 14);
                    sendBroadcast(intent);
                    break;
                case 7:
                    pb_loading.setVisibility(View.VISIBLE);
                    break;
                case 8:
                    pb_loading.setVisibility(View.GONE);
                    Bundle bundle = msg.getData();
                    // "Result" of "1" marks success. A radius of "200" shows cancel_defence, and
                    // "0" shows setup_defence. A radius that is not a number skips the SF check,
                    // shows setup_defence and keeps guarding supported.
                    if (bundle.getString("Result").equals("1")) {
                        isGetOrderStaus = true;
                        try {
                            int banjin = Integer.parseInt(LocServiceActivity.mObject.mDefenseRadius);
                            if(LocServiceActivity.mObject.SF.equals("-1")){
                                isSetGuardSupport=false;
                            }else{
                                isSetGuardSupport=true;
                                if (banjin > 0) {
                                    btn_sforchengfan.setText(getString(R.string.cancel_defence));
                                } else {
                                    btn_sforchengfan.setText(getString(R.string.setup_defence));
                                }
                            }
                        } catch (NumberFormatException e) {
                            isSetGuardSupport=true;
                            btn_sforchengfan.setText(getString(R.string.setup_defence));
                            btn_sforchengfan.setEnabled(true);
                            e.printStackTrace();
                        }
                    } else {
                        // On failure the server's "Reason" is shown, and commands stay blocked.
                        isGetOrderStaus = false;
                        Toast.makeText(RightDialogActivity.this, bundle.getString("Reason"), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 9:
                    intent.putExtra("order", 16);
                    sendBroadcast(intent);
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending runnable and quits the looper so the background thread ends; mHandler
        // is null when no fetch was started.
        if(mHandler!=null) {
            mHandler.removeCallbacks(runnable);
            mHandler.getLooper().quit();
        }
    }
}
