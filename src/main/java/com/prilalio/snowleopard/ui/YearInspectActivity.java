/*
 * Lets the user pick the next annual-inspection reminder date for the current car and submit it to
 * the server. initData takes the current date from a saved or passed RemindersInfo, and initViews
 * shows it in btn_njdqtime. Tapping that field opens a DatePickerDialog that writes a yyyy-MM-dd
 * string back into it, and submit starts SyncDataToServer. That worker thread checks the field,
 * calls the InspectionInfo endpoint with fun=2 and reports each outcome as a message code to
 * mHandler, which changes the UI on the main thread. The text in btn_njdqtime is the only state
 * the picker and the submit path share.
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.Network;
import com.prilalio.snowleopard.api.ObjectList;
import com.prilalio.snowleopard.bean.RemindersInfo;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class YearInspectActivity extends BaseActivity 
{
	/**
	 * Set only when the date dialog is created, to give the picker its starting year, month and
	 * day.
	 */
	private Calendar c = null;  
	private TextView btn_njdqtime;
	private Button btn_nj_submit;
	private TextView tv_errmsg;
	private Dialog mdialog;
	private String mObjectId;
	private RemindersInfo mRemindersInfo;
	private Intent forwardIntent;
	private String mNextInspectDate;
	/**
	 * Built during construction on the main thread, so handleMessage runs there even when the
	 * worker thread sends. Code 101 shows progress, 200 is success, 502 is an empty date, 503 is a
	 * past date, and 404, 1404, 2404 and 4404 are request or parse failures.
	 */
	public Handler mHandler = new Handler(new Handler.Callback() 
	{
		// Kept across messages so that a later result message can dismiss the dialog shown by 101.
		ProgressDialog progressDialog;
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				progressDialog = ProgressDialog.show(mContext, "", "", false,true);
				progressDialog.setCanceledOnTouchOutside(false);
				break;
			case 200:
				if (progressDialog != null)
				{
					progressDialog.dismiss();
				}
				// On success the screen closes and an empty RemindersInfo is posted on the default
				// EventBus for any subscribers.
				finish();
				EventBus.getDefault().post(new RemindersInfo());
				Toast.makeText(mContext, "年检提醒设置成功！", Toast.LENGTH_SHORT).show();
				break;
			case 404:
				tv_errmsg.setText("解析失败");
				tv_errmsg.setVisibility(View.VISIBLE);
				if (progressDialog != null)
				{
					progressDialog.dismiss();
				}
				break;
			case 1404:
				tv_errmsg.setText("设备信息有误,请求失败");
				tv_errmsg.setVisibility(View.VISIBLE);
				if (progressDialog != null)
				{
					progressDialog.dismiss();
				}
			case 2404:
				tv_errmsg.setText("服务器请求失败");
				tv_errmsg.setVisibility(View.VISIBLE);
				if (progressDialog != null)
				{
					progressDialog.dismiss();
				}
				break;
			case 4404:
				// msg.obj carries the Reason string from the server's Status object.
				tv_errmsg.setText("请求失败，原因：" + msg.obj.toString());
				tv_errmsg.setVisibility(View.VISIBLE);
				if (progressDialog != null)
				{
					progressDialog.dismiss();
				}
				break;
			case 502:
				if (progressDialog != null)
				{
					progressDialog.dismiss();
				}
				Toast.makeText(mContext, "您还未填写必要信息", Toast.LENGTH_SHORT).show();
				break;
			case 503:
				if (progressDialog != null)
				{
					progressDialog.dismiss();
				}
				Toast.makeText(mContext, "提醒日期不能早于当前日期", Toast.LENGTH_SHORT).show();
				break;
			}
			return true;
		}
	});
		
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_year_inspect);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Concatenating "" always yields a String, so mObjectId is not null here whatever getId
		// returns.
		mObjectId =  mCurCarObj.getId()+"";
		// Saved state wins over the intent extra after recreation. Either may hold no
		// RemindersInfo yet (the days left have not arrived).
		if (savedInstanceState != null)
		{
			mRemindersInfo = (RemindersInfo) savedInstanceState.getSerializable("remindersInfo");
		}
		else
		{
			mRemindersInfo = (RemindersInfo) getIntent().getSerializableExtra("remindersInfo");
		}
		if (mRemindersInfo != null)
		{
			mNextInspectDate = mRemindersInfo.getNextInspecDate();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stored under the same key that initData reads back after recreation.
		outState.putSerializable("remindersInfo", mRemindersInfo);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void initViews() {
		super.setupActionBar(getText(R.string.title_year_inspect_reminder).toString(),
				2,
				R.drawable.ic_actionbar_back, R.drawable.ic_actionbar_record, R.drawable.ic_carcondtion_actionbar_bg, -1);
		btn_njdqtime = (TextView) findViewById(R.id.btn_njdqtime);
		btn_nj_submit = (Button) findViewById(R.id.btn_nj_submit);
		tv_errmsg = (TextView) findViewById(R.id.tv_errmsg);
		// A null or empty date leaves the field with the layout's own text.
		if (mNextInspectDate!=null && !mNextInspectDate.equals(""))
		{
			btn_njdqtime.setText(mNextInspectDate);
		}
		btn_njdqtime.setOnClickListener(this);
		btn_nj_submit.setOnClickListener(this);
	}

	@Override
	public void handleData() {
	}

	@Override
	protected Dialog onCreateDialog(int id) 
	{
		// Reset first so that any id other than 0 returns null.
		mdialog = null;
		switch (id)
		{
		// 创建DatePickerDialog对象（该对象也是一个Dialog）
		case 0:
			// The picker opens on the date this Calendar holds when the dialog is built, not on
			// the text already in the field.
			c = Calendar.getInstance();
			mdialog = new DatePickerDialog(this ,
							// 绑定监听器（Listener）
							new DatePickerDialog.OnDateSetListener() 
							{
								@Override
								public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) 
								{
									// month is zero-based, so month + 1 is the calendar month.
									// Month and day below 10 get a leading zero so the text
									// matches the yyyy-MM-dd pattern parsed on submit; for
									// example, month index 2 and day 7 give "03" and "07".
									if((month + 1) > 9)
									{
										if(dayOfMonth > 9)
										{
											btn_njdqtime.setText(new StringBuilder().append(year).append("-").append((month + 1)).append("-").append(dayOfMonth).toString());
										}
										else
										{
											btn_njdqtime.setText(new StringBuilder().append(year).append("-").append((month + 1)).append("-0").append(dayOfMonth).toString());
										}
									}
									else
									{
										if(dayOfMonth > 9)
										{
											btn_njdqtime.setText(new StringBuilder().append(year).append("-0").append((month + 1)).append("-").append(dayOfMonth).toString());
										}
										else
										{
											btn_njdqtime.setText(new StringBuilder().append(year).append("-0").append((month + 1)).append("-0").append(dayOfMonth).toString());
										}
									}
								}
			}, 
			// 设置初始日期
			c.get(Calendar.YEAR), c.get(Calendar.MONTH),  c.get(Calendar.DAY_OF_MONTH));
			break;
		}
		return mdialog;
	}
	
	/**
	 * Runs on the worker thread and reports only through mHandler. It sends 502 for an empty
	 * field, 503 for a date before today, 2404 when there is no response stream, 4404 with the
	 * server's reason when Status.Result is "0", 200 for any other Result, 404 for a null body or
	 * a parse failure, and 1404 for a null id.
	 */
	public void setCurCarNjData(String objectId)
	{
		if(objectId != null)
		{
			if(btn_njdqtime.getText().toString().equals(""))
			{
				mHandler.sendEmptyMessage(502);
			}
			else
			{
				//判断用户输入的日期是否早于当前日期
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date userPickDate = null;
				Date today = null;
				try
				{
					userPickDate = sdf.parse(btn_njdqtime.getText().toString());
					// Formatting and then re-parsing the current date drops the time of day, so a
					// picked date equal to today is not before it and is accepted.
					today = sdf.parse(sdf.format(new Date()));
				}
				catch (ParseException e1) 
				{
					e1.printStackTrace();
				}
				if(userPickDate.before(today))
				{
					mHandler.sendEmptyMessage(503);
				}
				else
				{
					// Only spaces are escaped below; the rest of the query is sent as built.
					String url = "http://server.example/snow_v3/MII/InspectionInfo.aspx?fun=2" + "&objectId=" + objectId + "&time=" + btn_njdqtime.getText().toString();
					url = url.replace(" ", "%20");
					InputStream inputStream = Network.getResponse(url);
					if (inputStream == null) {
						mToast.toastMsg(R.string.network_error);
						mHandler.sendEmptyMessage(2404);
					} else {
						try {
							String jsonStr = ObjectList.inputStreamTOString(inputStream, "UTF-8");
							Log.e("merr_url", url);
							Log.e("merr_jsonStr", jsonStr);
							if (jsonStr != null) {
								try {
									JSONObject mgValObj = new JSONObject(jsonStr).getJSONObject("MG");
									JSONObject statusValObj = mgValObj.getJSONObject("Status");
									// A Result of "0" means the request failed; any other value
									// counts as success.
									if (statusValObj.getString("Result").equals("0")) {
										Message msg = new Message();
										msg.what = 4404;
										msg.obj = statusValObj.getString("Reason");
										mHandler.sendMessage(msg);
										Log.e("Byjlinfo_url", url);
										Log.e("Byjlinfo_jsonData", jsonStr);
									}
									else
									{
										mHandler.sendEmptyMessage(200);
									}
								} catch (JSONException je) {
									je.printStackTrace();
									Log.e("myerr", "JSON解析错误");
									mHandler.sendEmptyMessage(404);
								}
							} 
							else 
							{
								mHandler.sendEmptyMessage(404);
							}
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(404);
						}
					}
				}
			}
		}
		else
		{
			mHandler.sendEmptyMessage(1404);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.iv_ab_left_btn:
			finish();
			break;
		case R.id.btn_njdqtime:
			showDialog(0);//显示日期对话框
			break;
		case R.id.btn_nj_submit:
			// The network call runs off the main thread, and its results come back through
			// mHandler.
			new SyncDataToServer(mObjectId).start();
			break;
		case R.id.iv_ab_right_btn:
            // Opens the record list for the same car id.
            forwardIntent = new Intent(this, YearInspectRecordActivity.class);
            forwardIntent.putExtra("mObjectId", mObjectId);
            startActivity(forwardIntent);
			break;
		}
	}
	
	/**
	 * Worker that sends 101 to show progress and then runs setCurCarNjData on its own thread.
	 */
	public class SyncDataToServer extends Thread 
	{
		String objectId;
		public SyncDataToServer(String objectId)
		{
			this.objectId = objectId;
		}
		@Override
		public void run() 
		{
			// The thread gets a Looper before the request. Because quit is called before loop,
			// loop returns at once and the thread ends right after setCurCarNjData.
			Looper.prepare();
			mHandler.sendEmptyMessage(101);
			setCurCarNjData(objectId);
			Looper.myLooper().quit();
			Looper.loop();
		}
	}
}
