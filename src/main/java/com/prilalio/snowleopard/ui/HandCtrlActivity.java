/*
 * Runs a remote-control screen for the selected car, which can send commands by network, SMS or a
 * voice call. On load, on a car change or when the network returns, it fetches the car's status,
 * shows online or offline text, and sets mIsCarOnline. A command tap goes through onClick to
 * handleHandCtrlCmd. That method fills mNetCmdVal and mSoundEffect through getCMDVal, then posts
 * the command only when there is a connection and the car is online; otherwise a channel dialog
 * offers a call, a retry or an SMS. Each SMS queues its text in mPendingSMSContents, and the
 * registered receiver takes the oldest entry on every send result, uploading it as a record only
 * on success.
 */
package com.prilalio.snowleopard.ui;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.ApiClient;
import com.prilalio.snowleopard.api.GlobalNetErrorHandler;
import com.prilalio.snowleopard.api.RequestUtils;
import com.prilalio.snowleopard.api.URLs;
import com.prilalio.snowleopard.bean.CarObject;
import com.prilalio.snowleopard.bean.CarStatus;
import com.prilalio.snowleopard.bean.User;
import com.prilalio.snowleopard.receiver.SMSCommandSendResultReceiver;
import com.prilalio.snowleopard.ui.widget.MGProgressDialog;
import com.prilalio.snowleopard.ui.widget.SimpleDialog;
import com.prilalio.snowleopard.ui.widget.SimpleDialogBuilder;
import com.prilalio.snowleopard.utils.DimenUtils;
import com.prilalio.snowleopard.utils.SettingsPref;
import com.prilalio.snowleopard.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedList;

/**
 * Implements onCarChangeListener so that switching cars re-requests the status through
 * onCarChanged.
 */
public class HandCtrlActivity extends BaseActivity implements BaseActivity.onCarChangeListener {

    /**
     * The same action string builds the PendingIntent in initSMSService and the IntentFilter for
     * the receiver. The two must match, or the send results are never delivered.
     */
    public final String SENT_SMS_ACTION = "SENT_SMS_ACTION1";

    private ImageView iv_handctrl_starteng;
    private ImageView iv_handctrl_lock_ic;
    private ImageView iv_handctrl_unlock_ic;
    private ImageView iv_handctrl_tailbox;
    private ImageView iv_handctrl_findcar;

    private RelativeLayout rl_start_time_pikcer;

    private TextView tv_cur_car_status;

    private SeekBar sb_seekbar;

    private SimpleDialog mNoCarAlertDialog;

    // 菊花
    private MGProgressDialog mProgressDialog;

    // 短信发送管理器
    private SmsManager mSmsManager;
    // 短信发送结果广播过滤器
    private IntentFilter mSMSResultFilter;
    // 短信发送结果广播接收器
    private SMSCommandSendResultReceiver mSMSReceiver;
    // 保存发送指令结果的PendingIntent
    private PendingIntent mSMSResultIntent;

    // 车辆在线与所选车辆等同
    private boolean mIsCarOnline = true;

    private SimpleDialog mSimpleDialogCall;
    /**
     * Delay in minutes for the start-engine command. The seek bar only ever sets 10, 20 or 30. The
     * default of 10 matches the bar resting at 0.
     */
    private int mStartEngAftar = 10;
    // 网络指令的值
    private String mNetCmdVal;
    private String mHandCtrlRecordsURL;
    // 短信指令相关
    private String mSMSContent;
    /**
     * FIFO queue: sendSMS appends to the tail and each send result polls the head. Entries
     * therefore pair with results in send order.
     */
    private final LinkedList<String> mPendingSMSContents = new LinkedList<String>();   // 已发出、等待结果的短信指令
    private String mSMSDialogPrompt;
    private TextView mSMSAlertTextView;
    private SimpleDialog mSMSAlertDialog;
    private SimpleDialog mCmdChannelSelDialog;
    private TextView mCMDChannelSelAlertDescTextView;
    private SettingsPref mSettingsPref;

    private View mRootView;
    private PopupWindow mStartTimeDialog;


    /**
     * These three timestamps are used only to log latency in handleHandCtrlCmd.
     */
    private long mResponseTime;
    private long mClickTime;
    private long mSendReqTime;

    // 是否播放手机指令提示音
    private boolean isHandCtrlSoundLastSaved;

