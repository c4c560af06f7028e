/*
 * Shows the selected car's live condition: online state, doors, engine, windows, trunk, lights,
 * battery, lock, idle, mileage and three remaining-day counters. Every refresh either shows the
 * no-car dialog or sends two requests at once: a status query whose reply sets the online label,
 * and an upload command. Once that command succeeds, a condition query is sent 3 seconds later,
 * and its reply reaches the activity's own onResponse, which only accepts it while mReqCode is
 * REQ.REQ_CAR_CONDITION. A handled condition reply repaints the views and then asks for the
 * remaining days, which fill mRemindersInfo for the three service screens.
 */
package com.prilalio.snowleopard.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.ApiClient;
import com.prilalio.snowleopard.api.GlobalNetErrorHandler;
import com.prilalio.snowleopard.bean.CarCondition;
import com.prilalio.snowleopard.bean.CarObject;
import com.prilalio.snowleopard.bean.CarStatus;
import com.prilalio.snowleopard.bean.RemindersInfo;
import com.prilalio.snowleopard.bean.User;
import com.prilalio.snowleopard.ui.widget.MGProgressDialog;
import com.prilalio.snowleopard.ui.widget.SimpleDialog;
import com.prilalio.snowleopard.ui.widget.SimpleDialogBuilder;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered in initData as the default request-start and response listener for ApiClient, and as
 * the car-change listener of the base activity, so default replies and car switches both come back
 * here.
 */
public class CarConditionActivity extends BaseActivity implements ApiClient.onReqStartListener, Response.Listener<JSONObject>, BaseActivity.onCarChangeListener {
    
    private int mFlag = -1;
    
    /**
     * Online/offline label, reset to the placeholder string when the network drops and set again
     * from the status reply's transtype.
     */
    private TextView tv_cur_car_status;
    
    private TextView tv_car_eng_status;
    
    private TextView tv_car_window_status;
    
    private TextView tv_car_battery_status;
    
    private TextView tv_car_lock_status;
    
    private TextView tv_car_idle_status;
    
    /**
     * Filled from the condition reply's mileage through the carcondtion_mileage_status format
     * string.
     */
    private TextView tv_mileage;
    
    /**
     * Also used as the Handler owner for the delayed condition query, so that query runs on the
     * main thread.
     */
    private ImageView iv_refresh;
    
    /**
     * The three remaining-day fields show the raw numbers from RemindersInfo and turn to the alert
     * colour when a value is zero or below.
     */
    private TextView tv_maintainus_remain_days;
    
    private TextView tv_insurrance_remain_days;
    
    private TextView tv_year_inspect_remain_days;
    
    private DatePicker mDatePicker;
    
    /**
     * The four door images switch between open and closed drawables; only a value of 1 counts as
     * open.
     */
    private ImageView iv_car_door_lf_status;
    
    private ImageView iv_car_door_rf_status;
    
    private ImageView iv_car_door_lb_status;
    
    private ImageView iv_car_door_rb_status;
    
    /**
     * Visible only when the condition reply reports trunk as 1.
     */
    private ImageView iv_car_tail_box_open;
    
    /**
     * Visible only when the condition reply reports light as 1.
     */
    private ImageView iv_car_light_open;
    
    /**
     * Last parsed status reply; only its transtype is read, to set the online label.
     */
    private CarStatus mCarStatus;
    
    /**
     * Last parsed remaining-days reply, passed as the "remindersInfo" extra to the maintenance,
     * insurance and inspection screens; null until the first handled reply.
     */
    private RemindersInfo mRemindersInfo;
    
    /**
     * Shown at the start of reqCarStatus and handed to the global error handler; closed by
     * onResponse or by a failed upload command.
     */
    private MGProgressDialog mProgressDialog;
    
    private SimpleDialog mSimpleDialog;
    
