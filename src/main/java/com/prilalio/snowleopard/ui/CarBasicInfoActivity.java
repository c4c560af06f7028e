/*
 * Shows one vehicle's details by combining the CarObject passed in by the caller with a CarInfo
 * fetched from the server. initData reads or restores the CarObject, initViews binds the widgets,
 * and handleData starts the fetch. Each successful response is parsed into mCarInfo and written to
 * the views by loadCarInfo. The fetch runs again whenever a CarInfo event arrives on the EventBus,
 * and the edit button opens AddCarInfoActivity in modify mode.
 */
package com.prilalio.snowleopard.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.ApiClient;
import com.prilalio.snowleopard.api.GlobalNetErrorHandler;
import com.prilalio.snowleopard.api.MyVolley;
import com.prilalio.snowleopard.bean.CarInfo;
import com.prilalio.snowleopard.bean.CarObject;
import com.prilalio.snowleopard.ui.widget.CircleImageView;
import com.prilalio.snowleopard.ui.widget.MGProgressDialog;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆基本信息(车牌号、车架号、发动机号等)
 * 
 */
public class CarBasicInfoActivity extends BaseActivity
{

	private TextView tv_car_info_brand;

	private TextView tv_car_info_license_num;

	private TextView tv_car_info_frame_num;

	private TextView tv_car_info_eng_num;

	private TextView tv_car_info_drive_license;

	private TextView tv_car_info_reg_cert;

	private TextView tv_car_device_sim;

	private TextView tv_car_sos_tel_num;

	private CircleImageView civ_car_logo;

	/**
	 * Supplied under the "carObj" key. reqCarInfo, loadCarInfo and onClick all dereference it, so
	 * it must be set before they run.
	 */
	private CarObject mCarObj;

	private MGProgressDialog mProgressDialog;

	/**
	 * Stays null until a response with error 0 is parsed. initViews and loadCarInfo both check it.
	 */
	private CarInfo mCarInfo;

	private TextView tv_imei;

	@Override
	public void setContentView()
	{
		setContentView(R.layout.activity_car_basic_info);
	}

	@Override
	public void initData(Bundle savedInstanceState)
	{
		// Pairs with the unregister in onDestroy so that onEventMainThread can receive CarInfo
		// posts.
		EventBus.getDefault().register(this);
		mProgressDialog = new MGProgressDialog(mContext);
		// After recreation, the saved copy is used instead of the launching intent's extra.
		if (savedInstanceState != null)
		{
			this.mCarObj = (CarObject) savedInstanceState.getSerializable("carObj");
		}
		else
		{
			this.mCarObj = (CarObject) getIntent().getSerializableExtra("carObj");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Keeps the CarObject across recreation so initData can read it back under the same key.
		outState.putSerializable("carObj", mCarObj);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initViews()
	{
		// mCarInfo is normally still null here, so the generic title shows until loadCarInfo
		// replaces it.
		setupActionBar(mCarInfo==null?getText(R.string.title_my_car).toString() : 
			mCarObj.getVehbrand()+" - "+ mCarObj.getVehseries() +" "+ mCarInfo.getVehname(),
				2,
				R.drawable.ic_actionbar_back,
				R.drawable.ic_actionbar_edit,
				R.drawable.ic_home_actionbar_bg, -1);

		tv_imei = (TextView) findViewById(R.id.tv_imei);
		civ_car_logo = (CircleImageView) findViewById(R.id.civ_car_logo);
		tv_car_info_brand = (TextView) findViewById(R.id.tv_car_info_brand);
		tv_car_info_license_num = (TextView) findViewById(R.id.tv_car_info_license_num);
		tv_car_info_frame_num = (TextView) findViewById(R.id.tv_car_info_frame_num);
		tv_car_info_eng_num = (TextView) findViewById(R.id.tv_car_info_eng_num);
		tv_car_info_drive_license = (TextView) findViewById(R.id.tv_car_info_drive_license);
		tv_car_info_reg_cert = (TextView) findViewById(R.id.tv_car_info_reg_cert);
		tv_car_device_sim = (TextView) findViewById(R.id.tv_car_device_sim);
		tv_car_sos_tel_num = (TextView) findViewById(R.id.tv_car_sos_tel_num);

	}

	@Override
	public void handleData()
	{
		reqCarInfo();
	}

	/**
	 * The posted CarInfo itself is ignored. Any such event just triggers a fresh fetch.
	 */
	public void onEventMainThread(CarInfo carInfo)
	{
		reqCarInfo();
	}

	/**
	 * 请求车辆信息
	 */
	private void reqCarInfo()
	{
		ApiClient.getCarInfo(mCurUser.getUserId(), mCarObj.getId(), mCarObj.getImei(), new ApiClient.onReqStartListener()
		{

			@Override
			public void onReqStart()
			{
				mProgressDialog.setMessage(R.string.load_data_waiting);
				// Avoids showing the dialog a second time when a refresh starts while it is still
				// visible.
				if (!mProgressDialog.isShowing())
				{
					mProgressDialog.show();
				}

			}
		}, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				if (mProgressDialog.isShowing())
				{
					mProgressDialog.dismiss();
				}
				try
				{
					// Only error 0 counts as success. The object under "result" is reparsed with
					// fastjson into CarInfo.
					if (response.has("error") && response.getInt("error") == 0)
					{
						mCarInfo = JSON.parseObject(response.getJSONObject("result").toString(), CarInfo.class);
						loadCarInfo(mCarInfo);
					}
					else
					{
						// For example, {"error":3,"reason":"x"} toasts "x", and a body without
						// "error" toasts the bad-network text. An "error" without "reason" throws
						// and falls into the catch below, which shows that same text.
						mToast.toastMsg(response.has("error") ? response.getString("reason").toString() :
							getText(R.string.bad_network).toString());
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					mToast.toastMsg(getText(R.string.bad_network).toString());
				}
			}
		}, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));

	}

