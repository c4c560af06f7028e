/*
 * Lists the car's remote-control commands, built from parallel resource arrays, and sends the
 * chosen one over the network or by SMS. Clicking an item stores its position and command value,
 * puts that command's alert text into a single confirm dialog and shows it. When the user
 * confirms, the command goes to the network if the car is online and a connection exists, and by
 * SMS otherwise. Each SMS sent is queued, and the broadcast receiver registered in initSMSService
 * takes one queued entry per send result, uploading a record only on success. The receiver is
 * unregistered in onDestroy.
 */
package com.prilalio.snowleopard.ui;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.ApiClient;
import com.prilalio.snowleopard.api.GlobalNetErrorHandler;
import com.prilalio.snowleopard.bean.HandCtrlCmd;
import com.prilalio.snowleopard.receiver.SMSCommandSendResultReceiver;
import com.prilalio.snowleopard.ui.widget.CommonAdapter;
import com.prilalio.snowleopard.ui.widget.MGProgressDialog;
import com.prilalio.snowleopard.ui.widget.SimpleDialog;
import com.prilalio.snowleopard.ui.widget.SimpleDialogBuilder;
import com.prilalio.snowleopard.ui.widget.ViewHolder;
import com.prilalio.snowleopard.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class HandCtrlOtherCmdActivity extends BaseActivity {
    /**
     * The same string is used for the PendingIntent and the IntentFilter, so the receiver gets the
     * results of sends made here.
     */
    public final String SENT_SMS_ACTION = "SENT_SMS_ACTION";   // 短信发送状态action
    private ListView listView;
    private CommonAdapter<HandCtrlCmd> mAdapter;
    private ArrayList<HandCtrlCmd> mHandCtrlOtherCmdList;     // 遥控其他命令集合
    private MGProgressDialog mProgressDialog;
    private boolean mIsCarOnline;                              // 车辆是否在线
    private SimpleDialog mAlertDialog;
    /**
     * Stays -1 until an item is clicked; the confirm dialog is only shown from a click, after this
     * has been set.
     */
    private int mFlag = -1;                                    // 判断点击了哪一项的标识位
    private SmsManager mSmsManager;
    private PendingIntent mSMSResultIntent;                    // 用于获取短信发送结果的意图
    private SMSCommandSendResultReceiver mSMSReceiver;         // 用于接收短信发送结果的广播接收者
    private IntentFilter mSMSResultFilter;
    private TextView mSMSAlertTextView;
    private String mSMSCMDVal;
    /**
     * sendSMS adds to this queue and onSuccess/onFailed each remove the head, so entries pair with
     * results first in, first out.
     */
    private final LinkedList<String> mPendingSMSCMDVals = new LinkedList<String>();   // 已发出、等待结果的短信指令
    /**
     * Used by the network path, while mSMSCMDVal holds the value for the SMS path.
     */
    private String mCmdVal;                                    // 点击的命令值，传给网络

    @Override
    public void setContentView() {
        setContentView(R.layout.layout_list_generic);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mHandCtrlOtherCmdList = new ArrayList<HandCtrlCmd>();
        mProgressDialog = new MGProgressDialog(mContext);
        Resources resources = getResources();
        // The arrays are matched by index. The loop below counts icons, so the title, value and
        // alert arrays need at least as many entries as the icon array, or the loop throws
        // ArrayIndexOutOfBoundsException.
        String[] cmdTitleArr = resources.getStringArray(R.array.handctrl_other_cmd_title);
        String[] cmdValArr = resources.getStringArray(R.array.handctrl_other_cmd_val);
        String[] cmdValAlert = resources.getStringArray(R.array.handctrl_other_cmd_alert);
        ArrayList<Drawable> cmdIconList = new ArrayList<Drawable>();
        TypedArray typedArray = resources.obtainTypedArray(R.array.handctrl_other_cmd_icon);
        // The drawables are copied out before the typed array is recycled below.
        for (int i = 0; i < typedArray.length(); i++) {
            cmdIconList.add(typedArray.getDrawable(i));
        }
        for (int i = 0; i < cmdIconList.size(); i++) {
            HandCtrlCmd handCtrlOtherCmd = new HandCtrlCmd();
            handCtrlOtherCmd.setCmdTitle(cmdTitleArr[i]);
            handCtrlOtherCmd.setCmdIconDrawable(cmdIconList.get(i));
            handCtrlOtherCmd.setCmdVal(cmdValArr[i]);
            handCtrlOtherCmd.setCmdAlert(cmdValAlert[i]);
            mHandCtrlOtherCmdList.add(handCtrlOtherCmd);
        }
        typedArray.recycle();

        // 初始化短信发送服务
        initSMSService();

        // A saved state takes priority over the launch extra, so the flag written in
        // onSaveInstanceState survives recreation. Both default to false, which sends commands by
        // SMS.
        if (savedInstanceState != null) {
            mIsCarOnline = savedInstanceState.getBoolean("isCarOnline", false);
        } else {
            mIsCarOnline = getIntent().getBooleanExtra("isCarOnline", false);
        }
    }

    /**
     * 初始化短信发送服务
     */
    private void initSMSService() {
        mSmsManager = SmsManager.getDefault();
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every send. Results
        // carry nothing that tells them apart, which is why the pending queue pairs them by order.
        mSMSResultIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(SENT_SMS_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);
        mSMSReceiver = new SMSCommandSendResultReceiver() {
            @Override
            public void onSuccess() {
                showInfoMsg(R.string.alert_cmd_send_success);

                // 短信指令发送成功后，通过网络上传短信指令发送记录
                String cmdVal = mPendingSMSCMDVals.poll();
                if (!StringUtils.isEmpty(cmdVal)) {
                    // Results arrive in send order, so this takes the oldest command still
                    // waiting. Type 2 marks an SMS command, and it is only uploaded
                    // after a successful send.
                    uploadCMDRecord(cmdVal, 2);
                }
            }

            @Override
            public void onFailed() {
                // A failed result still removes the oldest entry so that later results stay
                // paired, but nothing is uploaded.
                mPendingSMSCMDVals.poll();
                showAlertMsg(R.string.alert_cmd_send_failed);
            }
        };
        mSMSResultFilter = new IntentFilter(SENT_SMS_ACTION);
        // Registered here and unregistered in onDestroy.
        registerReceiver(mSMSReceiver, mSMSResultFilter);
    }

    /**
     * 发送短信
     *
     * @param content 短信内容
     */
    private void sendSMS(String content) {
        // With no SIM number nothing is sent or queued, so no result broadcast is expected for
        // this command.
        if (StringUtils.isEmpty(mCurCarObj.getSim())) {
            mToast.toastMsg(R.string.alert_sms_cmd_send_failed_no_target_tel_num);
        } else {
            // Only a sent intent is given and no delivery intent, so the receiver reports the send
            // status, not delivery.
            mSmsManager.sendTextMessage(mCurCarObj.getSim(), null, content, mSMSResultIntent, null);
            mPendingSMSCMDVals.add(content);
        }
    }

    /**
     * 上传指令记录
     *
     * @param cmdVal         指令内容
     * @param controlCmdType 遥控指令类型  0:网络指令，1:语音指令，2:短信指令
     */
    private void uploadCMDRecord(final String cmdVal, final int controlCmdType) {
        // The record is skipped without notice when there is no user or car.
        if (mCurUser != null && mCurCarObj != null) {
            ApiClient.sendNetCMD(mCurUser.getUserId(), mCurCarObj.getId(), cmdVal, controlCmdType, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Only a response with an "error" field equal to 0 is logged, e.g.
                        // {"error":0}; {"error":3} or a missing field does nothing.
                        if (response.has("error") && response.getInt("error") == 0) {
                            Log.d("指令上传", "指令方式:  " + (controlCmdType == 2 ? "短信" : (controlCmdType == 1 ? "语音" : "")) + "， 指令内容: " + cmdVal + ", 日志已上传");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards the case where initSMSService never ran before the activity was destroyed.
        if (mSMSReceiver != null) {
            unregisterReceiver(mSMSReceiver);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in initData when the activity is recreated.
        outState.putBoolean("isCarOnline", mIsCarOnline);
    }

    @Override
    public void handleData() {

    }

    @Override
    public void initViews() {
        super.setupActionBar(getText(R.string.title_smart_handctrl_other_cmd).toString(), 1, R.drawable.ic_actionbar_back, -1, R.drawable.ic_handctrl_actionbar_bg, -1);
        listView = (ListView) findViewById(R.id.lv_listview);
        mAdapter = new CommonAdapter<HandCtrlCmd>(mContext, mHandCtrlOtherCmdList, R.layout.list_item_handctrl_other_cmd) {
            @Override
            public void convert(ViewHolder holder, HandCtrlCmd item) {
                holder.setBackground(R.id.rl_item_wrapper, mHandCtrlOtherCmdList, item, R.drawable.selector_item_card_top_bg, R.drawable.selector_item_card_middle_bg, R.drawable.selector_item_card_bottom_bg);
                holder.setImageDrawable(R.id.iv_handctrl_other_cmd_icon, item.getCmdIconDrawable());
                holder.setText(R.id.tv_handctrl_other_cmd_name, item.getCmdTitle());
            }
        };
        listView.setAdapter(mAdapter);

        // One inflated TextView serves as the dialog content for every command; handleHandCtrlCmd
        // rewrites its text before each show, so this prompt is only the initial text.
        mSMSAlertTextView = (TextView) mInflater.inflate(R.layout.layout_alert_dialog_view, null);
        mSMSAlertTextView.setText(getText(R.string.prompt));
        mAlertDialog = new SimpleDialogBuilder(mContext).setContentView(mSMSAlertTextView)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {   // 取消后直接关闭对话框
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {   // 发送该指令
                        // 如果网络连接正常并且车辆是在线状态，则走网络指令发送
                        if (mIsCarOnline && mConnectivityReceiver.hasConnection()) {
                            if (mCurUser != null && mCurCarObj != null) {
                                // Type 0 marks a network command. The request itself carries the
                                // command, so unlike the SMS path there is no separate record
                                // upload.
                                ApiClient.sendNetCMD(mCurUser.getUserId(), mCurCarObj.getId(), mCmdVal, 0, null, new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        try {
                                            // The user only sees a result when the response
                                            // parses; on a JSONException just the stack trace is
                                            // printed.
                                            if (response.has("error") && response.getInt("error") == 0) {   // 网络指令发送成功
                                                showInfoMsg(R.string.alert_cmd_send_success);
                                            } else {
                                                showAlertMsg(R.string.alert_cmd_send_failed);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
                            }
                        } else {
                            // 短信指令发送
                            sendSMSCMD(mFlag);
                        }
                        // The dialog closes once sending has started on either path; results
                        // arrive later through the listener or the receiver.
                        dialog.dismiss();
                    }
                }).create();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                // The position is stored before handling so the dialog's confirm callback can find
                // the command.
                mFlag = pos;
                handleHandCtrlCmd(mFlag);
            }
        });
    }

    /**
     * 发送短信指令
     *
     * @param pos 指令在列表中的位置
     */
    protected void sendSMSCMD(int pos) {
        // Kept in a field; an empty command value sends nothing.
        mSMSCMDVal = mHandCtrlOtherCmdList.get(pos).getCmdVal();
        if (!StringUtils.isEmpty(mSMSCMDVal)) {
            sendSMS(mSMSCMDVal);
        }
    }

    /**
     * 记录点击的指令并弹出确认对话框
     *
     * @param id 指令在列表中的位置
     */
    private void handleHandCtrlCmd(int id) {
        mCmdVal = mHandCtrlOtherCmdList.get(id).getCmdVal();
        // Both branches show the same dialog. id and mFlag are equal here because the only caller
        // passes mFlag, and the actual route is chosen when the user confirms.
        if (mConnectivityReceiver.hasConnection() && mIsCarOnline) {    // 网络指令发送
            mSMSAlertTextView.setText(mHandCtrlOtherCmdList.get(id).getCmdAlert());
            mAlertDialog.show();
        } else {     // 短信指令发送
            mSMSAlertTextView.setText(mHandCtrlOtherCmdList.get(mFlag).getCmdAlert());
            mAlertDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The left action bar button closes the activity; other view ids are ignored.
            case R.id.iv_ab_left_btn:
                finish();
                break;
        }
    }
}
