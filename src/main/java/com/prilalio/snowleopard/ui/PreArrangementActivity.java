/*
 * Lets the user book a service at a store for the current car. The service type (1 to 4) comes
 * from the intent, the saved state or a picker dialog. Each type change, and each car change,
 * calls loadData, which fetches the store list and auto-selects the first store. Date and time are
 * picked in a single shared dialog whose content is swapped per row. handleSubmit reads the labels
 * back, maps the type to the server's code and posts the booking; on success the screen closes.
 */
package com.prilalio.snowleopard.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.ApiClient;
import com.prilalio.snowleopard.api.GlobalNetErrorHandler;
import com.prilalio.snowleopard.api.RequestUtils;
import com.prilalio.snowleopard.api.URLs;
import com.prilalio.snowleopard.bean.CarObject;
import com.prilalio.snowleopard.bean.StoreInfo;
import com.prilalio.snowleopard.ui.widget.CommonAdapter;
import com.prilalio.snowleopard.ui.widget.MGProgressDialog;
import com.prilalio.snowleopard.ui.widget.MyTimePicker;
import com.prilalio.snowleopard.ui.widget.SimpleDialog;
import com.prilalio.snowleopard.ui.widget.SimpleDialogBuilder;
import com.prilalio.snowleopard.ui.widget.ViewHolder;
import com.prilalio.snowleopard.utils.ListViewUtils;
import com.prilalio.snowleopard.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 
 *  ClassName: PreArrangementActivity.java
 *  Function:  车辆预约
 */
public class PreArrangementActivity extends BaseActivity implements BaseActivity.onCarChangeListener {

	private TextView tv_prearrange_type;
	private RelativeLayout rl_prearrange_vehicle;
	private TextView tv_prearrange_vehicle;
	private TextView tv_store_name;
	private TextView tv_prearrange_date;
	private RelativeLayout rl_prearrange_time;
	private TextView tv_prearrange_time;
	private EditText et_remarks;
	private ViewGroup mServiceTypePickerView;
	private TextView tv_call_num;
	private DatePicker mDatePicker;
	private View mDatePickerView;
	private MyTimePicker mMyTimePicker;
	private View mTimePickerView;
	private SimpleDialog mSimpleDialog;
	private ListView mListView;
	private CommonAdapter<StoreInfo> mAdapter;
	private MGProgressDialog mProgressDialog;
	private StoreInfo mSelectedStore;
	private ArrayList<StoreInfo> mStoreInfoList;
	private SimpleDialog mStorePickerDialog;
	private SimpleDialog mDateTimePickerDialog;
	private String mPreArrangeRecordsURL;