    /**
     * Shown instead of any request or navigation whenever no current car is set, offering to open
     * the add-car guide.
     */
    private SimpleDialog mNoCarAlertDialog;
    
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_carcondition_query);
    }
    
    @Override
    public void initData(Bundle savedInstanceState) {
        mProgressDialog = new MGProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while a refresh is still running.
        mProgressDialog.setCancelable(false);
        // Makes this activity the default start and response listener, which is how the condition
        // query sent later without its own listeners comes back to onResponse.
        ApiClient.setListeners(this, this, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
        
        // Paired with the unregister in onDestroy; a posted RemindersInfo event triggers a full
        // refresh through onEventMainThread.
        EventBus.getDefault().register(this);
        
        // A switch to another car reloads everything for the newly selected car.
        setOnCarChangedListenr(this);
        
        setConnectionListener(new ConnectionListener() {
            
            @Override
            public void onNetworkUnavailableCallback() {
                // Checked for null because the field is only assigned in initViews.
                if (tv_cur_car_status != null) {
                    tv_cur_car_status.setText(R.string.txt_holder);
                }
            }
            
            @Override
            public void onNetworkAvailableCallback() {
                // Reconnecting reloads the status and condition for the current car.
                handleData();
            }
        });
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
    }
    
    @Override
    public void initViews() {
        // The action bar title set here is replaced below once a current car exists.
        super.setupActionBar(R.string.title_my_car, 4, R.drawable.ic_actionbar_back, -1,
                R.drawable.ic_carcondtion_actionbar_bg, R.drawable.shape_car_box);
        
        if (mCurCarObj != null) {
            // The title joins brand and name with one space; brand "A" and name "B" give "A B".
            setTitle(new StringBuilder().append(mCurCarObj.getVehbrand()).append(" ").append(mCurCarObj.getVehname())
                    .toString());
        }
        
        tv_cur_car_status = (TextView) findViewById(R.id.tv_cur_car_status);
        tv_car_eng_status = (TextView) findViewById(R.id.tv_car_eng_status);
        tv_car_window_status = (TextView) findViewById(R.id.tv_car_window_status);
        tv_car_battery_status = (TextView) findViewById(R.id.tv_car_battery_status);
        tv_car_lock_status = (TextView) findViewById(R.id.tv_car_lock_status);
        tv_car_idle_status = (TextView) findViewById(R.id.tv_car_idle_status);
        tv_mileage = (TextView) findViewById(R.id.tv_mileage);
        iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
        
        tv_maintainus_remain_days = (TextView) findViewById(R.id.tv_maintainus_remain_days);
        tv_insurrance_remain_days = (TextView) findViewById(R.id.tv_insurrance_remain_days);
        tv_year_inspect_remain_days = (TextView) findViewById(R.id.tv_year_inspect_remain_days);
        
        iv_car_door_lf_status = (ImageView) findViewById(R.id.iv_car_door_lf_status);
        iv_car_door_rf_status = (ImageView) findViewById(R.id.iv_car_door_rf_status);
        iv_car_door_lb_status = (ImageView) findViewById(R.id.iv_car_door_lb_status);
        iv_car_door_rb_status = (ImageView) findViewById(R.id.iv_car_door_rb_status);
        iv_car_tail_box_open = (ImageView) findViewById(R.id.iv_car_tail_box_open);
        iv_car_light_open = (ImageView) findViewById(R.id.iv_car_light_open);
        
        View datePickerView = mInflater.inflate(R.layout.layout_dialog_date_picker, null);
        mDatePicker = (DatePicker) datePickerView.findViewById(R.id.datePicker);
        // The picker starts at today's date from three separate Calendar reads, with the month
        // zero-based as Calendar returns it, and no change listener.
        mDatePicker.init(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH), null);
        
        mSimpleDialog = new SimpleDialogBuilder(mContext).setContentView(datePickerView).setTitle(R.string.prompt)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDatePicker.getYear();
                        mDatePicker.getMonth();
                        mDatePicker.getDayOfMonth();
                        
                        if (mFlag == 1 || mFlag == 2) {
                            
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        
        // Inflated on its own without a parent and cast straight to TextView, so the layout's root
        // is expected to be a TextView.
        TextView alertView = (TextView) mInflater.inflate(R.layout.layout_alert_dialog_view, null);
        alertView.setText(R.string.alert_you_hava_no_cars);
        mNoCarAlertDialog = new SimpleDialogBuilder(mContext).setContentView(alertView)
                .setNegativeButton(R.string.dialog_btn_negative, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.dialog_btn_positive, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the add-car guide starts, so it is not
                        // still showing when the user returns.
                        dialog.dismiss();
                        startActivity(new Intent(mContext, AddCarGuideActivity.class));
                    }
                }).create();
    }
    
    @Override
    public void handleData() {
        refreshCarCondtion();
    }
    
    @Override
    public void onCarChanged(CarObject curCarObj) {
        refreshCarCondtion();
    }
    
    /**
     * EventBus delivers RemindersInfo events here on the main thread; the payload is not used, and
     * a full refresh fetches fresh remaining days as well.
     */
    public void onEventMainThread(RemindersInfo remindersInfo) {
        refreshCarCondtion();
    }
    
    /**
     * The status query and the upload command run in parallel; the condition query only follows a
     * successful upload command.
     */
    private void refreshCarCondtion() {
        if (mCurCarObj == null) { // 没有车,提示添加
            mNoCarAlertDialog.show();
        } else {
            reqCarStatus(mCurCarObj, mCurUser);
            syncCarStatus();
        }
    }
    
    /**
     * Shows the progress dialog for the whole refresh. Its error handler gets no progress dialog,
     * unlike the other requests here.
     */
    private void reqCarStatus(CarObject carObject, User user) {
        if (carObject != null) {
            mProgressDialog.setMessage(R.string.load_data_waiting).show();
            // The start listener passed here is empty, so the default onReqStart is not used for
            // this request.
            ApiClient.getCarStatus(user.getUserId(), carObject.getId(), new ApiClient.onReqStartListener() {
                
                @Override
                public void onReqStart() {
                    
                }
            }, new Response.Listener<JSONObject>() {
                
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // A reply without "error", or with a non-zero code, is dropped silently
                        // and leaves the online label unchanged.
                        if (response.has("error") && response.getInt("error") == 0) {
                            // The org.json result object is turned back into text so that fastjson
                            // can map it onto CarStatus.
                            mCarStatus =
                                    JSON.parseObject(response.getJSONObject("result").toString(), CarStatus.class);
                            updateCarStatusUI(mCarStatus);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, GlobalNetErrorHandler.getInstance(mContext, mCurUser, null));
        }
    }
    
    /**
     * Asks the device to upload its latest state before the condition is read; the command value
     * comes from string resources.
     */
    private void syncCarStatus() {
        if (mCurCarObj != null) {
            String cmdVal = getString(R.string.cmd_val_other_status_upload);
            ApiClient.sendNetCMD(mCurUser.getUserId(), mCurCarObj.getId(), cmdVal, 0, null, new Response.Listener<JSONObject>() {
                
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Only error code 0 leads on to the delayed condition query, which is what
                        // finally closes the progress dialog in onResponse.
                        if (response.has("error") && response.getInt("error") == 0) {
                            // 要等3s，再去获取车况数据
                            getCarConditionData();
                        } else if (mProgressDialog.isShowing()) {
                            // With no condition query to follow, nothing else would close the
                            // dialog, so it is closed here.
                            mProgressDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that cannot be read is treated like a failure, so the dialog
                        // does not stay up.
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    }
                }
            }, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
        }
    }
    
    /**
     * Posts the condition query 3000 ms later on the refresh icon's handler. The runnable reads
     * mCurUser and mCurCarObj when it runs, so if the car is switched during the wait, the new car
     * is queried.
     */
    protected void getCarConditionData() {
        iv_refresh.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                // Marks the next default reply as the car condition one. onResponse only handles
                // REQ.REQ_CAR_CONDITION.
                mReqCode = REQ.REQ_CAR_CONDITION;
                ApiClient.getCarCondition(mCurUser.getUserId(), mCurCarObj.getId());
            }
        }, 3000);
    }
    
    /**
     * transtype 1 sets the online text and colour, 0 sets offline. Any other value leaves strResId
     * at 0, so the label keeps its previous text.
     */
    protected void updateCarStatusUI(CarStatus carStatus) {// 1在线，0离线
        int strResId = 0;
        int clrResId = 0;
        if (carStatus.getTranstype() == 1) {
            strResId = R.string.cur_car_status_online;
            clrResId = R.color.car_status_txt_clr_online;
        } else if (carStatus.getTranstype() == 0) {
            strResId = R.string.cur_car_status_offline;
            clrResId = R.color.car_status_txt_clr_offline;
        }
        if (strResId != 0) {
            tv_cur_car_status.setText(strResId);
            tv_cur_car_status.setTextColor(getResources().getColor(clrResId));
        }
    }
    
    @Override
    public void onReqStart() {
        
    }
    
    @Override
    public void onResponse(JSONObject response) {
        // Closed before the request code is checked, so every default reply ends the loading
        // state, including codes that are not handled.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        
        // Copies the shared request code once, so the switch uses the value current when the reply
        // arrived.
        int mReqCode = this.mReqCode;
        switch (mReqCode) {
            case REQ.REQ_CAR_CONDITION:
                Log.d("response", response.toString());
                try {
                    if (response.has("error") && response.getInt("error") == 0) {
                        CarCondition carStatus =
                                JSON.parseObject(response.getJSONObject("result").toString(), CarCondition.class);
                        updateCarStatus(carStatus);
                    } else {
                        // A failed reply toasts the server's "reason" when present and falls back
                        // to the bad-network text.
                        mToast.toastMsg(response.has("reason") ? response.getString("reason") : getText(R.string.bad_network));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
    
    /**
     * Each text field handles 0, 1 and -1, and -1 hides it. Any other value leaves its last text
     * and visibility unchanged. For doors, anything but 1, including -1, shows the closed image.
     */
    private void updateCarStatus(CarCondition carStatus) {
        // 前左车门
        if (carStatus.getDoor_lf() == 1) {// 开
            iv_car_door_lf_status.setImageResource(R.drawable.ic_car_door_lf); // 开
        } else {
            iv_car_door_lf_status.setImageResource(R.drawable.ic_car_door_lf_close);// 关
        }
        
        // 前右车门
        if (carStatus.getDoor_rf() == 1) {// 开
            iv_car_door_rf_status.setImageResource(R.drawable.ic_car_door_rf);
        } else {
            iv_car_door_rf_status.setImageResource(R.drawable.ic_car_door_rf_close);
        }
        
        // 后左车门
        if (carStatus.getDoor_lr() == 1) {// 开
            iv_car_door_lb_status.setImageResource(R.drawable.ic_car_door_lb);
        } else {
            iv_car_door_lb_status.setImageResource(R.drawable.ic_car_door_lb_close);
        }
        
        // 后右车门
        if (carStatus.getDoor_rr() == 1) {// 开
            iv_car_door_rb_status.setImageResource(R.drawable.ic_car_door_rb);
        } else {
            iv_car_door_rb_status.setImageResource(R.drawable.ic_car_door_rb_close);
        }
        
        // ACC 引擎状态 0 熄火、1 点火、-1 未知
        if (carStatus.getAcc() == 0) {
            tv_car_eng_status.setText(String.format(getText(R.string.carcondtion_eng_status).toString(), getText(R.string.ignition_off).toString()));// 已熄火
            tv_car_eng_status.setVisibility(View.VISIBLE);
        } else if (carStatus.getAcc() == 1) {
            tv_car_eng_status.setText(String.format(getText(R.string.carcondtion_eng_status).toString(), getText(R.string.ignition_on).toString()));// 已点火
            tv_car_eng_status.setVisibility(View.VISIBLE);
        } else if (carStatus.getAcc() == -1) {
            tv_car_eng_status.setVisibility(View.GONE);
        }
        
        // 车窗 0 关闭、1 打开、-1 未知
        if (carStatus.getWindow() == 0) {
            tv_car_window_status.setText(String.format(getText(R.string.carcondtion_window_status).toString(), getText(R.string.close).toString()));// 已关闭
            tv_car_window_status.setVisibility(View.VISIBLE);
        } else if (carStatus.getWindow() == 1) {
            tv_car_window_status.setText(String
                    .format(getText(R.string.carcondtion_window_status).toString(), getText(R.string.open).toString()));// "已开启"
            tv_car_window_status.setVisibility(View.VISIBLE);
        } else if (carStatus.getWindow() == -1) {
            tv_car_window_status.setVisibility(View.GONE);
        }
        
        // 车辆内部尾箱 0 未打开、1 打开、 -1 未知
        if (carStatus.getTrunk() == 0) {
            iv_car_tail_box_open.setVisibility(View.GONE);
        } else if (carStatus.getTrunk() == 1) {
            iv_car_tail_box_open.setVisibility(View.VISIBLE);
        } else if (carStatus.getTrunk() == -1) {
            iv_car_tail_box_open.setVisibility(View.GONE);
        }
        
        // 车灯 0 未点亮、1 点亮、-1 未知
        if (carStatus.getLight() == 0) {
            iv_car_light_open.setVisibility(View.GONE);
        } else if (carStatus.getLight() == 1) {
            iv_car_light_open.setVisibility(View.VISIBLE);
        } else if (carStatus.getLight() == -1) {
            iv_car_light_open.setVisibility(View.GONE);
        }
        
        // 车辆电池状态 0 车辆电池电量不足、1 车辆电池电量充足、 -1 未知
        if (carStatus.getBattery() == 0) {
            tv_car_battery_status.setText(String.format(getText(R.string.carcondtion_battery_status).toString(), getText(R.string.less_power).toString()));// 电量不足
            tv_car_battery_status.setVisibility(View.VISIBLE);
        } else if (carStatus.getBattery() == 1) {
            tv_car_battery_status.setText(String.format(getText(R.string.carcondtion_battery_status).toString(), getText(R.string.full_of_power).toString()));// 电量充足
            tv_car_battery_status.setVisibility(View.VISIBLE);
        } else if (carStatus.getBattery() == -1) {
            tv_car_battery_status.setVisibility(View.GONE);
        }
        
        // 车锁状态 0 落锁、1 开锁、-1 未知
        if (carStatus.getVehlock() == 0) {
            tv_car_lock_status.setText(String.format(getText(R.string.carcondtion_lock_status).toString(), getText(R.string.car_lock).toString()));// 已锁车
            tv_car_lock_status.setVisibility(View.VISIBLE);
        } else if (carStatus.getVehlock() == 1) {
            tv_car_lock_status.setText(String.format(getText(R.string.carcondtion_lock_status).toString(), getText(R.string.car_unlock).toString()));// 已开锁
            tv_car_lock_status.setVisibility(View.VISIBLE);
        } else if (carStatus.getVehlock() == -1) {
            tv_car_lock_status.setVisibility(View.GONE);
        }
        
        // 怠速状态 0 怠速正常、1 怠速超时 、-1 未知
        if (carStatus.getIdleflag() == 0) {
            tv_car_idle_status.setText(String.format(getText(R.string.carcondtion_idle_status).toString(), getText(R.string.idle_on_nor).toString()));// 正常
            tv_car_idle_status.setVisibility(View.VISIBLE);
        } else if (carStatus.getIdleflag() == 1) {
            tv_car_idle_status.setText(String.format(getText(R.string.carcondtion_idle_status).toString(), getText(R.string.idle_off).toString()));// 怠速超时
            tv_car_idle_status.setVisibility(View.VISIBLE);
        } else if (carStatus.getIdleflag() == -1) {
            tv_car_idle_status.setVisibility(View.GONE);
        }
        
        // The mileage is passed unchanged to the format string; the resource decides how it is
        // printed.
        tv_mileage.setText(String.format(getText(R.string.carcondtion_mileage_status).toString(), carStatus.getMileage()));
        
        // Remaining days are only fetched after a handled condition reply, so the counters refresh
        // in step with the condition.
        reqCarMaintenanceRemainDays();
        
        // Any non-zero operatstate shows the recharge message; zero hides it and clears
        // isDeviceOverdue.
        if (mCurCarObj.getOperatstate() != 0) {
            showReChargeMsg();
        } else {
            cancelRechargeMsg();
            isDeviceOverdue = false;
        }
        
        // A canstate equal to 4 shows the lock-up message; any other value hides it and clears
        // isDeviceLockUp.
        if (mCurCarObj.getCanstate() == 4) {
            showLockUpMsg();
        } else {
            cancelDeviceLockUpMsg();
            isDeviceLockUp = false;
        }
    }
    
    /**
     * Its reply is accepted only while mReqCode is still REQ.REQ_CAR_CONDITION, set by the condition
     * request that triggered this call.
     */
    private void reqCarMaintenanceRemainDays() {
        // No start listener is passed, so this request does not call onReqStart.
        ApiClient.getCarMaintenanceRemainDays(mCurUser.getUserId(), mCurCarObj.getId(), null, new Response.Listener<JSONObject>() {
            
            @Override
            public void onResponse(JSONObject response) {
                // Reads the shared code when the reply arrives, so a reply is dropped if another
                // request changed mReqCode in the meantime.
                int mReqCode = CarConditionActivity.this.mReqCode;
                try {
                    switch (mReqCode) {
                        case REQ.REQ_CAR_CONDITION:
                            if (response.has("error") && response.getInt("error") == 0) {
                                mRemindersInfo =
                                        JSON.parseObject(response.getJSONObject("result").toString(),
                                                RemindersInfo.class);
                                updateMaintenanceRemainDaysUI(mRemindersInfo);
                            } else {
                                // Uses the same reason-or-bad-network toast as the condition
                                // reply.
                                mToast.toastMsg(response.has("reason") ? response.getString("reason") : getText(R.string.bad_network));
                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
    }
    
    /**
     * For each counter, a value of 0 or less gets the alert colour and a positive value gets grey.
     * For example, an Xcby of 12 shows "12" in grey, and -3 shows "-3" in the alert colour.
     */
    private void updateMaintenanceRemainDaysUI(RemindersInfo remainDays) {
        // 保养剩余天数
        tv_maintainus_remain_days.setText(new StringBuilder().append(remainDays.getXcby()).toString());
        if (remainDays.getXcby() <= 0) {
            tv_maintainus_remain_days.setTextColor(getResources().getColor(R.color.alert));
        } else {
            tv_maintainus_remain_days.setTextColor(getResources().getColor(R.color.skin_main_txt_clr_grey));
        }
        
        // 保险剩余天数
        tv_insurrance_remain_days.setText(new StringBuilder().append(remainDays.getXcbx()).toString());
        if (remainDays.getXcbx() <= 0) {
            tv_insurrance_remain_days.setTextColor(getResources().getColor(R.color.alert));
        } else {
            tv_insurrance_remain_days.setTextColor(getResources().getColor(R.color.skin_main_txt_clr_grey));
        }
        
        // 年检剩余天数
        tv_year_inspect_remain_days.setText(new StringBuilder().append(remainDays.getXcnj()).toString());
        if (remainDays.getXcnj() <= 0) {
            tv_year_inspect_remain_days.setTextColor(getResources().getColor(R.color.alert));
        } else {
            tv_year_inspect_remain_days.setTextColor(getResources().getColor(R.color.skin_main_txt_clr_grey));
        }
    }
    
    @Override
    public void onClick(View v) {
        // A fresh Intent is built for each click, and only the branches that navigate fill it in.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_refresh:
                refreshCarCondtion();
                break;
            
            case R.id.rl_carservice_maintenance:// 车辆保养
                if (mCurCarObj == null) { // 没有车,提示添加
                    mNoCarAlertDialog.show();
                } else {
                    intent.setClass(mContext, MaintenanceActivity.class);
                    // mRemindersInfo is still null if no remaining-days reply has been handled
                    // yet, so the target screen may get a null extra.
                    intent.putExtra("remindersInfo", mRemindersInfo);
                    startActivity(intent);
                }
                break;
            
            case R.id.rl_carservice_insurrance: // 车辆保险
                if (mCurCarObj == null) { // 没有车,提示添加
                    mNoCarAlertDialog.show();
                } else {
                    intent.setClass(mContext, InsurenceActivity.class);
                    intent.putExtra("remindersInfo", mRemindersInfo);
                    startActivity(intent);
                }
                break;
            
            case R.id.rl_carservice_year_inspect: // 车辆年检
                if (mCurCarObj == null) { // 没有车,提示添加
                    mNoCarAlertDialog.show();
                } else {
                    intent.setClass(mContext, YearInspectActivity.class);
                    intent.putExtra("remindersInfo", mRemindersInfo);
                    startActivity(intent);
                }
                break;
            
            case R.id.iv_loc_service:
                if (mCurCarObj == null) { // 没有车,提示添加
                    mNoCarAlertDialog.show();
                } else {
                    intent.setClass(mContext, LocServiceActivity.class);
                    // The car id is sent as a string extra under "objectId".
                    intent.putExtra("objectId", new StringBuilder().append(mCurCarObj.getId()).toString());
                    startActivity(intent);
                }
                break;
            
            case R.id.iv_ab_left_btn:
                finish();
                break;
            case R.id.tv_ab_title:
                // Opens the base activity's car list, where choosing a car leads back to
                // onCarChanged.
                getCarObjListDialog().show();
                break;
            
            default:
                break;
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Stops RemindersInfo events from reaching an activity that has been destroyed.
        EventBus.getDefault().unregister(this);
    }
}
