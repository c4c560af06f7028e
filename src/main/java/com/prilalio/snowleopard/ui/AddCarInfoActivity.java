/*
 * Form for adding a car to a device, identified by IMEI and object id, or editing an existing one.
 * handleData loads the stored car info; its callback fills the fields and chains a second request
 * for brand info, which sets the logo and brand text. Brand, series and type chosen in a separate
 * selection screen arrive as intent extras in onNewIntent and are shown in onResume.
 * handleSubmitCarInfo validates the fields and sends them with action 1 for add or 2 for modify;
 * the activity's own onResponse handles that reply. All requests share one progress dialog.
 */
package com.prilalio.snowleopard.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.ApiClient;
import com.prilalio.snowleopard.api.GlobalNetErrorHandler;
import com.prilalio.snowleopard.api.MyVolley;
import com.prilalio.snowleopard.bean.CarBrand;
import com.prilalio.snowleopard.bean.CarBrandInfo;
import com.prilalio.snowleopard.bean.CarInfo;
import com.prilalio.snowleopard.bean.CarSeriers;
import com.prilalio.snowleopard.bean.CarType;
import com.prilalio.snowleopard.bean.User;
import com.prilalio.snowleopard.ui.widget.MGProgressDialog;
import com.prilalio.snowleopard.utils.SoftInputUtils;
import com.prilalio.snowleopard.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加车辆信息页面
 */
public class AddCarInfoActivity extends BaseActivity implements ApiClient.onReqStartListener, Response.Listener<JSONObject> {

	/**
	 * Request code used when opening the brand selection screen.
	 */
	private final int REQUEST_CAR_TYPE = 0x0321;

	private LinearLayout ll_debug_tips;
	private TextView tv_canstate;
	private TextView tv_imei;
	private ImageView iv_car_brand_logo;
	private TextView tv_car_info_brand;
	private EditText et_car_num;
	private EditText et_car_frame_num;
	private EditText et_car_eng_num;
	private EditText et_car_license_num;
	private EditText et_car_reg_cert_num;
	private EditText et_car_sos_num;
	private EditText et_car_device_sim;
	private TextView tv_add_car_belong_key;// 车牌归属地key
	private Dialog mPopupDialog;
	private View mPopupView;

	private User mCurUser;
	private MGProgressDialog mProgressDialog;

	/**
	 * -1 when no value was passed; the debug line then shows "--".
	 */
	private int mCanState;
	/**
	 * Can be null when the intent has no imei extra; restored state defaults to an empty string
	 * instead.
	 */
	private String mIMEI;

	private CarBrand mSelectedCarBrand;
	private CarSeriers mSelectedCarSeriers;
	private CarType mSelectedCarType;

	/**
	 * 是否从修改车辆信息进入
	 */
	private boolean isFromModify;

	/**
	 * Sent with both the load request and the submit request; defaults to 0.
	 */
	private int mObjectId;

	private boolean mIsCarInfoExist;

	/**
	 * Car data from the server; its vehcode is the fallback type code on submit when no new type
	 * was chosen.
	 */
	private CarInfo mCarInfo;

