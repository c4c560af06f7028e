/*
 * Lets the user choose an insurance company and an expiry date for the current car and submit a
 * reminder to a web service. handleData starts a background thread that fetches the company list
 * as JSON and stores it in the static mInsureCompanies. Each outcome is reported to mHandler as an
 * integer code, and mHandler runs on the main thread: it shows or dismisses a progress dialog,
 * builds the company popup, or shows a toast. The submit button starts a second thread that
 * validates the chosen text, maps the company abbreviation back to its ID and sends the reminder;
 * code 2200 then finishes the screen and posts an EventBus event. initViews only shows a stored
 * company and date if initData has already read them.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.Network;
import com.prilalio.snowleopard.api.ObjectList;
import com.prilalio.snowleopard.bean.InsuranceCompanyObj;
import com.prilalio.snowleopard.bean.RemindersInfo;
import com.prilalio.snowleopard.utils.DimenUtils;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InsurenceActivity extends BaseActivity {
	/**
	 * Set when the date dialog is first created and used only as the picker's starting date.
	 */
	private Calendar c;
	private Dialog mdialog;
	private TextView btn_bxdqtime;
	private TextView btn_bxgs;
	private ListView lv_bxgs_list;
	private Button btn_bxtx_submit;
	private PopupWindow mPopupWindow;
	private View popupView;
	private String mNextInsureDate;
	private String mObjectId;
	private RemindersInfo mRemindersInfo;
	private String mInsureCompanyName;
	private Intent forwardIntent;
	
	/**
	 * Static and shared by all instances; null until a load succeeds. The loader thread writes it,
	 * the main thread reads it to fill the popup, and the submit thread reads it to look up
	 * company IDs.
	 */
	public static List<InsuranceCompanyObj> mInsureCompanies;

	/**
	 * Created while the activity's fields are initialised on the main thread, so this callback
	 * runs there and can touch views even though both worker threads post to it.
	 */
	public Handler mHandler = new Handler(new Handler.Callback() {

		// Kept on the callback so that a later code can dismiss the dialog that code 0 opened.
		ProgressDialog progressDialog;

		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The last argument lets the back key cancel the dialog, and the next line stops a
				// touch outside it from doing so.
				progressDialog = ProgressDialog.show(InsurenceActivity.this, "", "", false, true);
				progressDialog.setCanceledOnTouchOutside(false);//当点击屏幕时，是否取消对话框
				break;
			case 200:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// Code 200 is only sent after mInsureCompanies has been assigned, so the popup is
				// built from fresh data.
				setDataAndUpdateUI();
				break;
			case 2404:
				Toast.makeText(mContext, "服务器请求失败", Toast.LENGTH_SHORT).show();
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			case 404:
				Toast.makeText(mContext, "解析失败", Toast.LENGTH_SHORT).show();
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			case 4404:
				// For code 4404, msg.obj carries the server's Reason string.
				Toast.makeText(mContext, "请求失败，原因：" + msg.obj.toString(), Toast.LENGTH_SHORT).show();
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			case 2200:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				finish();
				// Posts an empty RemindersInfo on the default bus to notify any subscriber for
				// that type that a reminder was saved.
				EventBus.getDefault().post(new RemindersInfo());
				Toast.makeText(InsurenceActivity.this, "保险提醒设置成功！", Toast.LENGTH_SHORT).show();
				break;
			case 502:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(InsurenceActivity.this, "您还未填写必要信息", Toast.LENGTH_SHORT).show();
				break;
			case 503:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(InsurenceActivity.this, "提醒日期不能早于当前日期", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

			return true;
		}

	});

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_insurence);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		mObjectId = mCurCarObj.getId() + "";
		// Saved state takes priority over the intent extra, so a recreated activity reuses the
		// object stored by onSaveInstanceState.
		if (savedInstanceState != null) {
			mRemindersInfo = (RemindersInfo) savedInstanceState.getSerializable("remindersInfo");
		} else {
			 mRemindersInfo = (RemindersInfo) getIntent().getSerializableExtra("remindersInfo");
		}
		if (mRemindersInfo != null) {
			mNextInsureDate = mRemindersInfo.getNextInusreDate();
			mInsureCompanyName = mRemindersInfo.getInsureCompanyName();
		}
	}
	//保存状态
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the RemindersInfo object as it was received; later picks in the text views do not
		// change it.
		outState.putSerializable("remindersInfo", mRemindersInfo);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initViews() {
		super.setupActionBar(
				getText(R.string.title_insurence_reminder).toString(), 
				2, 
				R.drawable.ic_actionbar_back,//左侧按钮 
				R.drawable.ic_actionbar_record,
				R.drawable.ic_carcondtion_actionbar_bg,
				-1);//标题栏栏背景图
		
		btn_bxgs = (TextView) findViewById(R.id.btn_bxgs);
		btn_bxdqtime = (TextView) findViewById(R.id.btn_bxdqtime);
		btn_bxtx_submit = (Button) findViewById(R.id.btn_bxtx_submit);
		btn_bxdqtime.setOnClickListener(this);
		btn_bxgs.setOnClickListener(this);
		btn_bxtx_submit.setOnClickListener(this);

		//从reminderInfo中取出保险提醒的保险公司和具体日期
		if (mInsureCompanyName != null && !mInsureCompanyName.equals("")) {
			btn_bxgs.setText(mInsureCompanyName);
		}
		if (mNextInsureDate != null && !mNextInsureDate.equals("")) {
			btn_bxdqtime.setText(mNextInsureDate);
		}
	}

	@Override
	public void handleData() {
		// 加载网络数据
		new AsyncLoadInfo().start();
	}

	// 获取网络数据异步线程
	public class AsyncLoadInfo extends Thread {
		@Override
		public void run() {
			// prepare lets calls on this thread that need a Looper succeed; quit is called before
			// loop, so loop returns at once and the thread ends after the request.
			Looper.prepare();
			// Code 0 opens the progress dialog on the main thread before the network call blocks
			// this thread.
			mHandler.sendEmptyMessage(0);
			getInsuranceCompanyData();
			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	// Sets the data behind the AdapterView
	protected void setDataAndUpdateUI() {
		// 保险公司列表
		List<String> list = new ArrayList<String>();
		for (InsuranceCompanyObj insureCompany : mInsureCompanies) {
			// The popup shows only the abbreviation; setCurCarBxData later matches this same text
			// back to the company ID.
			list.add(insureCompany.NameAbbr);
		}

		// 保险公司弹出菜单
		popupView = LayoutInflater.from(this).inflate(R.layout.list_insurence_company, null);
		lv_bxgs_list = (ListView) popupView.findViewById(R.id.lv_bxtx_bxgs_list);
		lv_bxgs_list.setAdapter(new ArrayAdapter<String>(this, R.layout.list_item_insurence_company, list));
		// The popup is 150dp wide and takes focus, so it receives touches and the back key while
		// shown.
		mPopupWindow = new PopupWindow(popupView, DimenUtils.dip2px(this, 150), LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		// A touch that reaches the content view's own listener dismisses the popup and is
		// consumed.
		mPopupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				return true;
			}
		});

		// 选中保险公司项，点击事件
		lv_bxgs_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cast relies on each row of list_item_insurence_company being a TextView, as
				// ArrayAdapter requires for this constructor.
				CharSequence txt = ((TextView) view).getText();
				btn_bxgs.setText(txt);
				if (mPopupWindow.isShowing()) { // 弹出框消失处理
					mPopupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * 获取保险公司数据
	 */
	public void getInsuranceCompanyData() {
		String url = "http://app.insure-service.example/snow_v3/MII/InsureInfo.aspx?fun=1";
		// Only spaces are encoded; no other characters in the URL are escaped.
		url = url.replace(" ", "%20");
		InputStream inputStream = Network.getResponse(url);
		if (null == inputStream) {
			mToast.toastMsg(R.string.network_error);
			mHandler.sendEmptyMessage(2404);
		} else {
			String flag = "UTF-8";
			String jsonData;
			try {
				jsonData = ObjectList.inputStreamTOString(inputStream, flag);
				if (jsonData != null) {
					JSONObject obj;
					try {
						obj = new JSONObject(jsonData);
						JSONObject val = obj.getJSONObject("MG");
						JSONObject statuVal = val.getJSONObject("Status");
						// A Result of "0" means failure and its Reason goes out as code 4404; any
						// other value is treated as success.
						if (statuVal.getString("Result").equals("0")) {// 返回数据有问题
							Message msg = new Message();
							msg.what = 4404;
							msg.obj = statuVal.getString("Reason");
							mHandler.sendMessage(msg);
						} else {
							JSONArray array = val.getJSONArray("Info");
							// The Info array is turned back into text and parsed by fastjson into
							// InsuranceCompanyObj instances.
							mInsureCompanies = JSON.parseArray(array.toString(), InsuranceCompanyObj.class);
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

	@Override
	protected Dialog onCreateDialog(int id) {// 日期选择框
		// showDialog calls this only the first time for a given id and reuses the dialog after
		// that, so c holds the date of the first opening.
		mdialog = null;
		switch (id) {
		case 0:
			c = Calendar.getInstance(); // get current date
			mdialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							// Pads month and day to two digits so the text fits the yyyy-MM-dd
							// format used on submit; for example monthOfYear 2 and dayOfMonth 5
							// give "-03-05".
							if (monthOfYear + 1 > 9) {
								if (dayOfMonth > 9) {
									btn_bxdqtime.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
								} else {
									btn_bxdqtime.setText(year + "-" + (monthOfYear + 1) + "-0" + dayOfMonth);
								}
							} else {
								if (dayOfMonth > 9) {
									btn_bxdqtime.setText(year + "-0" + (monthOfYear + 1) + "-" + dayOfMonth);
								} else {
									btn_bxdqtime.setText(year + "-0" + (monthOfYear + 1) + "-0" + dayOfMonth);
								}
							}
						}
					}, c.get(Calendar.YEAR), // 获得当前年
					c.get(Calendar.MONTH), // 获得当前月，其中月份从0~11中取值
					c.get(Calendar.DAY_OF_MONTH) // Calendar.DAY_OF_MONTH
													// 表示月份中的某天
			);
			break;

		}
		return mdialog;
	}

	// 设置保险信息
	public void setCurCarBxData(String objectId) {
		if (objectId != null) {
			// 获取用户选中的内容
			String company = btn_bxgs.getText().toString();
			String time = btn_bxdqtime.getText().toString();

			if (!company.equals("") && !time.equals("")) {
				// 先判断提醒日期不能早于当前日期

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date userPickDate = null;
				Date today = null;
				try {
					userPickDate = sdf.parse(time);
					String d = sdf.format(new Date());
					today = sdf.parse(d);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				// Only a date strictly earlier than today is rejected, with code 503.
				if (!userPickDate.before(today)) {

					// 获取保险公司编号
					int companyid = 0;
					if (mInsureCompanies != null) {
						for (InsuranceCompanyObj insureCompany : mInsureCompanies) {
							if (insureCompany.NameAbbr.equals(company)) {
								companyid = Integer.parseInt(insureCompany.ID);
							}
						}
					}

					// 开始上传
					String url = "http://app.insure-service.example/snow_v3/MII/InsureInfo.aspx?fun=3&objectid="+ objectId + "&companyId=" + companyid + "&time=" + time;
					url = url.replace(" ", "%20");
					InputStream is = Network.getResponse(url);
					if (null == is) {
						mToast.toastMsg(R.string.network_error);
						mHandler.sendEmptyMessage(2404);
						return;
					} else {
						String flag = "UTF-8";
						try {
							String jsonData = ObjectList.inputStreamTOString(is, flag);
							if (jsonData != null) {
								JSONObject obj;
								try {
									obj = new JSONObject(jsonData);
									JSONObject val = obj.getJSONObject("MG");
									JSONObject status = val.getJSONObject("Status");
									String result = status.getString("Result");
									// Same Result convention as the load: "0" sends the Reason as
									// code 4404 and logs the URL and the response.
									if (result.equals("0")) {
										Message msg = new Message();
										msg.what = 4404;
										msg.obj = status.getString("Reason");
										mHandler.sendMessage(msg);
										Log.e("Byjlinfo_url", url);
										Log.e("Byjlinfo_jsonData", jsonData);
									} else {
										// Code 2200 closes the screen on the main thread.
										mHandler.sendEmptyMessage(2200);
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
				}else{
					mHandler.sendEmptyMessage(503);
				}

			} else {
				mHandler.sendEmptyMessage(502);
			}
		} else {
			// The handler has no case for 1404, so a null objectId produces no visible feedback.
			mHandler.sendEmptyMessage(1404);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bxgs:
			// 公司列表未加载成功时弹出框尚未创建
			if (mPopupWindow != null) {
				// Shown below the company field, offset by -1 pixel horizontally and -10 pixels
				// vertically.
				mPopupWindow.showAsDropDown(v, -1, -10);
			}
			break;
		case R.id.btn_bxdqtime:
			// The id 0 matches the only case in onCreateDialog.
			showDialog(0);
			break;
		case R.id.btn_bxtx_submit:
			new SyncDataToServer(mObjectId).start();
			break;
		case R.id.iv_ab_left_btn:
			finish();
			break;
		case R.id.iv_ab_right_btn:
			forwardIntent = new Intent(InsurenceActivity.this,InsurenceRecordActivity.class);
			// Passes the car ID under the key "mObjectId".
			forwardIntent.putExtra("mObjectId", mObjectId);
			startActivity(forwardIntent);
			break;
		}
	}

	// 上传内容到服务器异步线程
	public class SyncDataToServer extends Thread {
		/**
		 * The car ID is captured when the thread is created and does not change afterwards.
		 */
		String objectId;

		public SyncDataToServer(String objectId) {
			this.objectId = objectId;
		}

		@Override
		public void run() {
			// Uses the same prepare, quit and loop sequence as AsyncLoadInfo, so the thread ends
			// once setCurCarBxData returns.
			Looper.prepare();
			setCurCarBxData(objectId);
			Looper.myLooper().quit();
			Looper.loop();
		}
	}
}
