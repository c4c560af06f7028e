/*
 * Shows and edits a car's maintenance reminder: a worker thread fetches the last maintenance
 * record and the next planned mileage and date from the server, and another worker thread sends
 * the user's choice back. Both workers only report to the UI by posting numeric codes to mHandler,
 * which runs on the thread that built the activity and handles the progress dialog, toasts, screen
 * updates and closing. Loaded data reaches the UI through the mByObjectData field, and the form
 * values reach the sync thread through mMailage and btn_nexttime's text. The mileage is picked
 * from a popup list or typed in a dialog, and the date comes from a date picker dialog.
 */
package com.prilalio.snowleopard.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.Network;
import com.prilalio.snowleopard.api.ObjectList;
import com.prilalio.snowleopard.bean.ByObjectData;
import com.prilalio.snowleopard.bean.RemindersInfo;
import com.prilalio.snowleopard.utils.DimenUtils;
import com.prilalio.snowleopard.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MaintenanceActivity extends BaseActivity {

	private TextView btn_mileage, btn_nexttime;
	private Button btn_yes;
	private TextView tv_lasttime, tv_lastmileage, tv_lastmoney;
	private ListView lv_mileage_list ;
	private Calendar c;
	private Dialog mdialog;
	/**
	 * Comes from the reminder passed in or restored, and is 0 when there is none; it is shown
	 * as-is, without the unit, until the server data arrives.
	 */
	private int mNextMaintainMileage;
	/**
	 * Mileage text read from btn_mileage when the user confirms, then stripped of its "公里" unit on
	 * the sync thread before it goes into the request.
	 */
	private String mMailage;
	private View popupView;
	// 剩余公里数选择弹出框
	private PopupWindow mPopupWindow;
	private Intent forwardIntent;
	private RemindersInfo mRemindersInfo;
	private LinearLayout ll_lastbyinfo_content_wrapper;
	/**
	 * Written by the loading thread just before it sends code 200, and read only in
	 * setDataAndUpdateUI when that code is handled.
	 */
	private ByObjectData mByObjectData;
	private String mNextMaintainDate;
	private String mObjectId;

	/**
	 * Built in a field initializer without a Looper argument, so it is bound to the thread that
	 * creates the activity and every case below runs there. Codes: 0 shows the progress dialog,
	 * 200 shows the loaded data, 2200 means the sync succeeded, 4404 carries the server's reason
	 * in obj, and the others report parse, input, date, id or network failures.
	 */
	public Handler mHandler = new Handler(new Handler.Callback() {
		// Created only by code 0, which only the loading thread sends, so each case checks it for
		// null before dismissing it.
		ProgressDialog progressDialog;
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
				progressDialog = ProgressDialog.show(mContext, "", "", false, true);
				progressDialog.setCanceledOnTouchOutside(false);
				break;
				
			case 200:
				if (progressDialog != null ) {
					progressDialog.dismiss();
				}
				setDataAndUpdateUI();
				break;
			
			case 404:
				Toast.makeText(mContext, "解析失败", Toast.LENGTH_SHORT).show();
				if (progressDialog != null ) {
					progressDialog.dismiss();
				}
				break;

			case 502:
				if (progressDialog != null ) {
					progressDialog.dismiss();
				}
				Toast.makeText(mContext, "您还未填写必要信息", Toast.LENGTH_SHORT).show();
				break;
				
			case 503:
				if (progressDialog != null ) {
					progressDialog.dismiss();
				}
				Toast.makeText(mContext, "提醒日期不能早于当前日期", Toast.LENGTH_SHORT).show();
				break;
				
			case 1404:
				Toast.makeText(mContext, "设备信息有误,请求失败", Toast.LENGTH_SHORT).show();
				if (progressDialog != null ) {
					progressDialog.dismiss();
				}
				break;
			case 2404:
				Toast.makeText(mContext, "服务器请求失败", Toast.LENGTH_SHORT).show();
				if (progressDialog != null ) {
					progressDialog.dismiss();
				}
				
				break;
			case 2200:
				if (progressDialog != null ) {
					progressDialog.dismiss();
				}
				finish();
				// Posts an empty RemindersInfo on the default EventBus so that any subscriber can
				// react to the saved reminder.
				EventBus.getDefault().post( new RemindersInfo());
				Toast.makeText(mContext, "保养提醒设置成功！", Toast.LENGTH_SHORT).show();
				break;
			case 4404:
				Toast.makeText(mContext,
						"请求失败，原因：" + msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				if (progressDialog != null ) {
					progressDialog.dismiss();
				}
				break;
			default:
				break;
			}
			return true;
		}
	});
	
	
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_maintenance);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		mObjectId = mCurCarObj.getId()+"";
		
		// A saved state takes priority over the launching intent; if both give null, the mileage
		// stays 0 and the date null.
		if( savedInstanceState != null){
			mRemindersInfo = (RemindersInfo) savedInstanceState.getSerializable("remindersInfo");
		}else{
			mRemindersInfo = (RemindersInfo) this.getIntent().getSerializableExtra("remindersInfo");
		}
		if( mRemindersInfo != null ){
			mNextMaintainMileage = mRemindersInfo.getNextMaintainMileage();
			mNextMaintainDate = mRemindersInfo.getNextMaintainDate();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("remindersInfo", mRemindersInfo);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initViews() {
		super.setupActionBar(
				getText(R.string.title_maintenance_reminder).toString(), 2,
				R.drawable.ic_actionbar_back,
				R.drawable.ic_actionbar_record,
				R.drawable.ic_carcondtion_actionbar_bg, -1);

		btn_mileage = (TextView) findViewById(R.id.btn_mileage);
		btn_nexttime = (TextView) findViewById(R.id.btn_nexttime);
		btn_yes = (Button) findViewById(R.id.btn_yes);
		// 上次保养信息
		tv_lasttime = (TextView) findViewById(R.id.tv_lasttime);
		tv_lastmileage = (TextView) findViewById(R.id.tv_lastmileage);
		tv_lastmoney = (TextView) findViewById(R.id.tv_lastmoney);

		// 保养弹出框布局
		popupView = LayoutInflater.from(this).inflate( R.layout.list_remain_mileage, null);
		lv_mileage_list = (ListView) popupView.findViewById(R.id.lv_mailage_list);
		String[] dataSource = getResources().getStringArray(R.array.mileage);
		lv_mileage_list.setAdapter( new ArrayAdapter( this, R.layout.list_item_remain_mileage_, dataSource ) );
		// 160 dp is converted to pixels for the popup width; because the window is focusable and
		// touchable outside, touches outside it and the back key dismiss it.
		mPopupWindow = new PopupWindow(popupView, DimenUtils.dip2px(this, 160),LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		
		ll_lastbyinfo_content_wrapper = (LinearLayout) findViewById(R.id.ll_lastbyinfo_content_wrapper);
		btn_mileage.setText(mNextMaintainMileage+"");
		if (mNextMaintainDate != null && !mNextMaintainDate.equals("")) {
			btn_nexttime.setText(mNextMaintainDate);
		}
		btn_mileage.setOnClickListener(this);
		btn_nexttime.setOnClickListener(this);
		btn_yes.setOnClickListener(this);

		// A touch that reaches the popup's own content view, outside the list rows, closes the
		// popup and is consumed.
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
		
		lv_mileage_list.setOnItemClickListener( new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				CharSequence txt = ((TextView)view).getText();
				// The "自定义" row opens a text dialog instead of copying its text; whatever is typed
				// gets "公里" appended, so "8000" becomes "8000公里".
				if( txt.toString().equals("自定义") ){
						final EditText inputServer = new EditText(mContext);
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle("请输入剩余公里数:").setView(inputServer)
								.setNegativeButton("取消", null);
						builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										String customStr = inputServer.getText().toString();
										try{
											btn_mileage.setText( new StringBuilder(String.valueOf(customStr)).append("公里").toString() );
										} catch (NumberFormatException e) { 
									         Toast.makeText(mContext, "格式输入错误,请重新输入", Toast.LENGTH_SHORT).show();
									         mPopupWindow.showAsDropDown( btn_mileage, -1, -10);
										}
									}
								});
						builder.show();
						if (mPopupWindow.isShowing()) {
							mPopupWindow.dismiss();
						}
				}else{
					// Rows other than "自定义" are copied as they are into btn_mileage, so their text
					// is what later becomes the mile parameter once any trailing "公里" is removed.
					btn_mileage.setText(txt);
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
				}
			}
		});
	}

	@Override
	public void handleData() {
		// Loads the server data off the main thread, using the mObjectId set in initData.
		new AsyncLoadInfo(mObjectId).start();
	}

	/**
	 * 用服务器返回的保养数据更新界面
	 */
	protected void setDataAndUpdateUI() {
		// Both the last date and the last mileage must be non-empty for the last-maintenance block
		// to be shown; otherwise the whole wrapper is hidden. An empty cost is shown as "0元".
		if (!mByObjectData.LastMaintainDate.equals("") && !mByObjectData.LastMaintainMile.equals("")) {
			tv_lasttime.setText(mByObjectData.LastMaintainDate);
			tv_lastmileage.setText(mByObjectData.LastMaintainMile + "公里");
			if (mByObjectData.LastMaintainCost.equals("")) {
				tv_lastmoney.setText("0元");
			} else {
				tv_lastmoney.setText(mByObjectData.LastMaintainCost + "元");
			}
		} else {
			ll_lastbyinfo_content_wrapper.setVisibility(View.GONE);
		}

		// Server values replace the values from the intent only when they are non-empty; the
		// mileage gets the "公里" suffix, which setCurCarByData later removes.
		if (!mByObjectData.SurplusMileage.equals("")) {
			btn_mileage.setText(mByObjectData.SurplusMileage + "公里");
		}
		if (!mByObjectData.NextMaintainDate.equals("")) {
			btn_nexttime.setText(mByObjectData.NextMaintainDate);
		}
	}
	
	/**
	 * 后台加载数据
	 */
	public class AsyncLoadInfo extends Thread {
		String objectId;
		
		public AsyncLoadInfo(String objectId) {
			this.objectId = objectId;
		}

		public void run() {
			// Gives this worker thread a Looper, which showing a Toast from here needs; the Looper
			// is then told to quit, so loop() returns and the thread ends after the request.
			Looper.prepare();
			// Code 0 opens the progress dialog on the handler's thread before the blocking request
			// starts.
			mHandler.sendEmptyMessage(0);
			getCurCarBytxData(objectId);
			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	/**
	 * 从服务器获取本车保养数据
	 */
	public void getCurCarBytxData( String objectId ) {
		if (objectId != null) {
			String bytxUrl = new StringBuilder(
					"http://api.example/snow_v3/MII/MaintenanceInfo.aspx?fun=1&objectId=").append(objectId)
					.toString();
			// Spaces are the only characters escaped before the request is sent.
			bytxUrl = bytxUrl.replace(" ", "%20");// 处理空格问题
			InputStream is = Network.getResponse(bytxUrl);
			// 与后台交互失败
			if (is == null) {
				mToast.toastMsg(R.string.network_error);
				mHandler.sendEmptyMessage(2404);
			} else {
				try {
					String jsonData = ObjectList.inputStreamTOString(is, "UTF-8");
					if (jsonData != null) {
						try {
							JSONObject jsonObj = new JSONObject(jsonData);
							// The reply is expected as MG.Status.Result, where "0" means failure
							// with the text in MG.Status.Reason; any other value means MG.Info
							// holds the data that fastjson maps onto ByObjectData.
							JSONObject mgValObj = jsonObj.getJSONObject("MG");
							JSONObject statusValObj = mgValObj.getJSONObject("Status");
							String resultVal = statusValObj.getString("Result");
							if (resultVal.equals("0")) {
								Message msg = new Message();
								msg.what = 4404;
								msg.obj = statusValObj.getString("Reason");
								mHandler.sendMessage(msg);
							} else {
								JSONObject infoValObj = mgValObj.getJSONObject("Info");
								ByObjectData byObjectData = JSON.parseObject(infoValObj.toString(),ByObjectData.class);
								mByObjectData = byObjectData;
								mHandler.sendEmptyMessage(200);
							}
						} catch (JSONException e) {
							e.printStackTrace();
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
		} else {
			mHandler.sendEmptyMessage(1404);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_ab_left_btn:
			finish();
			break;

		case R.id.iv_ab_right_btn:
			forwardIntent = new Intent(this, MaintenanceRecordActivity.class);
			// The record screen receives the same id under the key "mObjectId".
			forwardIntent.putExtra("mObjectId", mObjectId);
			startActivity(forwardIntent);
			break;
			
		case R.id.btn_mileage:
			mPopupWindow.showAsDropDown( v, -1, -10);
			break;
			
		case R.id.btn_nexttime:
			showRQDialog();
			break;
			
		case R.id.btn_yes:
			mMailage = btn_mileage.getText().toString();
			// Checks run in order and the first failure shows its message and stops. A mileage
			// still at its initial "0", with no reminder and no server value, is refused here.
			if (StringUtils.isEmpty(mMailage)) {
				mToast.toastMsg(R.string.error_empty_mileage);
				return;
			}
			if (mMailage.equals("0")) {
				mToast.toastMsg(R.string.error_zero_mileage);
				return;
			}
			if (StringUtils.isEmpty(btn_nexttime.getText())) {
				mToast.toastMsg(R.string.error_empty_date);
				return;
			}
			// Only after these checks does the sync thread start, and it reads mMailage and
			// btn_nexttime itself.
			new SyncDataToServer(mObjectId).start();
			break;
		default:
			break;
		}
	}

	/**
	 * 后台同步服务器保养信息
	 */
	public class SyncDataToServer extends Thread {
		String objectId;
		public SyncDataToServer(String objectId) {
			this.objectId = objectId;
		}
		@Override
		public void run() {
			// Same Looper setup as AsyncLoadInfo, because setCurCarByData may show a toast through
			// mToast on this thread; this thread sends no code 0, so no progress dialog is opened.
			Looper.prepare();
			setCurCarByData(objectId);
			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	/**
	 * 同步 本车 保养数据信息
	 * 
	 * @param objectId
	 */
	@SuppressLint("SimpleDateFormat")
	public void setCurCarByData (String objectId) {
		if (objectId != null) {

			// 去掉末尾的"公里"单位
			if( !StringUtils.isEmpty(mMailage) && !mMailage.equals("0") && mMailage.endsWith("公里") ){
				mMailage = mMailage.substring(0, mMailage.length()-2 );
			}
			String time = btn_nexttime.getText().toString();
			if (!mMailage.equals("") && !time.equals("")) {

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date userPickDate = null;
				Date today = null;
				try {
					userPickDate = sdf.parse(time);
					// Formatting and re-parsing the current time drops its clock part, so today is
					// midnight; picking today's date gives equal dates, before() is false, and the
					// date is accepted.
					today = sdf.parse( sdf.format( new Date() ) );
				} catch (ParseException e1) {	
					e1.printStackTrace();
				}
				
				// A date before today is refused with code 503 and no request is sent.
				if( userPickDate.before(today) ){
					mHandler.sendEmptyMessage(503);	
				}else{
					String url = new StringBuilder(
							"http://api.example/snow_v3/MII/MaintenanceInfo.aspx?fun=5&objectId=").
							append(objectId).
							append("&mile=").
							append(mMailage).
							append("&time=").
							append(time).toString();
					url = url.replace(" ", "%20");
					InputStream is = Network.getResponse(url);
					// 与后台交互失败
					if (is == null) {
						mToast.toastMsg(R.string.network_error);
						mHandler.sendEmptyMessage(2404);
					} else {
						try {
							String jsonData = ObjectList.inputStreamTOString(is, "UTF-8");
							if (jsonData != null) {
								try {
									JSONObject jsonObj = new JSONObject(jsonData);
									JSONObject mgValObj = jsonObj.getJSONObject("MG");
									JSONObject statusValObj = mgValObj.getJSONObject("Status");
									String resultVal = statusValObj.getString("Result");
									// Same reply format as the load request; "0" sends the reason
									// with code 4404 and logs the URL and raw reply, while any
									// other result sends 2200, which closes the screen.
									if (resultVal.equals("0")) {
										Message msg = new Message();
										msg.what = 4404;
										msg.obj = statusValObj.getString("Reason");
										mHandler.sendMessage(msg);
										Log.e("Byjlinfo_url", url);
										Log.e("Byjlinfo_jsonData", jsonData);
									} else {
										mHandler.sendEmptyMessage(2200);
									}
								} catch (JSONException e) {
									e.printStackTrace();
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
				// An empty mileage or date after stripping sends code 502.
				mHandler.sendEmptyMessage(502);
			}
		} else {
			mHandler.sendEmptyMessage(1404);
		}

	}

	// 显示保养日期对话框
	private void showRQDialog() {
		// Activity.showDialog creates dialog 0 through onCreateDialog only the first time; later
		// calls show the same instance again.
		showDialog(0);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		mdialog = null;
		switch (id) {
		case 0:
			// 使用DatePickerDialog显示保养日期对话框
			c = Calendar.getInstance();
			mdialog = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
							// monthOfYear counts from 0, so 1 is added, and a month or day of 9 or
							// less gets a leading zero to fit yyyy-MM-dd. For example, monthOfYear
							// 2 with dayOfMonth 5 gives "-03-05", and monthOfYear 10 with
							// dayOfMonth 12 gives "-11-12".
							if (monthOfYear + 1 > 9) {
								if (dayOfMonth > 9) {
									btn_nexttime.setText(new StringBuilder().append(year).append("-")
											.append((monthOfYear + 1)).append("-")
											.append(dayOfMonth));
								} else {
									btn_nexttime.setText(new StringBuilder().append(year).append("-")
											.append((monthOfYear + 1)).append("-0")
											.append(dayOfMonth));
								}
							} else {
								if (dayOfMonth > 9) {
									btn_nexttime.setText(new StringBuilder().append(year).append("-0")
											.append((monthOfYear + 1)).append("-")
											.append(dayOfMonth));
								} else {
									btn_nexttime.setText(new StringBuilder().append(year).append("-0")
											.append((monthOfYear + 1)).append("-0")
											.append(dayOfMonth));
								}
							}
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
			break;
		default:
			break;
		}
		// Any id other than 0 returns null, so no dialog exists for it.
		return mdialog;
	}
}