	/**
	 * 预约类型 0:未知 1：维修 2：洗车 3：保养 4：代驾
	 */
	private int mServiceType = -1;
	/**
	 * Display name of the current type; stays null when the type is outside 1 to 4, and the label
	 * then keeps its layout text.
	 */
	private String mServiceName;
	/**
	 * Tells the shared confirm button which picker it is showing: true for the date picker, false
	 * for the time picker. Each row's click handler sets it before showing the dialog.
	 */
	private boolean mIsFromDate = false;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_prearrangement);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		mProgressDialog = new MGProgressDialog(mContext);
		setOnCarChangedListenr(this);
		// Built once from the current user's id, token and app key; opened in WebActivity by the
		// right action-bar button.
		mPreArrangeRecordsURL = URLs.PREARRANGE_RECORDS + "?userid=" + mCurUser.getUserId() + "&token="
				+ mCurUser.getAuthToken() + "&appkey=" + RequestUtils.getAppKey(mContext);// 预约记录
		mStoreInfoList = new ArrayList<StoreInfo>();

		// A saved type is restored first; otherwise the intent's "position" extra is used. Both
		// default to 0, which no case below names.
		if (savedInstanceState != null) {
			mServiceType = savedInstanceState.getInt("preArrangeServiceType", 0);
		} else {
			mServiceType = getIntent().getIntExtra("position", 0);
		}

		switch (mServiceType) {

		case 1:
			mServiceName = getString(R.string.title_prearrange_repair);

			break;
		case 2:
			mServiceName = getString(R.string.title_prearrange_car_wash).toString();

			break;
		case 3:
			mServiceName = getString(R.string.title_prearrange_maintenance).toString();

			break;
		case 4:
			mServiceName = getString(R.string.title_prearrange_drive).toString();

			break;
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("preArrangeServiceType", mServiceType);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void initViews() {
		super.setupActionBar(R.string.title_prearrange_service, 2, R.drawable.ic_actionbar_back,
				R.drawable.ic_actionbar_record, R.drawable.ic_4s_actionbar_bg, -1);

		tv_prearrange_type = (TextView) findViewById(R.id.tv_prearrange_type);

		if (!StringUtils.isEmpty(mServiceName)) {
			tv_prearrange_type.setText(mServiceName);
		}

		rl_prearrange_vehicle = (RelativeLayout) findViewById(R.id.rl_prearrange_vehicle);
		tv_prearrange_vehicle = (TextView) findViewById(R.id.tv_prearrange_vehicle);

		// 代驾界面隐藏选择车辆的布局
		if (mServiceType == 4) {
			// The driver service (type 4) needs no vehicle, so the vehicle row is hidden, and
			// loadData sends car id 0.
			rl_prearrange_vehicle.setVisibility(View.GONE);

		} else {

			if (mCurCarObj != null) {
				tv_prearrange_vehicle.setText(mCurCarObj.getVehbrand() + "-" + mCurCarObj.getVehseries());
			}

		}

		tv_store_name = (TextView) findViewById(R.id.tv_store_name);
		tv_prearrange_date = (TextView) findViewById(R.id.tv_prearrange_date);
		rl_prearrange_time = (RelativeLayout) findViewById(R.id.rl_prearrange_time);
		tv_prearrange_time = (TextView) findViewById(R.id.tv_prearrange_time);

		// 代驾界面隐藏选择时间的布局
		if (mServiceType == 4) {
			rl_prearrange_time.setVisibility(View.GONE);
		}

		et_remarks = (EditText) findViewById(R.id.et_remarks);
		tv_call_num = (TextView) findViewById(R.id.tv_call_num);

		// prearrange service type dialog

		mServiceTypePickerView = (ViewGroup) mInflater.inflate(R.layout.layout_dialog_service_type, null);

		// Each child of the picker layout is tagged with its index, and a click maps index i to
		// type i + 1. The children must therefore be ordered as types 1 to 4.
		for (int i = 0; i < mServiceTypePickerView.getChildCount(); i++) {

			TextView itemTextView = (TextView) mServiceTypePickerView.getChildAt(i);
			itemTextView.setTag(i);

			itemTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Example: the third child carries tag 2, so clicking it sets type 3.
					mServiceType = ((Integer) v.getTag()) + 1;
					mServiceName = ((TextView) v).getText().toString();
					if (!StringUtils.isEmpty(mServiceName)) {
						tv_prearrange_type.setText(mServiceName);
					}
					// Both rows are shown again when switching away from type 4, undoing the
					// hiding done in initViews.
					rl_prearrange_vehicle.setVisibility(mServiceType == 4 ? View.GONE : View.VISIBLE);
					rl_prearrange_time.setVisibility(mServiceType == 4 ? View.GONE : View.VISIBLE);
					mSimpleDialog.dismiss();
					// Stores are reloaded because the query depends on the type: type 4 asks with
					// car id 0.
					loadData();
				}
			});

		}

		mSimpleDialog = new SimpleDialogBuilder(mContext).setTitle(R.string.prearrange_info_type)
				.setContentView(mServiceTypePickerView)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();

		// date picker

		mDatePickerView = mInflater.inflate(R.layout.layout_dialog_date_picker, null);
		mDatePicker = (DatePicker) mDatePickerView.findViewById(R.id.datePicker);

		Calendar cal = Calendar.getInstance();
		// Hours, minutes and seconds are zeroed so the minimum date is the start of today, and
		// today itself stays selectable.
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		mDatePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);

		mDatePicker.setMinDate(cal.getTimeInMillis());
		// The date label starts at today, so a submit without opening the picker still has a date.
		tv_prearrange_date.setText(new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()));

		// time picker

		mTimePickerView = mInflater.inflate(R.layout.layout_dialog_time_period_picker_real, null);
		mMyTimePicker = (MyTimePicker) mTimePickerView.findViewById(R.id.myTimerPicker);
		// The default window runs from the current hour to the next. At 14:xx the start is 14 and
		// the end 15, and the label is seeded with the same window.
		mMyTimePicker.setStartHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)).setEndHour(
				Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1);
		tv_prearrange_time.setText(StringUtils.hour2Str(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) + " - "
				+ StringUtils.hour2Str(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1));

		// This one dialog serves both the date and the time rows. onClick swaps in the right
		// content view and title before showing it, and confirm branches on mIsFromDate.
		mDateTimePickerDialog = new SimpleDialogBuilder(mContext).setContentView(mDatePickerView)
				.setTitle(R.string.prompt)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@SuppressLint("SimpleDateFormat")
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mIsFromDate) {
							Calendar calendar = Calendar.getInstance();
							calendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());

							tv_prearrange_date.setText(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
							// The flag is cleared after a date confirm; the time row also sets it
							// to false explicitly before showing.
							mIsFromDate = false;
						} else {
							// The label has the form "start - end"; handleSubmit splits it on "-"
							// to get the two hours.
							tv_prearrange_time.setText(mMyTimePicker.getStartHour() + " - "
									+ mMyTimePicker.getEndHour());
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

		// store select listview

		View view = mInflater.inflate(R.layout.layout_dialog_list_generic, null);
		mListView = (ListView) view.findViewById(R.id.lv_listview);
		// The adapter wraps mStoreInfoList itself, and loadData changes that list in place with
		// clear and addAll. As a result, click positions index the same objects the rows show.
		mListView.setAdapter(mAdapter = new CommonAdapter<StoreInfo>(mContext, mStoreInfoList,
				R.layout.list_item_textview_style2) {

			@Override
			public void convert(ViewHolder holder, StoreInfo item) {
				holder.setText(R.id.tv_text, item.getName());

			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				updateStoreInfoOnUi(mStoreInfoList.get(pos));
				mStorePickerDialog.dismiss();
			}
		});

		mStorePickerDialog = new SimpleDialogBuilder(mContext).setTitle(R.string.dialog_title_store_picker)
				.setContentView(view)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();

	}

	@Override
	public void handleData() {
		loadData();

	}

	@Override
	public void onCarChanged(CarObject curCarObj) {

		// Updates the vehicle label and refreshes the stores for the car that is now current.
		if (mCurCarObj != null) {
			tv_prearrange_vehicle.setText(mCurCarObj.getVehbrand() + "-" + mCurCarObj.getVehseries());
		}
		loadData();
	}

	private void loadData() {

		// Types other than 4 need a car id for the query, so nothing is fetched without a current
		// car and the earlier store list stays.
		if (mServiceType != 4 && mCurCarObj == null) {
			return;
		}

		// 如果是代驾则不传车辆的id,所有车都通用
		ApiClient.reqStoreList(mServiceType == 4 ? 0 : mCurCarObj.getId(), new ApiClient.onReqStartListener() {

			@Override
			public void onReqStart() {
				mProgressDialog.setMessage(R.string.load_data_waiting).show();
			}
		}, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				// The progress dialog is dismissed before parsing, so it also closes when the
				// response reports an error or fails to parse.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				try {
					// Only a present "error" field equal to 0 counts as success; any other
					// response leaves the list and selection unchanged.
					if (response.has("error") && response.getInt("error") == 0) {

						List<StoreInfo> storeInfoList = JSON.parseArray(response
								.getJSONArray("result").toString(), StoreInfo.class);
						mStoreInfoList.clear();
						mStoreInfoList.addAll(storeInfoList);
						// The first store is picked automatically. An empty result clears the
						// earlier selection and labels.
						if (mStoreInfoList.size() != 0) {
							updateStoreInfoOnUi(mStoreInfoList.get(0));
						} else {
							mSelectedStore = null;
							tv_store_name.setText("");
							tv_call_num.setText("");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
	}

	/**
	 * The chosen store is kept in mSelectedStore for handleSubmit. Its phone number goes into
	 * tv_call_num, which the call row dials.
	 */
	protected void updateStoreInfoOnUi(StoreInfo storeInfo) {
		mSelectedStore = storeInfo;
		tv_store_name.setText(storeInfo.getName());
		tv_call_num.setText(storeInfo.getTele());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_btn_confirm:

			handleSubmit();

			break;
		case R.id.rl_prearrange_type: // service type picker

			// Item highlighting is synced to the current type before showing, so the picker marks
			// the active choice.
			checkOutSelectStatus();
			mSimpleDialog.show();

			break;

		/*
		 * 选择当前预约车辆
		 */
		case R.id.rl_prearrange_vehicle:

			mIsNeedToChangeCurCar = false;
			getCarObjListDialog().show();

			break;
		case R.id.rl_prearrange_store:// store picker
			ListViewUtils.setListViewHeightBasedOnChildren(mListView);
			mStorePickerDialog.show();

			break;

		case R.id.rl_prearrange_call:

			// Nothing happens when no store phone is shown. ACTION_DIAL only opens the dialer with
			// the number filled in; it does not place the call.
			if (!StringUtils.isEmpty(tv_call_num.getText())) {

				Intent intent = new Intent();
				intent.setAction("android.intent.action.DIAL");
				intent.setData(Uri.parse("tel:" + tv_call_num.getText()));
				startActivity(intent);
			}

			break;

		case R.id.rl_prearrange_date: // date picker
			mIsFromDate = true;
			mDateTimePickerDialog.setTitle(R.string.prearrange_info_date);
			mDateTimePickerDialog.setContentView(mDatePickerView);
			mDateTimePickerDialog.show();

			break;
		case R.id.rl_prearrange_time: // time picker
			mIsFromDate = false;
			mDateTimePickerDialog.setTitle(R.string.prearrange_info_time);
			mDateTimePickerDialog.setContentView(mTimePickerView);
			mDateTimePickerDialog.show();
			break;

		case R.id.iv_ab_left_btn:
			finish();
			break;

		case R.id.iv_ab_right_btn:

			Intent intent = new Intent(mContext, WebActivity.class);
			intent.putExtra("title", getString(R.string.title_prearrangements_records));
			intent.putExtra("url", mPreArrangeRecordsURL);
			intent.putExtra("fromFlag", 4);
			startActivity(intent);

			break;

		default:
			break;
		}
	}

	/**
	 * Marks child i as selected exactly when mServiceType equals i + 1; types 0 and -1 select no
	 * item.
	 */
	private void checkOutSelectStatus() {

		for (int i = 0; i < mServiceTypePickerView.getChildCount(); i++) {
			TextView itemTextView = (TextView) mServiceTypePickerView.getChildAt(i);

			if (mServiceType == i + 1) {
				itemTextView.setSelected(true);
			} else {
				itemTextView.setSelected(false);
			}

		}
	}

	private void handleSubmit() {

		if (StringUtils.isEmpty(tv_prearrange_date.getText())) {
			mToast.toastMsg(R.string.prearrange_info_date_alert);

		} else if (StringUtils.isEmpty(tv_prearrange_time.getText())) {
			mToast.toastMsg(R.string.prearrange_info_time_alert);

		} else {
			String preArrangeDate = tv_prearrange_date.getText().toString();
			// Example: "14 - 15" splits into "14 " and " 15", which trim to "14" and "15".
			String preArrangeTimeStart = tv_prearrange_time.getText().toString().split("-")[0].trim();
			String preArrangeTimeEnd = tv_prearrange_time.getText().toString().split("-")[1].trim();
			String remarks = et_remarks.getText().toString();

			int serviceType;
			// Picker type 1 is sent as 2 and type 2 as 1; every other type passes through
			// unchanged, e.g. 3 stays 3 and 4 stays 4.
			if (mServiceType == 1) { // 快修对应是2
				serviceType = 2;
			} else if (mServiceType == 2) { // 洗车对应是1
				serviceType = 1;
			} else { // 保养对应是3
				serviceType = mServiceType;
			}

			// A current car and a selected store are both required for every type, including 4.
			// Without either, only the toast below is shown.
			if (mCurCarObj != null && mSelectedStore != null) {
				// 提交预约
				ApiClient.submitPrearrangeOrder(serviceType, mCurUser.getUserId(), mCurCarObj.getId(),
						mSelectedStore.getId(), mSelectedStore.getName(), "",
						preArrangeDate, preArrangeTimeStart, preArrangeTimeEnd, remarks, 0.0, 0.0,
						new ApiClient.onReqStartListener() {

							@Override
							public void onReqStart() {
								mProgressDialog.setMessage(R.string.submit_waiting).show();
							}
						}, new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								if (mProgressDialog != null && mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}

								try {
									// On success a toast is shown and the screen is closed; a
									// non-zero error leaves the form open with no message from
									// this listener.
									if (response.has("error") && response.getInt("error") == 0) {

										mToast.toastMsg("预约提交成功!");
										finish();

									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));

			} else {
				mToast.toastMsg(R.string.alert_you_hava_no_cars_2);
			}

		}

	}

}
