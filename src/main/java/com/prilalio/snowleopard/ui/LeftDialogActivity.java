/*
 * A menu dialog that closes itself when any of its buttons is pressed, a touch reaches it, or the
 * back icon is clicked. Most buttons also post a numbered message with a 200 ms delay. The handler
 * maps that number to an "order" value and broadcasts one shared COMMAND intent carrying it.
 * initData must have created that intent before any button message is handled.
 */
package com.prilalio.snowleopard.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.prilalio.snowleopard.R;

public class LeftDialogActivity extends BaseActivity {
    private final String COMMAND_ACTION = "android.intent.action.COMMAND";
    /**
     * Built once in initData and reused for every broadcast; each case overwrites the "order"
     * extra, so a broadcast carries only the latest value.
     */
    private Intent boadcastIntent;
    // Broadcasts the chosen command shortly after the dialog has been closed
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Message codes do not match order values directly: for example, code 3 sends order 8
            // and code 8 sends order 20. A code with no case, such as 0, broadcasts nothing.
            switch (msg.what) {
                case 1:
                    boadcastIntent.putExtra("order", 1);
                    sendBroadcast(boadcastIntent);
                    break;
                case 2:
                    boadcastIntent.putExtra("order", 2);
                    sendBroadcast(boadcastIntent);
                    break;
                case 3:
                    boadcastIntent.putExtra("order", 8);
                    sendBroadcast(boadcastIntent);
                    break;

                case 4:
                    // 统计报表
                    boadcastIntent.putExtra("order", 9);
                    sendBroadcast(boadcastIntent);
                    break;
                case 5:
                    boadcastIntent.putExtra("order", 10);
                    sendBroadcast(boadcastIntent);
                    break;
             case 6:
                    // 行车记录
                    boadcastIntent.putExtra("order", 11);
                    sendBroadcast(boadcastIntent);
                    break;
            case 8:
                    // 周边车友
                    boadcastIntent.putExtra("order", 20);
                    sendBroadcast(boadcastIntent);
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_left_dialog);
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        boadcastIntent = new Intent(COMMAND_ACTION);

    }

    @Override
    public void handleData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.iv_ab_left_btn:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch event that reaches the activity closes the dialog and is consumed.
        finish();
        return true;
    }

    public void exitbutton0(View v) {
        finish();
    }

    public void mbdhbutton(View v) {
        finish();
        // finish() only requests closing, so the delayed message still runs on this handler 200 ms
        // later and sends the broadcast.
        mHandler.sendEmptyMessageDelayed(1, 200);
    }

    public void zbssbutton(View v) {
        finish();
        mHandler.sendEmptyMessageDelayed(3, 200);
    }

    public void gjcxhbutton(View v) {
        finish();
        mHandler.sendEmptyMessageDelayed(2, 200);
    }

    public void exitbutton1(View v) {
        finish();
        // Code 0 falls to the handler's default branch, so this button only closes the dialog.
        mHandler.sendEmptyMessageDelayed(0, 200);
    }

    public void tjbbbutton(View v) {
        finish();
        mHandler.sendEmptyMessageDelayed(4, 200);
    }

    public void lxdtButton(View v) {
        finish();
        mHandler.sendEmptyMessageDelayed(5, 200);
    }

    public void aroundCarFriendsBtn() {
        finish();
        mHandler.sendEmptyMessageDelayed(8, 200);
    }

    public void xcjlButton(View v) {
        finish();
        mHandler.sendEmptyMessageDelayed(6, 200);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