	protected void loadCarInfo(CarInfo carInfo)
	{
		// Checking both the field and the argument means a call before the first successful fetch
		// does nothing.
		if (this.mCarInfo == null || carInfo == null)
			return;

		setTitle(mCarObj.getVehbrand()+" - "+ mCarObj.getVehseries() +" "+ carInfo.getVehname());

		// The placeholder shows while the logo loads and also if loading fails.
		MyVolley.getImageLoader().get(
				mCarObj.getVehlog(),
				ImageLoader.getImageListener(civ_car_logo, R.drawable.ic_car_logo_holder,
						R.drawable.ic_car_logo_holder));
		tv_imei.setText(String.format(getString(R.string.add_car_debug_tips_imei), carInfo.getImei()));
		tv_car_info_brand.setText(mCarObj.getVehbrand() + " - " + mCarObj.getVehseries());
		tv_car_info_license_num.setText(carInfo.getVehname());// 车牌号
		tv_car_info_frame_num.setText(carInfo.getVehshell());// 车架号
		tv_car_info_eng_num.setText(carInfo.getVeheng());// 发动机号
		tv_car_info_drive_license.setText(carInfo.getDrivecode());// 驾驶证号
		tv_car_info_reg_cert.setText(carInfo.getVehregcode());// 行驶证号
		tv_car_device_sim.setText(carInfo.getVehsim());// GPS设备SIM卡
		tv_car_sos_tel_num.setText(carInfo.getVehsos());// SOS 紧急救援
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_ab_left_btn:
			{
				finish();
			}
				break;
			case R.id.iv_ab_right_btn:
			{
				// The editor identifies the car by its IMEI and object id, not by the fetched
				// CarInfo.
				Intent intent = new Intent(mContext, AddCarInfoActivity.class);
				intent.putExtra("isFromModify", true);
				
				intent.putExtra("imei", mCarObj.getImei());
				intent.putExtra("objectId", mCarObj.getId());
				
				intent.putExtra("isCarInfoExist", true);
				startActivity(intent);
			}
				break;

			default:
				break;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Without this, the bus would keep a reference to the destroyed activity.
		EventBus.getDefault().unregister(this);
	}
}