	private CarBrandInfo mCarBrandInfo;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_add_car_info);
	}

	@Override
	public void initData(Bundle savedInstanceState) {

		// Created before any request is made, because every callback and the error handler use it.
		mProgressDialog = new MGProgressDialog(mContext);
		mCurUser = getCurUser();
		if (savedInstanceState != null) {
			mCanState = savedInstanceState.getInt("canState", -1);
			mIMEI = savedInstanceState.getString("imei", "");
			mObjectId = savedInstanceState.getInt("objectId", 0);
			mIsCarInfoExist = savedInstanceState.getBoolean("isCarInfoExist", false);
			isFromModify = savedInstanceState.getBoolean("isFromModify", false);
		} else {
			Intent intent = getIntent();
			mCanState = intent.getIntExtra("canState", -1);
			mIMEI = intent.getStringExtra("imei");
			mObjectId = intent.getIntExtra("objectId", 0);
			mIsCarInfoExist = intent.getBooleanExtra("isCarInfoExist", false);
			isFromModify = intent.getBooleanExtra("isFromModify", false);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("canState", mCanState);
		outState.putString("imei", mIMEI);
		outState.putInt("objectId", mObjectId);
		outState.putBoolean("isCarInfoExist", mIsCarInfoExist);
		outState.putBoolean("isFromModify", isFromModify);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initViews() {
		super.setupActionBar(getText(R.string.title_add_car).toString(), 1, R.drawable.ic_actionbar_back,
		        -1, R.drawable.ic_home_actionbar_bg, -1);

		// Replaces the add-car title set just above when editing.
		if (isFromModify) {
			setTitle(R.string.title_modify_car_info);
		}

		ll_debug_tips = (LinearLayout) findViewById(R.id.ll_debug_tips);
		tv_canstate = (TextView) findViewById(R.id.tv_canstate);
		tv_imei = (TextView) findViewById(R.id.tv_imei);
		iv_car_brand_logo = (ImageView) findViewById(R.id.iv_car_brand_logo);
		tv_car_info_brand = (TextView) findViewById(R.id.tv_car_info_brand);
		et_car_num = (EditText) findViewById(R.id.et_car_num);
		et_car_frame_num = (EditText) findViewById(R.id.et_car_frame_num);
		et_car_eng_num = (EditText) findViewById(R.id.et_car_eng_num);
		et_car_license_num = (EditText) findViewById(R.id.et_car_license_num);
		et_car_reg_cert_num = (EditText) findViewById(R.id.et_car_reg_cert_num);
		et_car_device_sim = (EditText) findViewById(R.id.et_car_device_sim);
		et_car_sos_num = (EditText) findViewById(R.id.et_car_sos_num);

		// 车牌归属地
		tv_add_car_belong_key = (TextView) findViewById(R.id.tv_add_car_belong_key);
		tv_add_car_belong_key.setOnClickListener(this);

		// Inflated without a parent; layout params are supplied when it is added to the dialog
		// below.
		mPopupView = getLayoutInflater().inflate(R.layout.widget_add_car_belong_dialog, null);
		mPopupView.findViewById(R.id.dialog_cancel_btn).setOnClickListener(this);

		mPopupDialog = new Dialog(mContext, R.style.dialogUpdateTheme);
		// Tapping outside does not close the dialog, but the back key does, because it is
		// cancelable.
		mPopupDialog.setCanceledOnTouchOutside(false);
		mPopupDialog.setCancelable(true);
		mPopupDialog.addContentView(mPopupView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mPopupDialog.getWindow().setGravity(Gravity.BOTTOM);

		// 遍历子View ，设置单个Button 的OnClick事件
		for (int i = 0; i < ((LinearLayout) mPopupView).getChildCount(); i++) {
			View firstLevelChildView = ((LinearLayout) mPopupView).getChildAt(i);
			if (firstLevelChildView instanceof LinearLayout) {
				for (int j = 0; j < ((LinearLayout) firstLevelChildView).getChildCount(); j++) {
					View btnView = ((LinearLayout) firstLevelChildView).getChildAt(j);
					if (btnView instanceof Button && btnView.isClickable()) {
						btnView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The chosen text becomes the prefix that submit prepends to the
								// plate number.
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

		// Shows the CAN state and IMEI before the server reply arrives; updateCarInfoOnUI
		// refreshes them later.
		tv_canstate.setText(getString(R.string.add_car_debug_tips_canstate) + (mCanState == -1 ? "--" : mCanState));
		tv_canstate.setVisibility(View.VISIBLE);
		tv_imei.setText(String.format(getString(R.string.add_car_debug_tips_imei), mIMEI));
		ll_debug_tips.setVisibility(View.VISIBLE);

		// Uses its own anonymous listeners rather than this activity's, so the reply never reaches
		// the submit handler in onResponse.
		ApiClient.getCarInfo(mCurUser.getUserId(), mObjectId, mIMEI, new ApiClient.onReqStartListener() {

			@Override
			public void onReqStart() {
				mProgressDialog.setMessage(R.string.load_data_waiting);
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
					// error == 0 means success. Any other reply shows the server reason, or a
					// bad-network message if there is none. A JSONException is only logged.
					if (response.has("error") && response.getInt("error") == 0) {
						mCarInfo = JSON.parseObject(response.getJSONObject("result").toString(), CarInfo.class);
						updateCarInfoOnUI(mCarInfo);
					}
					else {
						mToast.toastMsg(response.has("reason")?response.getString("reason").toString():getText(R.string.bad_network).toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));

	}

	/**
	 * Starts the brand request first, then fills the form fields from the same CarInfo while that
	 * request runs.
	 */
	protected void updateCarInfoOnUI(CarInfo carInfo) {
		if (carInfo != null) {
			getCarBrandInfo(carInfo);

			if (isFromModify) {
				tv_canstate.setVisibility(View.GONE);
			} else {
				tv_canstate.setText(getString(R.string.add_car_debug_tips_canstate) + (mCanState == -1 ? "--" : mCanState));
				tv_canstate.setVisibility(View.VISIBLE);
			}
			tv_imei.setText(String.format(getString(R.string.add_car_debug_tips_imei), mIMEI));
			ll_debug_tips.setVisibility(View.VISIBLE);

			tv_add_car_belong_key.setText(carInfo.getCityname());
			// Drops the first character, the plate prefix, which is shown separately in the prefix
			// view. The stored name therefore needs at least one character.
			et_car_num.setText(carInfo.getVehname().substring(1));
			et_car_frame_num.setText(carInfo.getVehshell());
			et_car_eng_num.setText(carInfo.getVeheng());
			et_car_license_num.setText(carInfo.getDrivecode());
			et_car_reg_cert_num.setText(carInfo.getVehregcode());
			et_car_device_sim.setText(carInfo.getVehsim());
			et_car_sos_num.setText(carInfo.getVehsos());
		}
	}

	protected void getCarBrandInfo(CarInfo carInfo) {
		// No start listener is passed, so no progress is shown for this request; the reply still
		// dismisses the dialog if it is open.
		ApiClient.getCarBrandInfo(carInfo.getVehcode(), null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				try {
					if (response.has("error") && response.getInt("error") == 0) {
						mCarBrandInfo = JSON.parseObject(response.getJSONObject("result").toString(), CarBrandInfo.class);
						updateCarBrandInfoOnUI(mCarBrandInfo);
					}
					else {
						mToast.toastMsg(response.has("reason") ? response.getString("reason").toString() : getText(R.string.bad_network).toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
	}

	private void updateCarBrandInfoOnUI(CarBrandInfo carBrandInfo) {
		if (carBrandInfo != null) {
			// The logo is fetched only for a non-empty URL; the placeholder is used both while
			// loading and on failure.
			if (!StringUtils.isEmpty(carBrandInfo.getVehlog())) {
				MyVolley.getImageLoader().get(
				        carBrandInfo.getVehlog(),
				        ImageLoader.getImageListener(iv_car_brand_logo, R.drawable.ic_car_logo_holder,
				                R.drawable.ic_car_logo_holder));
			}

			// Brand goes on the first line, series and type on the second.
			tv_car_info_brand.setText(carBrandInfo.getVehbrand() + "\r\n" + carBrandInfo.getVehseries() + " " + carBrandInfo.getVehtype());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ll_car_info_brand :
			// The choices come back as extras handled in onNewIntent.
			startActivityForResult(new Intent(mContext, AddCarSelCarBrandActivity.class), REQUEST_CAR_TYPE);
			break;

		case R.id.tv_add_car_belong_key :// 车牌归属地
			// Tapping the prefix view toggles the dialog.
			if (mPopupDialog.isShowing()) {
				mPopupDialog.dismiss();
			} else {
				mPopupDialog.show();
			}
			break;
		case R.id.tv_btn :
			handleSubmitCarInfo();
			break;

		case R.id.iv_ab_left_btn :
			finish();
			break;

		case R.id.dialog_cancel_btn :
			if (mPopupDialog.isShowing()) {
				mPopupDialog.dismiss();
			}
			break;
		}
	}

	/**
	 * 处理提交车辆信息
	 */
	private void handleSubmitCarInfo() {

		// The brand text is empty until either the server brand info or a local selection fills
		// it.
		if (StringUtils.isEmpty(tv_car_info_brand.getText().toString())) {// 车辆品牌不能为空
			mToast.toastMsg(R.string.alert_car_brand_empty);
		} else if (StringUtils.isEmpty(et_car_num.getText())) {// 车牌号不能为空
			mToast.toastMsg(R.string.alert_car_num_empty);
			SoftInputUtils.requestFocus(mContext, et_car_num);
		} else {
			// The pattern is one letter followed by five letters or digits. matches() needs the
			// whole input to fit, so "A12345" passes, while "A1234" and "A123456" fail.
			Pattern p = Pattern.compile("[a-zA-Z]{1}[a-zA-Z0-9]{5}");
			Matcher m = p.matcher(et_car_num.getText().toString());

			if (et_car_num.getText().toString().trim().length() < 6 || !m.matches()) {// 车牌号码格式错误
				mToast.toastMsg(R.string.alert_car_num_error);
				SoftInputUtils.requestFocus(mContext, et_car_num);
			} else if (!et_car_frame_num.getText().toString().equals("") && et_car_frame_num.getText().toString().length() < 6) {// 车辆架号长度不正确
				mToast.toastMsg(R.string.alert_car_frame_num_length_error);
				SoftInputUtils.requestFocus(mContext, et_car_frame_num);
			} else if (!et_car_eng_num.getText().toString().equals("") && et_car_eng_num.getText().toString().length() < 6) {// 车辆发动机号长度不正确
				mToast.toastMsg(R.string.alert_car_eng_num_length_error);
				SoftInputUtils.requestFocus(mContext, et_car_eng_num);
			} else if (!et_car_device_sim.getText().toString().equals("") && et_car_device_sim.getText().toString().length() < 11) {
				// 设备卡号规则
				// 设备卡号长度必须大于等于11位
				mToast.toastMsg(R.string.alert_car_device_sim_error);
				SoftInputUtils.requestFocus(mContext, et_car_device_sim);
			} else {

				// Registers this activity as the start and response listener for the submit
				// request.
				ApiClient.setListeners(this, this, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));

				// 1 means add, 2 means modify.
				int action = 1;
				if (isFromModify) {
					action = 2;
				}

				// The type code is the newly chosen type if there is one, otherwise mCarInfo's
				// vehcode, so mCarInfo must have loaded when no type was picked. The plate is sent
				// as the prefix text followed by the typed number.
				ApiClient.setUserCarInfo(
						action,
						mCurUser.getUserId(),
						mObjectId,
						mIMEI,
						mSelectedCarType == null ? mCarInfo.getVehcode() : mSelectedCarType.getTypeCode(),
						tv_add_car_belong_key.getText().toString() + et_car_num.getText().toString(),
						et_car_frame_num.getText().toString(), et_car_eng_num.getText().toString(), et_car_license_num.getText().toString(),
						et_car_reg_cert_num.getText().toString(), et_car_sos_num.getText().toString(), et_car_device_sim.getText().toString());
			}
		}
	}

	/**
	 * For each of brand, series and type, a non-null extra replaces the current selection, and a
	 * missing extra keeps the previous one. On reuse Android calls this before onResume, which
	 * then displays the result.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		CarBrand carBrand = (CarBrand) intent.getSerializableExtra("mSelectedCarBrand");
		if (mSelectedCarBrand == null && carBrand != null) {
			mSelectedCarBrand = carBrand;
		} else if (mSelectedCarBrand != null && carBrand != null && !mSelectedCarBrand.equals(carBrand)) {
			mSelectedCarBrand = carBrand;
		}

		CarSeriers carSeries = (CarSeriers) intent.getSerializableExtra("mSelectedCarSeriers");
		if (mSelectedCarSeriers == null && carSeries != null) {
			mSelectedCarSeriers = carSeries;
		} else if (mSelectedCarSeriers != null && carSeries != null && !mSelectedCarSeriers.equals(carSeries)) {
			mSelectedCarSeriers = carSeries;
		}

		CarType carType = (CarType) intent.getSerializableExtra("mSelectedCarType");
		if (mSelectedCarType == null && carType != null) {
			mSelectedCarType = carType;
		} else if (mSelectedCarType != null && carType != null && !mSelectedCarType.equals(carType)) {
			mSelectedCarType = carType;
		}
	}

	/**
	 * Only updates the display once brand, series and type are all chosen, overwriting whatever
	 * the server brand info showed.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (mSelectedCarBrand != null && mSelectedCarSeriers != null && mSelectedCarType != null) {

			tv_car_info_brand.setText(mSelectedCarBrand.getBrandName() + "\r\n" + mSelectedCarSeriers.getSeriesName() + " "
			        + mSelectedCarType.getTypeName());

			MyVolley.getImageLoader().get(
			        mSelectedCarBrand.getLogo(),
			        ImageLoader.getImageListener(iv_car_brand_logo, R.drawable.ic_car_logo_holder,
			                R.drawable.ic_car_logo_holder));
		}
	}

	/**
	 * Start callback for the submit request registered through ApiClient.setListeners.
	 */
	@Override
	public void onReqStart() {
		mProgressDialog.setMessage(getText(R.string.load_data_waiting).toString());
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	@Override
	public void onResponse(JSONObject response) {
		// Dismisses the progress dialog if one exists and is showing.
		if ((mProgressDialog != null) && (mProgressDialog.isShowing())) {
			mProgressDialog.dismiss();
		}

		try {
			if (response.has("error") && response.getInt("error") == 0) {
				// For a modification, shows a toast, closes the page and posts an empty CarInfo on
				// the default EventBus for its subscribers. For an addition, starts MainActivity
				// in a cleared task.
				if (isFromModify) {
					mToast.toastMsg("修改成功");
					finish();
					EventBus.getDefault().post(new CarInfo());
				} else {
					Intent intent = new Intent(mContext, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				}
			}
			else {
				// Shows the server reason, or the bad-network text if there is none.
				mToast.toastMsg(response.has("reason")?response.getString("reason"):getText(R.string.bad_network));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity itself, not a child view, hides the keyboard on press
		// and is still passed to the default handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			SoftInputUtils.hideSoftInput(mContext);
		}
		return super.onTouchEvent(event);
	}
}
