/*
 * Shows a pushed message in a dialog inside an activity that sets no layout of its own. initData
 * reads the message type and text from saved state or from the intent, with -1 meaning no type.
 * handleData finishes at once for -1 and otherwise shows the dialog built in initViews. "Check"
 * dismisses, finishes and opens the system message list; "Ignore" and the Back key both just
 * dismiss and finish. onDestroy dismisses the dialog if it is still showing.
 */
package com.prilalio.snowleopard.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.ui.widget.SimpleDialog;
import com.prilalio.snowleopard.ui.widget.SimpleDialogBuilder;

public class ShowDialogActivity extends BaseActivity {

    private SimpleDialog mPushMsgDialog;

    private int mMsgType;
    private String mMsgContent;

    @Override
    public void setContentView() {

    }

    @Override
    public void initData(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            mMsgType = savedInstanceState.getInt("msgType", -1);
            // Restored content defaults to "", but getStringExtra gives null when the intent has
            // no "msgContent".
            mMsgContent = savedInstanceState.getString("msgContent", "");
        } else {
            mMsgType = getIntent().getIntExtra("msgType", -1);
            mMsgContent = getIntent().getStringExtra("msgContent");
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("msgType", mMsgType);
        outState.putString("msgContent", mMsgContent);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initViews() {

        // setCancelable(false) keeps outside taps from closing the dialog, so the buttons and the
        // key listener below are the only ways out.
        mPushMsgDialog = new SimpleDialogBuilder(mContext)
                .setTitle(R.string.push_msg_dialog_title)
                .setMessage(mMsgContent)
                .setCancelable(false)
                .setPositiveButton(R.string.push_msg_dialog_postive_btn_check,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();

                                // The dialog activity closes and the message list is started in
                                // its place.
                                finish();

                                redirectTo(mMsgType);
                            }
                        })
                .setNegativeButton(R.string.push_msg_dialog_negtive_btn_ignore,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();

                                finish();
                            }
                        }).create();

        // 设置Dialog的某个键监听事件，如下为屏蔽手机的返回键
        mPushMsgDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first Back event, with a repeat count of 0, dismisses and finishes.
                // Returning true consumes every key that reaches the dialog, so no other key
                // affects it.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    dialog.dismiss();

                    finish();
                }
                return true;
            }
        });

    }

    @Override
    public void handleData() {

        // A type of -1 means no type arrived, from either the intent or the bundle, so no dialog
        // is shown and the activity closes at once.
        if (mMsgType == -1) {
            finish();
        } else {
            mPushMsgDialog.show();
        }

    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog window from outliving its activity when it is destroyed
        // while the dialog is still showing.
        if (mPushMsgDialog != null && mPushMsgDialog.isShowing()) {
            mPushMsgDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Always opens the system message list with msgType 9, whatever msgType is passed.
     */
    protected void redirectTo(int msgType) {
        Intent intent = new Intent(mContext, MsgListActivity.class);
        intent.putExtra("msgType", 9);
        // The title extra uses the key "titile" exactly as written.
        intent.putExtra("titile", getString(R.string.my_msg_sys));
        startActivity(intent);
    }

}
