/*
 * Lets the user pick an inspection date and enter a fee, then submits them as an annual inspection
 * record for the device whose ID arrives in the launching intent. Tapping the action bar's done
 * button starts a worker thread, which validates the input, calls the server and reads its JSON
 * reply, posting a status code to mHandler at each outcome. mHandler was built on the activity's
 * main thread, so it turns each code into a progress dialog, toast, error text or a return to
 * YearInspectRecordActivity.
 */
package com.prilalio.snowleopard.ui;

import android.annotation.SuppressLint;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.Network;
import com.prilalio.snowleopard.api.ObjectList;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class YearInspectRecordAddActivity extends BaseActivity {
	/**
	 * Read from the "mObjectId" intent extra; when the extra is absent it is null, and the submit
	 * path reports that with code 1404.
	 */
	private String mObjectId;// 服务生成的设备ID
	private TextView et_njtime;// 年检日期
	private EditText et_njmoney;// 年检费用
	private Calendar c;
	private Dialog mdialog;
	private TextView tv_errmsg;
	private Intent forwardIntent;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_year_inspect_add);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		mObjectId = getIntent().getStringExtra("mObjectId");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initViews() {
		super.setupActionBar(getText(R.string.title_year_inspect_record_add)
				.toString(), 2, R.drawable.ic_actionbar_back,
				R.drawable.ic_actionbar_done,
				R.drawable.ic_carcondtion_actionbar_bg, -1);
		et_njtime = (TextView) findViewById(R.id.et_njtime);
		et_njmoney = (EditText) findViewById(R.id.et_njmoney);
		tv_errmsg = (TextView) findViewById(R.id.tv_nj_errmsg);
		et_njtime.setOnClickListener(this);
	}

	@Override
	public void handleData() {
	}

	@SuppressLint("SimpleDateFormat")
	public void addCurCarNjjlData(String objectId) {
		if (objectId != null) {
			String time = et_njtime.getText().toString();
			String cost = et_njmoney.getText().toString();
			if (!time.equals("") && !cost.equals("")) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date userPickDate = null, today = null;
				try {
					userPickDate = sdf.parse(time);
					// Formatting and reparsing the current time drops the time of day, so picking
					// today's date gives equal dates and passes the check below, while tomorrow's
					// date is after today and yields 503.
					today = sdf.parse(sdf.format(new Date()));
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				if (userPickDate.after(today)) {
					mHandler.sendEmptyMessage(503);
					return;
				} else {
					String url = "http://app.example/snow_v3/MII/InspectionInfo.aspx?fun=3&objectId="
							+ encodeParam(objectId) + "&time=" + encodeParam(time) + "&cost="
							+ encodeParam(cost);
					url = url.replace(" ", "%20");
					InputStream inputStream = Network.getResponse(url);
					if (inputStream == null) {

						mToast.toastMsg(R.string.network_error);
						mHandler.sendEmptyMessage(2404);
					} else {
						try {
							String jsonStr = ObjectList
									.inputStreamTOString(inputStream, "UTF-8");
							Log.e("mrr_url", url);
							Log.e("mrr_jsonStr", jsonStr);
							if (jsonStr != null) {
								try {
									// The reply must hold MG.Status.Result; "0" means rejection
									// with the text in MG.Status.Reason, and any other value
									// counts as success. A missing key raises JSONException and
									// becomes code 404.
									JSONObject jsonObj = new JSONObject(jsonStr);
									JSONObject mgValObj = jsonObj.getJSONObject("MG");
									JSONObject statusValObj = mgValObj
											.getJSONObject("Status");
									String resultVal = statusValObj
											.getString("Result");
									if (resultVal.equals("0")) {
										Message msg = new Message();
										msg.what = 4404;
										msg.obj = statusValObj.getString("Reason");
										mHandler.sendMessage(msg);
										Log.e("Byjl_url", url);
										Log.e("Byjl_jsonData", jsonStr);
									} else {
										mHandler.sendEmptyMessage(200);
									}
								} catch (JSONException je) {
									je.printStackTrace();
									Log.e("myerr", "JSON解析错误");
									mHandler.sendEmptyMessage(404);
								}
							} else {
								mHandler.sendEmptyMessage(404);
							}
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(404);
						}
					}
				}
			} else {
				mHandler.sendEmptyMessage(502);
			}
		} else {
			mHandler.sendEmptyMessage(1404);
		}
	}

	/**
	 * URLEncoder writes a space as "+", which is then turned into "%20", so a fee of "1 200" is
	 * sent as "1%20200"; a literal plus is already encoded as "%2B" and stays as it is.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		mdialog = null;
		switch (id) {
		case 0:
			c = Calendar.getInstance();
			mdialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// monthOfYear is zero-based, so one is added; a month or day below 10
							// gets a leading zero to match the yyyy-MM-dd pattern, e.g.
							// monthOfYear 8 and day 5 give "-09-05".
							if ((monthOfYear + 1) > 9) {
								if ((dayOfMonth) > 9) {
									et_njtime.setText(year + "-"
											+ (monthOfYear + 1) + "-"
											+ (dayOfMonth));
								} else {
									et_njtime.setText(year + "-"
											+ (monthOfYear + 1) + "-0"
											+ (dayOfMonth));
								}
							} else {
								if ((dayOfMonth) > 9) {
									et_njtime.setText(year + "-0"
											+ (monthOfYear + 1) + "-"
											+ (dayOfMonth));
								} else {
									et_njtime.setText(year + "-0"
											+ (monthOfYear + 1) + "-0"
											+ (dayOfMonth));
								}
							}
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
							c.get(Calendar.DAY_OF_MONTH));
			break;
		}
		return mdialog;
	}

	/**
	 * Created with the activity on its main thread, so messages sent from the worker thread are
	 * handled there and may update views. The progress dialog opened by code 0 is kept in this
	 * callback and dismissed by every result code.
	 */
	public Handler mHandler = new Handler(new Handler.Callback() {
		ProgressDialog progressDialog;

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 开始查询
				progressDialog = ProgressDialog.show(mContext, "", "正在添加记录", false, true);
				progressDialog.setCanceledOnTouchOutside(false);
				break;
			case 200:
				if (progressDialog != null){
					progressDialog.dismiss();
				}
				// On success the record list is reopened with isAddFinished set and the same
				// device ID, and this screen is closed.
				forwardIntent = new Intent(mContext, YearInspectRecordActivity.class);
				forwardIntent.putExtra("isAddFinished", true);
				forwardIntent.putExtra("mObjectId", mObjectId);
				startActivity(forwardIntent);
				finish();
				Toast.makeText(mContext, "年检记录添加成功", Toast.LENGTH_SHORT).show();
				break;
			case 404:
				tv_errmsg.setText("解析失败");
				tv_errmsg.setVisibility(View.VISIBLE);
				if (progressDialog != null){
					progressDialog.dismiss();
				}
				break;
			case 502:
				if (progressDialog != null){
					progressDialog.dismiss();
				}
				Toast.makeText(mContext, "您还未填写必要信息", Toast.LENGTH_SHORT).show();
				break;
			case 503:
				if (progressDialog != null){
					progressDialog.dismiss();
				}
				Toast.makeText(mContext, "记录日期不能晚于当前日期", Toast.LENGTH_SHORT).show();
				break;
			case 1404:
				tv_errmsg.setText("设备信息有误,请求失败");
				tv_errmsg.setVisibility(View.VISIBLE);
				if (progressDialog != null){
					progressDialog.dismiss();
				}
				break;
			case 2404:
				tv_errmsg.setText("服务器请求失败");
				tv_errmsg.setVisibility(View.VISIBLE);
				if (progressDialog != null){
					progressDialog.dismiss();
				}
				break;
			case 4404:
				tv_errmsg.setText("请求失败，原因：" + msg.obj.toString());
				tv_errmsg.setVisibility(View.VISIBLE);
				if (progressDialog != null){
					progressDialog.dismiss();
				}
				break;
			}

			return true;
		}
	});

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_ab_left_btn:
			finish();
			break;
		case R.id.et_njtime:// 年检时间
			showDialog(0);
			break;
		case R.id.iv_ab_right_btn:// 确定
			new AsyncUploadInfo(mObjectId).start();
			break;
		}
	}

	public class AsyncUploadInfo extends Thread {

		String objectId;

		public AsyncUploadInfo(String objectId) {
			this.objectId = objectId;
		}

		@Override
		public void run() {
			// The looper is quit before loop() is entered, so loop() returns at once and the
			// thread ends right after the upload.
			Looper.prepare();
			mHandler.sendEmptyMessage(0);
			addCurCarNjjlData(objectId);
			Looper.myLooper().quit();
			Looper.loop();
		}
	}

}
