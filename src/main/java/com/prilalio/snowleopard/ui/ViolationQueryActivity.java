/*
 * Collects a vehicle's plate, frame number and engine number and runs a traffic-violation lookup
 * with them. When a CarObject comes in the intent or the saved state, handleData fetches that
 * car's stored details through ApiClient and fills the fields. The plate prefix is chosen from a
 * bottom popup of buttons. Confirming validates the fields and starts CheckWZThread, which calls
 * ObjectList.getWZCXList off the main thread. It then posts to a main-thread Handler that shows
 * progress and then opens ViolationQueryResultActivity with the returned bundle or toasts the
 * reason.
 */
package com.prilalio.snowleopard.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.ApiClient;
import com.prilalio.snowleopard.api.GlobalNetErrorHandler;
import com.prilalio.snowleopard.api.ObjectList;
import com.prilalio.snowleopard.bean.CarInfo;
import com.prilalio.snowleopard.bean.CarObject;
import com.prilalio.snowleopard.ui.widget.MGProgressDialog;
import com.prilalio.snowleopard.utils.SoftInputUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ViolationQueryActivity extends BaseActivity{
	private TextView tv_add_car_belong_key;
    private View mPopupView;
    private Dialog mPopupDialog;
    
    private TextView et_carnum;//车号
    private TextView et_cjnum;//车架号
    private TextView et_fdjnum;//发动机号
    
    private MGProgressDialog mProgressDialog;
    
    private CarObject mCarObject;
    private CarInfo mCarInfo;
        
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_violation_query_other);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // This dialog covers only the car-info request; the lookup uses its own dialog inside the
        // handler.
        mProgressDialog=new MGProgressDialog(mContext);
    	// Saved state wins over the intent; a null CarObject makes handleData skip the fetch.
    	if (savedInstanceState != null) {
    		mCarObject = (CarObject) savedInstanceState.getSerializable("carObject");
        } else {
            mCarObject = (CarObject) getIntent().getSerializableExtra("carObject");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("carObject", mCarObject);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void initViews() {
        super.setupActionBar(getText(R.string.title_violation_query).toString(), 1, R.drawable.ic_actionbar_back, -1, R.drawable.ic_convenient_service_actionbar_bg, -1);

        tv_add_car_belong_key=(TextView)findViewById(R.id.tv_add_car_belong_key);
        tv_add_car_belong_key.setOnClickListener(this);
        
        et_carnum=(TextView)findViewById(R.id.et_carnum);
        et_cjnum=(TextView)findViewById(R.id.et_cjnum);
        et_fdjnum=(TextView)findViewById(R.id.et_fdjnum);
              
        // 车牌选择框
        mPopupView = getLayoutInflater().inflate(R.layout.widget_add_car_belong_dialog, null);
        mPopupView.findViewById(R.id.dialog_cancel_btn).setOnClickListener(this);
        mPopupDialog = new Dialog(mContext, R.style.dialogUpdateTheme);
        // Only Back or a button can close the picker; touches outside it are ignored.
        mPopupDialog.setCanceledOnTouchOutside(false);// 禁止对话框外部触屏关闭对话框
        mPopupDialog.setCancelable(true);//允许返回键关闭对话框
        mPopupDialog.addContentView(mPopupView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mPopupDialog.getWindow().setGravity(Gravity.BOTTOM);
        
        // Walks two levels only. The popup root must be a LinearLayout, and every clickable Button
        // directly inside each of its LinearLayout children becomes a prefix key.
        for (int i = 0; i < ((LinearLayout) mPopupView).getChildCount(); i++) {
            View firstLevelChildView = ((LinearLayout) mPopupView).getChildAt(i);
            if (firstLevelChildView instanceof LinearLayout) {
                for (int j = 0; j < ((LinearLayout) firstLevelChildView).getChildCount(); j++) {
                    View btnView = ((LinearLayout) firstLevelChildView).getChildAt(j);
                    if (btnView instanceof Button && btnView.isClickable()) {
                        // 当车牌对话框中的按钮被点击时的回调事件
                        btnView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            	// The pressed button's label becomes the plate prefix shown in the
                            	// prefix field.
                            	tv_add_car_belong_key.setText(((Button) v).getText());
                                mPopupDialog.dismiss();
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void handleData() {
    	if(mCarObject!=null){
    		loadData();
    	}
    }
    
    private void loadData() {
            ApiClient.getCarInfo(mCurUser.getUserId(),mCarObject.getId(),mCarObject.getImei(), new ApiClient.onReqStartListener() {
                @Override
                public void onReqStart() {
                    // The listener is invoked as the request starts, and the isShowing check
                    // avoids showing the dialog twice.
                    mProgressDialog.setMessage("");
                    if (!mProgressDialog.isShowing()) {
                        mProgressDialog.show();
                    }
                }
            }, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    try {
                        // Success means an "error" field equal to 0; the "result" object is then
                        // mapped onto CarInfo with fastjson.
                        if (response.has("error") && response.getInt("error") == 0) {
                        	mCarInfo = JSON.parseObject(response.getJSONObject("result").toString(), CarInfo.class);
                        	
                        	if (mCarInfo != null) {
                        		// vehname must have at least one character. Its first character is
                        		// the prefix, and the rest is what the plate regex later checks.
                        		tv_add_car_belong_key.setText(mCarInfo.getVehname().substring(0, 1));
                        		et_carnum.setText(mCarInfo.getVehname().substring(1));
                        		et_cjnum.setText(mCarInfo.getVehshell());
                        		et_fdjnum.setText(mCarInfo.getVeheng());
                            }
                        } else {
                            // A nonzero error shows the server's "reason"; a reply without "error"
                            // shows the bad-network text. A missing "reason" throws a
                            // JSONException, which the catch below logs.
                            String s=response.has("error")?response.getString("reason").toString():getText(R.string.bad_network).toString();
                            mToast.toastMsg(s);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_add_car_belong_key:
            // Tapping the prefix field toggles the picker open or shut.
            if (mPopupDialog.isShowing()) {
                mPopupDialog.dismiss();
            } else {
                mPopupDialog.show();
            }
            break;
            
        case R.id.tv_btn_confirm:
        	// Trimmed first, so a number made only of spaces counts as empty.
        	if(et_carnum.getText().toString().trim().equals("")){
        		Toast.makeText(mContext, "车牌号码不能为空", Toast.LENGTH_SHORT).show();
        		break;                                                                              
        	}
        	
        	// Exactly six characters: one letter, then five letters or digits. "A12345" passes,
        	// while "A1234" and "1A2345" fail. The text is not trimmed, so any space makes it
        	// fail.
        	Pattern p = Pattern.compile("[a-zA-Z]{1}[a-zA-Z0-9]{5}");
        	Matcher m = p.matcher(et_carnum.getText().toString());
        	if(!m.matches()){
        		Toast.makeText(mContext, "车牌号码不合法，请重新输入", Toast.LENGTH_SHORT).show();
        		break;
        	}
        	
        	// Unlike the plate check, these two are not trimmed, so a value of spaces passes.
        	if(et_cjnum.getText().toString().equals("")){
        		Toast.makeText(mContext, "车架号不能为空", Toast.LENGTH_SHORT).show();
        		break;
        	}
        	
        	if(et_fdjnum.getText().toString().equals("")){
        		Toast.makeText(mContext, "发动机号不能为空", Toast.LENGTH_SHORT).show();
        		break;
        	}
        	
        	
        	// The lookup call blocks, so it runs on its own thread rather than in the click
        	// handler.
        	CheckWZThread checkThread=new CheckWZThread();
        	checkThread.start();
            break;
        case R.id.iv_ab_left_btn:
        	finish();
            break;
        case R.id.dialog_cancel_btn:
            if (mPopupDialog.isShowing()) {
                mPopupDialog.dismiss();
            }
            break;
        }
    }

    // 点击非键盘区域隐藏键盘
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no view consumes reach here, and each press hides the soft keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            SoftInputUtils.hideSoftInput(mContext);
        }
        return super.onTouchEvent(event);
    }
    
    /**
     * Built during construction on the main thread with no Looper given, so it binds to the main
     * looper. Messages sent from the worker thread therefore run on the UI thread: what 0 shows
     * progress and what 1 routes the result.
     */
    private Handler handler = new Handler(new Handler.Callback() {
    	// Kept in the callback between messages so that case 1 can dismiss the dialog case 0
    	// opened.
    	ProgressDialog progressDialog;
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Back can cancel this dialog, but a touch outside it cannot.
				progressDialog=ProgressDialog.show(mContext, "", "正在查询...",
						true, true);
				progressDialog.setCanceledOnTouchOutside(false);
				break;
			
			case 1:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				
				Bundle bundle=msg.getData();
				if (bundle!=null) {
					// A "wzcxlist" key marks a successful lookup, and the whole bundle is
					// forwarded to the result screen as extras.
					if (bundle.containsKey("wzcxlist")) {
						Intent intent=new Intent(mContext, ViolationQueryResultActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						mToast.toastMsg(bundle.getString("Reason"));
					}
				}
				
				break;
			}
			return true;
		}
	});
    
    private class CheckWZThread extends Thread{
    	
    	@Override
    	public void run() {
    		// Sent first so the dialog is showing before the blocking call starts.
    		handler.sendEmptyMessage(0);
    		// The prefix and the plate number are joined with all spaces removed; prefix "P" and
    		// number "A12345" give "PA12345".
    		Bundle bundle=ObjectList.getWZCXList(mCurUser.getUserAndPwd(), "0", 
    				tv_add_car_belong_key.getText().toString().replace(" ", "")+et_carnum.getText().toString().replace(" ", ""), 
    				et_cjnum.getText().toString(), 
    				et_fdjnum.getText().toString());
    		
    		Message msg=new Message();
			msg.what=1;
			// The lookup's bundle rides on message 1 back to the main thread.
			msg.setData(bundle);
			handler.sendMessage(msg);
    	}
    }
}