    /**
     * Built with a maximum of one stream, so at most one effect plays at a time.
     */
    private SoundPool mSoundPool;
    private int mStartEngSoundEffect;
    private int mLockEffect;
    private int mUnlockEffect;
    private int mTrunkEffect;
    private int mLocateCar;
    /**
     * Sound ID picked by getCMDVal for the latest command. It is played only after the network
     * send succeeds.
     */
    private int mSoundEffect;

    @Override
    public void setContentView() {
        // Inflated with no parent and kept in mRootView because showAtLocation in onClick needs a
        // view to anchor the popup.
        mRootView = mInflater.inflate(R.layout.activity_handctrl, null);
        setContentView(mRootView);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mProgressDialog = new MGProgressDialog(mContext);
        // Not cancelable, so the user cannot dismiss the spinner while a request is in flight.
        // Responses, timers and the global error handler dismiss it instead.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);

        // Registers the SMS result receiver here, so it exists before any SMS can be sent.
        // onDestroy unregisters it.
        initSMSService();

        // Builds the records page URL once, as HANDCTRL_RECORDS plus userid, token and appkey
        // query parameters. mCurUser must already be set here because it is dereferenced without a
        // check.
        StringBuilder handCtrlRecordsURLSB = new StringBuilder(URLs.HANDCTRL_RECORDS);
        handCtrlRecordsURLSB.append("?").append("userid=").append(mCurUser.getUserId())
                .append("&").append("token=").append(mCurUser.getAuthToken())
                .append("&").append("appkey=").append(RequestUtils.getAppKey(mContext));
        mHandCtrlRecordsURL = handCtrlRecordsURLSB.toString();


        setOnCarChangedListenr(this);

        mSettingsPref = SettingsPref.getInstance();

        //初始化声音库
        mSoundPool = new SoundPool(1, AudioManager.STREAM_RING, 5);
        mStartEngSoundEffect = mSoundPool.load(mContext, R.raw.voice_starteng, 1);
        mLockEffect = mSoundPool.load(mContext, R.raw.voice_lock, 1);
        mUnlockEffect = mSoundPool.load(mContext, R.raw.voice_unlock, 1);
        mTrunkEffect = mSoundPool.load(mContext, R.raw.voice_trunk, 1);
        mLocateCar = mSoundPool.load(mContext, R.raw.voice_locate_car, 1);

        // A restored value wins over the preference, so recreating the activity keeps the flag
        // read when it was first created.
        if (savedInstanceState != null) {
            isHandCtrlSoundLastSaved = savedInstanceState.getBoolean("isHandCtrlSoundLastSaved", false);
        } else {
            isHandCtrlSoundLastSaved = mSettingsPref.isHandCtrlSound();
        }

        // When the network drops, the status text shows a placeholder. When it returns, handleData
        // fetches the status again.
        setConnectionListener(new ConnectionListener() {

            @Override
            public void onNetworkUnavailableCallback() {
                if (tv_cur_car_status != null)
                    tv_cur_car_status.setText(R.string.txt_holder);
            }

            @Override
            public void onNetworkAvailableCallback() {
                handleData();
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Saves the sound flag so initData can restore it after the activity is recreated.
        outState.putBoolean("isHandCtrlSoundLastSaved", isHandCtrlSoundLastSaved);

        super.onSaveInstanceState(outState);
    }


    private void initSMSService() {
        mSmsManager = SmsManager.getDefault();
        // The same PendingIntent, with request code 0, is reused for every message. Results
        // therefore carry no message identity, which is why mPendingSMSContents pairs them by
        // order.
        mSMSResultIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(SENT_SMS_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);

        // 通过编码注册广播接收
        mSMSReceiver = new SMSCommandSendResultReceiver() {

            @Override
            public void onSuccess() {
                showInfoMsg(R.string.alert_cmd_send_success);
                // poll returns null on an empty queue, and the isEmpty check then skips the
                // upload. Type 2 is logged as SMS in uploadCMDRecord.
                String smsContent = mPendingSMSContents.poll();
                if (!StringUtils.isEmpty(smsContent)) {
                    uploadCMDRecord(smsContent, 2);
                }
            }

            @Override
            public void onFailed() {
                // On failure the head entry is still removed, so later results stay aligned with
                // their messages.
                mPendingSMSContents.poll();
                showAlertMsg(R.string.alert_cmd_send_failed);

            }
        };
        mSMSResultFilter = new IntentFilter(SENT_SMS_ACTION);

        //注册广播接收者
        registerReceiver(mSMSReceiver, mSMSResultFilter);

    }

    /**
     * Records a command sent outside the network path (type 1 is logged as voice, 2 as SMS).
     * Returns early when there is no user or car. It passes a null start listener, so no spinner
     * is shown. Success only writes a log line, and network errors go to the global handler.
     */
    private void uploadCMDRecord(final String cmdVal, final int cmdType) {
        if (mCurUser == null || mCurCarObj == null)
            return;

        ApiClient.sendNetCMD(mCurUser.getUserId(), mCurCarObj.getId(), cmdVal, cmdType, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.has("error") && response.getInt("error") == 0) {
                        Log.d("指令上传", "指令方式:  " + (cmdType == 2 ? "短信" : cmdType == 1 ? "语音" : "") + "， 指令内容: " + cmdVal + ", 日志已上传");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
    }

    @Override
    public void initViews() {
        // Sets up the action bar with the title, back and records buttons and the bar backgrounds.
        // The title is then replaced by the car's brand and name when a car is selected.
        super.setupActionBar(R.string.title_my_car, 4,
                R.drawable.ic_actionbar_back, R.drawable.ic_actionbar_record,
                R.drawable.ic_handctrl_actionbar_bg,
                R.drawable.shape_car_box);

        if (mCurCarObj != null)
            setTitle(mCurCarObj.getVehbrand() + " " + mCurCarObj.getVehname());

        View alertView = mInflater.inflate(R.layout.layout_alert_dialog_view, null);
        ((TextView) alertView).setText(R.string.alert_you_hava_no_cars);
        // Shown whenever a command needs a car and none is selected. The positive button opens
        // AddCarGuideActivity.
        mNoCarAlertDialog = new SimpleDialogBuilder(mContext).setContentView(alertView).setNegativeButton(R.string.dialog_btn_negative, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.dialog_btn_positive, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startActivity(new Intent(mContext, AddCarGuideActivity.class));
            }
        }).create();

        iv_handctrl_starteng = (ImageView) findViewById(R.id.iv_handctrl_starteng);
        iv_handctrl_lock_ic = (ImageView) findViewById(R.id.iv_handctrl_lock_ic);
        iv_handctrl_unlock_ic = (ImageView) findViewById(R.id.iv_handctrl_unlock_ic);
        iv_handctrl_findcar = (ImageView) findViewById(R.id.iv_handctrl_findcar);
        iv_handctrl_tailbox = (ImageView) findViewById(R.id.iv_handctrl_tailbox);
        rl_start_time_pikcer = (RelativeLayout) findViewById(R.id.rl_start_time_pikcer);

        View view = mInflater.inflate(R.layout.dialog_view_start_time, null);
        sb_seekbar = (SeekBar) view.findViewById(R.id.seekBar1);
        // The bar lives in the start-time popup and snaps to three stops. Progress 0–4 goes to 0
        // (10 min), 5–14 goes to 9 (20 min), and 15 or more goes to 19 (30 min). Example: dragging
        // to 12 sets progress 9 and mStartEngAftar 20. The nested setProgress call fires this
        // listener again, but 9 falls in the same branch, so it settles.
        sb_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress >= 0 && progress <= 4) {
                    sb_seekbar.setProgress(0);
                    mStartEngAftar = 10;
                } else if (progress >= 5 && progress <= 14) {
                    sb_seekbar.setProgress(9);
                    mStartEngAftar = 20;
                } else if (progress >= 14) {
                    sb_seekbar.setProgress(19);
                    mStartEngAftar = 30;
                }
            }
        });

        // Tapping the popup's title area closes it, which runs the dismiss listener below.
        view.findViewById(R.id.rl_dialog_title_wrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mStartTimeDialog != null && mStartTimeDialog.isShowing())
                    mStartTimeDialog.dismiss();
            }
        });

        // The popup is focusable and touchable outside, and has a background drawable. Together
        // these let a touch outside it or the back key dismiss it.
        mStartTimeDialog = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // 设置弹出窗体可点击
        mStartTimeDialog.setFocusable(true);
        mStartTimeDialog.setOutsideTouchable(true);
        mStartTimeDialog.setBackgroundDrawable(new BitmapDrawable());
        mStartTimeDialog.setAnimationStyle(R.style.mytime);

        // Brings back the picker row that onClick hides while the popup is open.
        mStartTimeDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rl_start_time_pikcer.setVisibility(View.VISIBLE);
            }
        });

        tv_cur_car_status = (TextView) findViewById(R.id.tv_cur_car_status);
        // One TextView serves as the SMS confirmation text, and the channel dialog replaces it
        // with mSMSDialogPrompt before each show.
        mSMSAlertTextView = (TextView) mInflater.inflate(R.layout.layout_alert_dialog_view, null);
        mSMSAlertTextView.setText(getText(R.string.prompt));
        // 短信指令发送前的提示框
        mSMSAlertDialog = new SimpleDialogBuilder(mContext).setContentView(mSMSAlertTextView).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Sends mSMSContent, already chosen by the channel dialog's SMS option, to the
                // car's SIM number. With no number, only a toast is shown.
                if (!StringUtils.isEmpty(mCurCarObj.getSim()))
                    sendSMS(mCurCarObj.getSim(), mSMSContent);
                else
                    mToast.toastMsg(R.string.alert_no_sim_num);

                dialog.dismiss();
            }
        }).create();

        // Channel dialog, shown when the network is unavailable or the car is offline. Voice opens
        // the call dialog, retry replays the last button, and SMS picks the text for mCMDId and
        // then asks for confirmation.
        View _view = mInflater.inflate(R.layout.dialog_layout_cmd_channel_select, null);
        mCMDChannelSelAlertDescTextView = (TextView) _view.findViewById(R.id.tv_alart_desc);
        _view.findViewById(R.id.tv_cmd_channel_speech).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCmdChannelSelDialog.dismiss();
                mSimpleDialogCall.show();
            }
        });

        _view.findViewById(R.id.tv_cmd_retry).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCmdChannelSelDialog.dismiss();
                cmdRetry(mCMDId);
            }
        });

        _view.findViewById(R.id.tv_cmd_channel_sms).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCmdChannelSelDialog.dismiss();
                // mCMDId was set by handleHandCtrlCmd before this dialog could appear. An unknown
                // id leaves the previous content and prompt in place.
                switch (mCMDId) {
                    case R.id.iv_handctrl_starteng:
                        // The start-engine text depends on the delay picked on the seek bar, in
                        // the same way as in getCMDVal.
                        if (mStartEngAftar == 10)
                            mSMSContent = getText(R.string.cmd_val_start_eng_after_10min).toString();
                        else if (mStartEngAftar == 20)
                            mSMSContent = getText(R.string.cmd_val_start_eng_after_20min).toString();
                        else if (mStartEngAftar == 30)
                            mSMSContent = getText(R.string.cmd_val_start_eng_after_30min).toString();
                        mSMSDialogPrompt = getText(R.string.dialog_prompt_handctrl_cmd_remote_start_eng).toString();
                        break;
                    case R.id.iv_handctrl_unlock_ic:
                        mSMSContent = getText(R.string.cmd_val_unlock).toString();
                        mSMSDialogPrompt = getText(R.string.dialog_prompt_handctrl_cmd_unlock).toString();
                        break;
                    case R.id.iv_handctrl_lock_ic:
                        mSMSContent = getText(R.string.cmd_val_lock_down).toString();
                        mSMSDialogPrompt = getText(R.string.dialog_prompt_handctrl_cmd_lock_down).toString();
                        break;
                    case R.id.iv_handctrl_tailbox:
                        mSMSContent = getText(R.string.cmd_val_open_tailbox).toString();
                        mSMSDialogPrompt = getText(R.string.dialog_prompt_handctrl_cmd_open_tailbox).toString();
                        break;
                    case R.id.iv_handctrl_findcar:
                        mSMSContent = getText(R.string.cmd_val_onekey_to_track_target_car).toString();
                        mSMSDialogPrompt = getText(R.string.dialog_prompt_handctrl_cmd_track_tartget_car).toString();
                        break;
                    default:
                        break;

                }

                mSMSAlertTextView.setText(mSMSDialogPrompt);
                mSMSAlertDialog.show();
            }
        });

        mCmdChannelSelDialog = new SimpleDialogBuilder(mContext).setContentView(_view).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();

        alertView = mInflater.inflate(R.layout.layout_alert_dialog_view, null);
        ((TextView) alertView).setText(getText(R.string.alert_speech_channel_to_ctrl_car));
        // Call dialog. Its positive button dials the car's SIM with ACTION_CALL, which needs the
        // call permission, and then records the fixed value "0#" as a type 1 (voice) command.
        mSimpleDialogCall = new SimpleDialogBuilder(mContext).setContentView(alertView).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.call_immediately, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (StringUtils.isEmpty(mCurCarObj.getSim()))
                    mToast.toastMsg(R.string.alert_no_sim_num);
                else {
                    if (mCurCarObj != null) {
                        startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + mCurCarObj.getSim())));
                        uploadCMDRecord("0#", 1);
                    } else
                        mToast.toastMsg(R.string.alert_no_sim_num);
                    dialog.dismiss();
                }
            }
        }).create();
    }

    /**
     * Replays onClick with the view whose id is mCMDId, so the retry goes through the same checks;
     * for the tail box this includes its confirmation dialog.
     */
    protected void cmdRetry(int cmdId) {

        onClick(findViewById(mCMDId));
    }

    /**
     * Passes mSMSResultIntent as the sent intent and no delivery intent, so only send results
     * reach the receiver. The content is queued after the send call.
     */
    private void sendSMS(String targetTelNum, String smsContent) {
        if (StringUtils.isEmpty(targetTelNum)) {
            mToast.toastMsg(R.string.alert_sms_cmd_send_failed_no_target_tel_num);
            return;
        }
        mSmsManager.sendTextMessage(targetTelNum, null, smsContent, mSMSResultIntent, null);
        mPendingSMSContents.add(smsContent);
    }

    @Override
    public void handleData() {
        // Both entry points refresh the status of the car currently held in mCurCarObj.
        reqCarStatus(mCurCarObj, mCurUser);
    }

    @Override
    public void onCarChanged(CarObject curCarObj) {
        reqCarStatus(mCurCarObj, mCurUser);
    }

    /**
     * With no car selected, shows the no-car dialog instead. The start callback shows the spinner.
     * A reply with error 0 is parsed into CarStatus and drives updateCarStatusUI; any other reply
     * only closes the spinner.
     */
    private void reqCarStatus(CarObject carObject, User user) {
        if (mCurCarObj == null) {
            mNoCarAlertDialog.show();
            return;
        }

        ApiClient.getCarStatus(user.getUserId(), carObject.getId(), new ApiClient.onReqStartListener() {

            @Override
            public void onReqStart() {
                mProgressDialog.setMessage(R.string.cur_car_status_loading);
                mProgressDialog.show();
            }
        }, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();

                Log.d("response", response.toString());

                try {
                    if (response.has("error") && response.getInt("error") == 0) {
                        // Parses the "result" object with fastjson into a CarStatus bean.
                        CarStatus carStatus = JSON.parseObject(response.getJSONObject("result").toString(), CarStatus.class);
                        updateCarStatusUI(carStatus);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
    }

    /**
     * 更新车辆在线状态
     *
     * @param carStatus
     */
    protected void updateCarStatusUI(CarStatus carStatus) {

        // transtype 1 means online and 0 means offline. Any other value leaves strResId at 0, so
        // the text, the color and mIsCarOnline keep their earlier values.
        int strResId = 0;
        int clrResId = 0;

        if (carStatus.getTranstype() == 1) {
            strResId = R.string.cur_car_status_online;
            clrResId = R.color.car_status_txt_clr_online;
            mIsCarOnline = true;
        } else if (carStatus.getTranstype() == 0) {
            strResId = R.string.cur_car_status_offline;
            clrResId = R.color.car_status_txt_clr_offline;
            mIsCarOnline = false;
        }

        if (strResId != 0) {
            tv_cur_car_status.setText(strResId);
            tv_cur_car_status.setTextColor(getResources().getColor(clrResId));
        }

        // These checks read the cached mCurCarObj, not the fresh CarStatus. A nonzero operatstate
        // shows the recharge notice; otherwise it is cleared and isDeviceOverdue is reset.
        if (mCurCarObj.getOperatstate() != 0) {
            showReChargeMsg();
        } else {
            cancelRechargeMsg();
            isDeviceOverdue = false;
        }

        // A canstate of 4 shows the lock-up notice; any other value clears it and resets
        // isDeviceLockUp.
        if (mCurCarObj.getCanstate() == 4) {
            showLockUpMsg();
        } else {
            cancelDeviceLockUpMsg();
            isDeviceLockUp = false;
        }
    }

    /**
     * Click dispatcher for this screen's buttons. Every car-specific action first checks for a
     * selected car and shows the no-car dialog when there is none.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            // 启动后
            case R.id.rl_start_time_pikcer:
                // Show the popup 134dp below the top of the root view. The row is hidden 500 ms
                // later if the popup is still open, and onDismiss shows it again.
                mStartTimeDialog.showAtLocation(mRootView, Gravity.TOP, 0, DimenUtils.dip2px(mContext, 134));
                rl_start_time_pikcer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mStartTimeDialog.isShowing())
                            rl_start_time_pikcer.setVisibility(View.GONE);
                    }
                }, 500);
                break;

            case R.id.iv_handctrl_starteng:
            case R.id.iv_handctrl_unlock_ic:
            case R.id.iv_handctrl_lock_ic:
            case R.id.iv_handctrl_findcar:
                // Whether car object selected?
                if (mCurCarObj == null) {
                    mNoCarAlertDialog.show();
                    return;
                }

                // The click time is logged so handleHandCtrlCmd can report the delay from click to
                // send.
                mClickTime = System.currentTimeMillis();
                Log.d("mClickTime:", mClickTime + " ms");

                handleHandCtrlCmd(v.getId());

            break;
            case R.id.iv_handctrl_tailbox:
                if (mCurCarObj == null) {
                    mNoCarAlertDialog.show();
                    return;
                }

                // The tail box needs an extra confirmation. v is final so the dialog callback can
                // pass its id on to handleHandCtrlCmd.
                new SimpleDialogBuilder(mContext).setTitle(R.string.prompt).setMessage(R.string.open_tailbox_alert).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        mClickTime = System.currentTimeMillis();
                        Log.d("mClickTime:", mClickTime + " ms");

                        handleHandCtrlCmd(v.getId());
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();

                break;
            case R.id.iv_handctrl_speech_remote_ctrl_dial:
                if (mCurCarObj == null) {
                    mNoCarAlertDialog.show();
                    return;
                }

                mSimpleDialogCall.show();

                break;
            case R.id.iv_handctrl_other_cmd:
                if (mCurCarObj == null) {
                    mNoCarAlertDialog.show();
                    return;
                }

                // Passes the last known online state to the other-commands screen.
                Intent intent = new Intent(mContext, HandCtrlOtherCmdActivity.class);
                intent.putExtra("isCarOnline", mIsCarOnline);
                startActivity(intent);

                break;
            case R.id.iv_ab_left_btn:
                finish();
                break;
            case R.id.tv_ab_title:
                // Opens the car picker from the action bar title.
                getCarObjListDialog().show();
                break;
            case R.id.iv_ab_right_btn:
                if (mCurCarObj == null) {
                    mNoCarAlertDialog.show();
                    return;
                }

                // Opens the records page in WebActivity with the URL built in initData and a
                // fromFlag of 2.
                intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("title", getString(R.string.title_smart_handctrl_records));

                intent.putExtra("url", mHandCtrlRecordsURL);
                intent.putExtra("fromFlag", 2);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * 通过网络发送指令给汽车
     */
    private void handleHandCtrlCmd(final int cmdId) {
        // mCMDId is stored first so the channel dialog and retry know which button started this.
        // getCMDVal runs before branching, so mSoundEffect and mNetCmdVal are ready on every path.
        mCMDId = cmdId;
        getCMDVal(cmdId);
        // The network is used only when there is a connection and the car is online. mIsCarOnline
        // starts as true, so before the first status reply commands go over the network.
        if (mConnectivityReceiver.hasConnection()) { // 网络正常

            if (mIsCarOnline) {// 车辆在线

                if (mCurUser != null && mCurCarObj != null) {
                    mSendReqTime = System.currentTimeMillis();
                    Log.d("mSendReqTime:", mSendReqTime + " ms");

                    ApiClient.sendNetCMD(mCurUser.getUserId(), mCurCarObj.getId(), mNetCmdVal, 0, new ApiClient.onReqStartListener() {
                        @Override
                        public void onReqStart() {
                            // setMessage returns the dialog, so the show call chains onto it.
                            mProgressDialog.setMessage("").show();
                        }
                    }, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // On error 0, shows the success text, closes the spinner 500 ms
                                // later, and plays the command's sound if the sound flag is set.
                                if (response.has("error") && response.getInt("error") == 0) {
                                    mProgressDialog.setMessage(R.string.alert_cmd_send_success);
                                    if (!mProgressDialog.isShowing())
                                        mProgressDialog.show();

                                    new Handler().postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            mProgressDialog.dismiss();
                                        }
                                    }, 500);

                                    mResponseTime = System.currentTimeMillis();
                                    Log.d("mResponseTime:", mResponseTime + " ms");
                                    // Example: a click at 1000 ms, a send at 1020 ms and a
                                    // response at 1300 ms log 280 ms and 20 ms.
                                    Log.d("mResponseTime - mSendReqTime: ", (mResponseTime - mSendReqTime) + " ms");
                                    Log.d("mSendReqTime - mClickTime: ", (mSendReqTime - mClickTime) + " ms");

                                    if (isHandCtrlSoundLastSaved) {

                                        playSoundEffect(mSoundEffect);
                                    }
                                } else {
                                    mProgressDialog.dismiss();
                                    showInfoMsg(R.string.alert_cmd_send_failed);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mProgressDialog.dismiss();
                                showInfoMsg(R.string.alert_cmd_send_failed);
                            }
                        }
                    }, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
                }
            } else { // 车辆没在线
                mCMDChannelSelAlertDescTextView.setText(R.string.alert_select_cmd_channel_alert);
                mCmdChannelSelDialog.show();
            }
        } else {// 网络不可用
            mCMDChannelSelAlertDescTextView.setText(R.string.alert_select_cmd_channel_alert);
            mCmdChannelSelDialog.show();
        }
    }

    /**
     * Stays -1 until a command button has gone through handleHandCtrlCmd.
     */
    private int mCMDId = -1;

    /**
     * Maps a button id to its network value and sound effect. For start-engine the value depends
     * on mStartEngAftar. An id not listed leaves both fields unchanged.
     */
    private void getCMDVal(int cmdId) {
        switch (cmdId) {
            case R.id.iv_handctrl_starteng:
                mSoundEffect = mStartEngSoundEffect;
                if (mStartEngAftar == 10)
                    mNetCmdVal = getText(R.string.cmd_val_start_eng_after_10min).toString();
                else if (mStartEngAftar == 20)
                    mNetCmdVal = getText(R.string.cmd_val_start_eng_after_20min).toString();
                else if (mStartEngAftar == 30)
                    mNetCmdVal = getText(R.string.cmd_val_start_eng_after_30min).toString();
                break;
            case R.id.iv_handctrl_unlock_ic:
                mSoundEffect = mUnlockEffect;
                mNetCmdVal = getText(R.string.cmd_val_unlock).toString();
                break;
            case R.id.iv_handctrl_lock_ic:
                mSoundEffect = mLockEffect;
                mNetCmdVal = getText(R.string.cmd_val_lock_down).toString();
                break;
            case R.id.iv_handctrl_tailbox:
                mNetCmdVal = getText(R.string.cmd_val_open_tailbox).toString();
                mSoundEffect = mTrunkEffect;
                break;
            case R.id.iv_handctrl_findcar:
                mNetCmdVal = getText(R.string.cmd_val_onekey_to_track_target_car).toString();
                mSoundEffect = mLocateCar;
                break;
        }
    }

    private void setBtnEnable(boolean enable) {
        iv_handctrl_starteng.setEnabled(enable);
        iv_handctrl_unlock_ic.setEnabled(enable);
        iv_handctrl_lock_ic.setEnabled(enable);
        iv_handctrl_tailbox.setEnabled(enable);
        iv_handctrl_findcar.setEnabled(enable);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in initSMSService. Releasing the pool frees the
        // loaded sounds; it cannot be used after this.
        super.onDestroy();

        // 解除注广播注册
        unregisterReceiver(mSMSReceiver);

        mSoundPool.release();
    }

    private void playSoundEffect(int mSoundEffect) {
        // Full left and right volume, priority 1, no loop (0), and normal rate (1f).
        mSoundPool.play(mSoundEffect, 1, 1, 1, 0, 1f);
    }

}
