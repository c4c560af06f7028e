/*
 * Collects one insurance record (a company from a popup list, a date from a date picker and a
 * typed cost) and submits it over HTTP on a worker thread. The right action-bar button starts
 * AsyncUploadInfo, which posts message 0 so mHandler shows a progress dialog, then runs
 * addCurCarBxjlData to check the fields, build the query and parse the JSON reply. Each outcome
 * goes back to mHandler as a message code, which becomes a toast, an error line in tv_errmsg, or a
 * move to InsurenceRecordActivity. Both the popup's company names and the name-to-ID lookup read
 * the static InsurenceActivity.mInsureCompanies.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.Network;
import com.prilalio.snowleopard.api.ObjectList;
import com.prilalio.snowleopard.bean.InsuranceCompanyObj;
import com.prilalio.snowleopard.utils.DimenUtils;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保险信息添加
 */
public class InsurenceRecordAddActivity extends BaseActivity {
	private Button btn_add_bxtime;
	private Button btn_add_bxgs;
	private EditText et_bxmoney;
	private Dialog mdialog;
	private Calendar c;
	private String mObjectId;
	private PopupWindow mPopupWindow;
	private ListView lv_bxgs_list;
	private View popupView;
	private Intent forwardIntent;
	private TextView tv_errmsg;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_insurence_add);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// When the extra is absent, mObjectId stays null and a later submit only reports code
		// 1404.
		mObjectId = getIntent().getStringExtra("mObjectId");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initViews() {
		super.setupActionBar(getText(R.string.title_insurence_record_add)
				.toString(), 2,
				R.drawable.ic_actionbar_back, R.drawable.ic_actionbar_done,
				R.drawable.ic_carcondtion_actionbar_bg, -1);
		btn_add_bxtime = (Button) findViewById(R.id.btn_add_bxtime);
		btn_add_bxgs = (Button) findViewById(R.id.btn_add_bxgs);
		et_bxmoney = (EditText) findViewById(R.id.et_bxmoney);
		this.tv_errmsg = (TextView) findViewById(R.id.tv_bxadd_errmsg);

		btn_add_bxgs.setOnClickListener(this);
		btn_add_bxtime.setOnClickListener(this);

		// Names follow the order of mInsureCompanies; when that list is null the popup shows no
		// rows.
		List<String> list = new ArrayList<String>();
		if (InsurenceActivity.mInsureCompanies != null) {
			for (InsuranceCompanyObj insureCompany : InsurenceActivity.mInsureCompanies) {
				list.add(insureCompany.NameAbbr);
			}
		}
		popupView = LayoutInflater.from(this).inflate(
				R.layout.list_insurence_company, null);
		lv_bxgs_list = (ListView) popupView
				.findViewById(R.id.lv_bxtx_bxgs_list);
		lv_bxgs_list.setAdapter(new ArrayAdapter<String>(this,
				R.layout.list_item_insurence_company, list));

		// The width is 170dp converted to pixels. The popup is focusable and outside-touchable, so
		// a touch outside it closes it.
		mPopupWindow = new PopupWindow(popupView, DimenUtils.dip2px(this, 170),
				LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		// Touches that reach the popup's root view close the popup and are consumed.
		mPopupWindow.getContentView().setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (mPopupWindow.isShowing()) {
							mPopupWindow.dismiss();
						}
						return true;
					}
				});

		lv_bxgs_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View clickedView,
					int pos, long id) {
				// Each row is a TextView, so its text is the company's NameAbbr. That text is
				// later matched back against NameAbbr to find the company ID.
				CharSequence txt = ((TextView) clickedView).getText();
				btn_add_bxgs.setText(txt);
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
			}
		});

	}

	@Override
	public void handleData() {

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 0 builds a dialog; any other id returns null.
		mdialog = null;
		switch (id) {
		case 0:
			// 获取日历实例

			c = Calendar.getInstance();
			mdialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// monthOfYear is zero-based, and the month and day are zero-padded so
							// the text parses as yyyy-MM-dd. For example, month index 2 and day 5
							// give "-03-05".
							if ((monthOfYear + 1) > 9) {
								if (dayOfMonth > 9) {
									btn_add_bxtime.setText(new StringBuilder()
											.append(year).append("-")
											.append((monthOfYear + 1))
											.append("-").append(dayOfMonth));
								} else {
									btn_add_bxtime.setText(new StringBuilder()
											.append(year).append("-")
											.append((monthOfYear + 1))
											.append("-0").append(dayOfMonth));
								}
							} else {
								if (dayOfMonth > 9) {
									btn_add_bxtime.setText(new StringBuilder()
											.append(year).append("-0")
											.append((monthOfYear + 1))
											.append("-").append(dayOfMonth));
								} else {
									btn_add_bxtime.setText(new StringBuilder()
											.append(year).append("-0")
											.append((monthOfYear + 1))
											.append("-0").append(dayOfMonth));
								}
							}
						}
					}, c.get(Calendar.YEAR), // 传入年份
					c.get(Calendar.MONTH), // 传入月份
					c.get(Calendar.DAY_OF_MONTH)); // 传入天数
			break;
		}
		return mdialog;

	}

	/**
	 * Built while the activity is constructed, so it runs on the main thread, and the worker
	 * thread reaches the UI only through these codes. progressDialog lives across messages: code 0
	 * creates it and the later codes dismiss it.
	 */
	public Handler mHandler = new Handler(new Handler.Callback() {
		ProgressDialog progressDialog;

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The dialog is indeterminate and cancelable by back, but
				// setCanceledOnTouchOutside stops outside taps from closing it.
				progressDialog = ProgressDialog
						.show(mContext, "", "正在添加记录", false, true);
				progressDialog.setCanceledOnTouchOutside(false);
				break;

			// 添加成功
			case 200:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// On success the record list opens with the same object ID and isAddFinished set,
				// and this screen closes.
				forwardIntent = new Intent(mContext,
						InsurenceRecordActivity.class);
				forwardIntent.putExtra("isAddFinished", true);
				forwardIntent.putExtra("mObjectId", mObjectId);
				startActivity(forwardIntent);
				finish();
				Toast.makeText(mContext, "保险记录添加成功", Toast.LENGTH_SHORT).show();
				break;

			// 添加失败
			case 1404:
				tv_errmsg.setText("设备信息有误,请求失败");
				tv_errmsg.setVisibility(View.VISIBLE);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			case 2404:
				tv_errmsg.setText("服务器请求失败");
				tv_errmsg.setVisibility(View.VISIBLE);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			case 4404:
				// msg.obj carries the server's Reason string from the Result "0" branch.
				tv_errmsg.setText("请求失败，原因：" + msg.obj.toString());
				tv_errmsg.setVisibility(View.VISIBLE);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;

			case 502:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(mContext, "您还未填写必要信息", Toast.LENGTH_SHORT).show();
				break;

			case 503:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(mContext, "记录日期不能晚于当前日期",Toast.LENGTH_SHORT).show();
				break;
			// 解析失败
			case 404:
				tv_errmsg.setText("解析失败");
				tv_errmsg.setVisibility(View.VISIBLE);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			}
			return true;
		}
	});
	public class AsyncUploadInfo extends Thread {
		String objectId;

		public AsyncUploadInfo(String objectId) {
			this.objectId = objectId;
		}

		@Override
		public void run() {
			// The looper is prepared first so that toast calls made during the upload have a
			// looper on this thread. After the upload, the looper is told to quit, so loop()
			// returns and the thread ends.
			Looper.prepare();
			mHandler.sendEmptyMessage(0);
			addCurCarBxjlData(objectId);
			Looper.myLooper().quit();
			Looper.loop();
		}
	}
	/**
	 * Runs on the AsyncUploadInfo thread and reports its outcome to mHandler by code: 1404 for no
	 * object, 502 for empty fields, 503 for a future date, 2404 for no response, 4404 for a server
	 * refusal, 404 for a bad reply and 200 for success.
	 */
	@SuppressLint("SimpleDateFormat") public void addCurCarBxjlData(
			String objectId) {
		if (objectId != null) {
			String company = btn_add_bxgs.getText().toString();
			String time = btn_add_bxtime.getText().toString();
			String cost = et_bxmoney.getText().toString();
			if(company.equals("")||time.equals("")||cost.equals("")){
				mHandler.sendEmptyMessage(502);
				return;
			}
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date userPickDate=null,today=null;
			try {
				userPickDate = (sdf.parse(time));
				// Today is formatted and parsed again to drop the time of day, so picking today's
				// date is not after today and passes.
				today = sdf.parse(sdf.format(new Date()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if(userPickDate.after(today)){
				mHandler.sendEmptyMessage(503);
				return;
			}

			// companyid stays 0 when no NameAbbr matches; if two entries share a name, the last
			// one wins.
			int companyid = 0;
			if (InsurenceActivity.mInsureCompanies != null) {
				for (InsuranceCompanyObj insureCompany : InsurenceActivity.mInsureCompanies) {
					if (insureCompany.NameAbbr.equals(company)) {
						companyid = Integer.parseInt(insureCompany.ID);
					}
				}
			}
			String url = "http://app056.snowleopard.example/snow_v3/MII/InsureInfo.aspx?fun=4&objectid=" + objectId;
			url = url + "&companyid=" + companyid;
			url = url + "&time=" + time;
			url = url + "&cost=" + cost;

			// Only spaces are encoded; every other character of the name, date and cost goes into
			// the query as typed.
			url = url.replace(" ", "%20");

			InputStream inputStream = Network.getResponse(url);
			if (inputStream == null) {
				mToast.toastMsg(R.string.network_error);
				mHandler.sendEmptyMessage(2404);
				return;
			}

			try {
				String jsonStr = ObjectList.inputStreamTOString(inputStream,
						"UTF-8");
				Log.e("mrr_url", url);
				Log.e("mrr_jsonStr", jsonStr);
				if (jsonStr != null) {
					try {
						JSONObject jsonObj = new JSONObject(jsonStr);
						JSONObject mgValObj = jsonObj.getJSONObject("MG");
						JSONObject statusValObj = mgValObj
								.getJSONObject("Status");
						String resultVal = statusValObj.getString("Result");
						// Only a Result of "0" counts as a refusal; any other Result value is
						// treated as success.
						if (resultVal.equals("0")) {
							Message msg = new Message();
							msg.what = 4404;
							msg.obj = statusValObj.getString("Reason");
							mHandler.sendMessage(msg);
							Log.e("Byjl_url", url);
							Log.e("Byjl_jsonData", jsonStr);
							return;
						}

						mHandler.sendEmptyMessage(200);// 添加成功
						return;
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e("myerr", "JSON解析错误");
						// 解析失败
						mHandler.sendEmptyMessage(404);
						return;
					}
				}else{
					//解析失败
					mHandler.sendEmptyMessage(404);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// 解析失败
				mHandler.sendEmptyMessage(404);
			}

		}else{
			mHandler.sendEmptyMessage(1404);
		}

	}

	/**
	 * The date button opens dialog 0, and the company button drops the popup below itself at
	 * offset (-1, -10) px. The right action-bar button starts a new upload thread for mObjectId.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_bxtime:
			showDialog(0);
			break;
		case R.id.btn_add_bxgs:
			mPopupWindow.showAsDropDown(v, -1, -10);
			break;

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
}
