/*
 * Adds a maintenance record for the object whose id arrives in the launching intent as
 * "mObjectId". The user picks a date through a date-picker dialog, enters mileage and cost, and
 * ticks item rows. The action bar's right button starts an AsyncUploadInfo thread. That thread
 * posts code 0 to show progress, then addCurCarByjlData validates the input, sends a GET request
 * and posts one result code to mHandler. mHandler reacts on its own thread. On code 200 it opens
 * MaintenanceRecordActivity with "isAddFinished" and "mObjectId" and closes this screen; the other
 * codes show an error line or a toast.
 */
package com.prilalio.snowleopard.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.Network;
import com.prilalio.snowleopard.api.ObjectList;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MaintenanceRecordAddActivity extends BaseActivity{
    private Calendar calendar;
    private Dialog mdialog;
    private LinearLayout ll_tjjl_byxm;
    private EditText et_bymileage;
    private EditText et_bymoney;
    private TextView et_bytime;
    private TextView tv_errmsg;
    private String mObjectId;
    private Intent forwardIntent;

    /**
     * Turns result codes posted by the upload thread into UI changes. progressDialog lives in the
     * callback so any later code can dismiss it, but only code 0 creates it; each dismiss checks
     * for null in case no dialog was shown.
     */
    public Handler mHandler = new Handler(new Handler.Callback() {
        private ProgressDialog progressDialog;
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0://显示进度条
                    // Passing true for cancelable lets the back key close the dialog, while the
                    // next line blocks closing it by touching outside.
                    progressDialog = ProgressDialog.show(mContext, "", "正在添加记录", false, true);
                    progressDialog.setCanceledOnTouchOutside(false);
                    break;

                case 200:
                    if(progressDialog != null) progressDialog.dismiss();
                    // The record list is reopened with the same object id so it can show the new
                    // entry. The toast uses mContext, so it is still shown after finish().
                    forwardIntent = new Intent(mContext,MaintenanceRecordActivity.class);
                    forwardIntent.putExtra("isAddFinished", true);
                    forwardIntent.putExtra("mObjectId", mObjectId);
                    startActivity(forwardIntent);
                    finish();
                    Toast.makeText(mContext, "保养记录添加成功", Toast.LENGTH_SHORT).show();
                    break;
                case 404://解析或数据错误
                    tv_errmsg.setText("解析失败");
                    tv_errmsg.setVisibility(View.VISIBLE);
                    if(progressDialog != null) progressDialog.dismiss();
                    break;
                case 1404://设备信息有误
                    tv_errmsg.setText("设备信息有误,请求失败");
                    tv_errmsg.setVisibility(View.VISIBLE);
                    if(progressDialog != null) progressDialog.dismiss();
                    break;
                case 2404://接口请求失败
                    tv_errmsg.setText("服务器请求失败");
                    tv_errmsg.setVisibility(View.VISIBLE);
                    if(progressDialog != null) progressDialog.dismiss();
                    break;
                // Codes 501, 502 and 503 are validation failures raised before any request is
                // sent, so they use a toast and leave tv_errmsg unchanged.
                case 501:
                    if(progressDialog != null) progressDialog.dismiss();
                    Toast.makeText(mContext, "至少选择一个保养项目", Toast.LENGTH_SHORT).show();
                    break;
                case 502:
                    if(progressDialog != null) progressDialog.dismiss();
                    Toast.makeText(mContext, "您还未填写必要信息", Toast.LENGTH_SHORT).show();
                    break;
                case 503:
                    if(progressDialog != null) progressDialog.dismiss();
                    Toast.makeText(mContext, "记录日期不能晚于当前日期", Toast.LENGTH_SHORT).show();
                    break;
                case 4404:
                    // msg.obj holds the server's Reason string, set by addCurCarByjlData when
                    // Result is "0".
                    tv_errmsg.setText("请求失败，原因："+msg.obj.toString());
                    tv_errmsg.setVisibility(View.VISIBLE);
                    if(progressDialog != null) progressDialog.dismiss();
                    break;

                default:
                    break;
            }
            return true;
        }
    });

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_maintenance_add);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // When the extra is missing, mObjectId stays null, and addCurCarByjlData then posts 1404
        // instead of sending a request.
        mObjectId = getIntent().getStringExtra("mObjectId");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initViews() {
        super.setupActionBar(getText(R.string.title_maintenance_record_add).toString(), 2, R.drawable.ic_actionbar_back, R.drawable.ic_actionbar_done, R.drawable.ic_carcondtion_actionbar_bg, -1);

        et_bytime = (TextView) findViewById(R.id.et_bytime);
        tv_errmsg = (TextView) findViewById(R.id.tv_byadd_errmsg);
        ll_tjjl_byxm = (LinearLayout) findViewById(R.id.ll_tjjl_byxm);
        et_bymileage = (EditText) findViewById(R.id.et_bymileage);
        et_bymoney = (EditText) findViewById(R.id.et_bymoney);
        et_bytime.setOnClickListener(onClickListener);

        // Each LinearLayout child of the item list is treated as one row. A tap anywhere on the
        // row flips the checkbox at child index 1 of that row.
        int cnt = ll_tjjl_byxm.getChildCount();
        for(int i=0;i<cnt;i++){
            if(ll_tjjl_byxm.getChildAt(i) instanceof LinearLayout){
                ll_tjjl_byxm.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击整行切换该行的复选框
                        CheckBox cb = (CheckBox)((LinearLayout) v).getChildAt(1);
                        if(cb.isChecked()) cb.setChecked(false);
                        else cb.setChecked(true);
                    }
                });
            }
        }
    }

    @Override
    public void handleData() {
    }

    /**
     * Runs on the AsyncUploadInfo thread and reads the input views directly. The checks run in a
     * fixed order: null id gives 1404, an empty field gives 502, a future date gives 503 and no
     * ticked item gives 501. Only after all four does it make the network call.
     */
    public void addCurCarByjlData(String objectId) {
        if (objectId == null) {
            mHandler.sendEmptyMessage(1404);
            return;
        }

        String mile = et_bymileage.getText().toString();
        String time = et_bytime.getText().toString();
        String cost = et_bymoney.getText().toString();
        String itemIds = "";
        // Ids are 1-based row positions. index counts every LinearLayout row, ticked or not, so
        // with four rows and rows 1 and 3 ticked, itemIds becomes "1,3,".
        int index=1;
        int cnt = ll_tjjl_byxm.getChildCount();
        for(int i=0;i<cnt;i++){
            if(ll_tjjl_byxm.getChildAt(i) instanceof LinearLayout){
                if(((LinearLayout)ll_tjjl_byxm.getChildAt(i)).getChildAt(1) instanceof CheckBox ){
                    if(((CheckBox)((LinearLayout) ll_tjjl_byxm.getChildAt(i)).getChildAt(1)).isChecked()){
                        itemIds += index +",";
                    }
                }
                index++;
            }
        }

        // The test is exact equality with "", so text made only of spaces counts as filled in.
        if (mile.equals("") || time.equals("") || cost.equals("")) {
            mHandler.sendEmptyMessage(502);
            return;
        }
        // This pattern matches the text written by the date picker. Today's date is formatted and
        // then parsed again to drop the time of day, so the two are compared by day only. after()
        // is strict, so picking today's date passes.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date userPickDate = null;
        Date today = null;
        try {
             userPickDate = sdf.parse(time);
             today = sdf.parse(sdf.format(new Date()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(userPickDate.after(today)){
            mHandler.sendEmptyMessage(503);
            return;
        }

        if(itemIds.equals("")){
            mHandler.sendEmptyMessage(501);
            return;
        }else{
            // Removes the trailing comma, so "1,3," becomes "1,3".
            itemIds = itemIds.substring(0, itemIds.length()-1);
        }
        

        // The query string is built by plain concatenation; the replace on the next line changes
        // spaces only.
        String url = "http://app.service.example/snow_v3/MII/MaintenanceInfo.aspx?fun=6&objectId="
                + objectId + "&mile=" + mile + "&time=" + time + "&cost="
                + cost + "&itemIds=" + itemIds;
        url = url.replace(" ", "%20");
        InputStream inputStream = Network.getResponse(url);

        // A null stream is treated as a failed request: a network error toast is shown and code
        // 2404 is posted.
        if(inputStream == null){
            mToast.toastMsg(R.string.network_error);
            mHandler.sendEmptyMessage(2404);
            return;
        }
        try {
            String jsonStr = ObjectList.inputStreamTOString(inputStream, "UTF-8");
            if (jsonStr != null) {
                try {
                    // The expected reply is {"MG":{"Status":{"Result":..., "Reason":...}}}. A
                    // missing key throws JSONException and ends as 404. A Result of "0" is a
                    // failure; any other value counts as success.
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONObject mgValObj = jsonObj.getJSONObject("MG");
                    JSONObject statusValObj = mgValObj.getJSONObject("Status");;
                    String resultVal = statusValObj.getString("Result");

                    if(resultVal.equals("0")){
                        //0：请求失败
                        Message msg = new Message();
                        msg.what = 4404;
                        msg.obj = statusValObj.getString("Reason");
                        mHandler.sendMessage(msg);
                        Log.e("Byjl_url", url);
                        Log.e("Byjl_jsonData", jsonStr);
                        return;
                    }else{
                        mHandler.sendEmptyMessage(200);
                        return;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("myerr", "JSON解析错误");
                    mHandler.sendEmptyMessage(404);
                    return;
                }
            } else {//没有获取到服务器数据
                mHandler.sendEmptyMessage(404);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(404);
            return;
        }
    }

    /**
     * Under the managed-dialog API, the system calls this the first time showDialog(0) runs and
     * reuses the dialog after that. The picker therefore starts at the date of that first call.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        mdialog = null;
        switch (id) {
        case 0:
            calendar = Calendar.getInstance();
            mdialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year,
                        int monthOfYear, int dayOfMonth) {
                    // monthOfYear is 0-based, and both month and day are padded to two digits so
                    // the text matches "yyyy-MM-dd". For example, monthOfYear 2 and dayOfMonth 5
                    // give "-03-05".
                    int m = monthOfYear + 1;
                    if (m > 9) {
                        if (dayOfMonth > 9) {
                            et_bytime.setText(year + "-" + (monthOfYear + 1)
                                    + "-" + dayOfMonth);
                        } else {
                            et_bytime.setText(year + "-" + (monthOfYear + 1)
                                    + "-0" + dayOfMonth);
                        }
                    } else {
                        if (dayOfMonth > 9) {
                            et_bytime.setText(year + "-0" + (monthOfYear + 1)
                                    + "-" + dayOfMonth);
                        } else {
                            et_bytime.setText(year + "-0" + (monthOfYear + 1)
                                    + "-0" + dayOfMonth);
                        }
                    }
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            break;
        }
        return mdialog;
    }

    /**
     * Attached only to the date field, which opens the date picker instead of taking typed input.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.et_bytime:
                    showDialog(0);
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * Handles the action bar buttons: the left one closes the screen, and the right one starts a
     * new upload thread on every tap.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ab_left_btn:
                finish();
                break;
            case R.id.iv_ab_right_btn:
                new AsyncUploadInfo(mObjectId).start();
                break;

            default:
                break;
        }
    }

    /**
     * Carries the object id captured when the thread is created, so the request uses mObjectId as
     * it was when the button was tapped.
     */
    public class AsyncUploadInfo extends Thread {
        String objectId;

        public AsyncUploadInfo(String objectId) {
            this.objectId = objectId;
        }

        @Override
        public void run() {
            // prepare gives this worker thread its own Looper, for code reached from
            // addCurCarByjlData that needs one on the calling thread. The Looper is then told to
            // quit, so loop() returns and the thread ends.
            Looper.prepare();
            // Posted before the request so the progress dialog is up while addCurCarByjlData waits
            // on the network.
            mHandler.sendEmptyMessage(0);
            addCurCarByjlData(objectId);
            Looper.myLooper().quit();
            Looper.loop();

        }
    }
}
