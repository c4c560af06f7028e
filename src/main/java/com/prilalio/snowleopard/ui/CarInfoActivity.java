/*
 * Shows one device's logo, brand and series, and sends taps on to screens for basic info, device
 * users and service numbers. Each of those screens receives the same serialized car object under
 * the "carObj" key, which is also the key initData and onSaveInstanceState use. The car comes from
 * saved state when the activity is recreated and from the launching intent otherwise. One
 * digit-only input dialog built in initViews is reused for the SOS number, and its confirm button
 * only copies the typed text into the on-screen label.
 */
package com.prilalio.snowleopard.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.MyVolley;
import com.prilalio.snowleopard.bean.CarObject;
import com.prilalio.snowleopard.ui.widget.CircleImageView;
import com.prilalio.snowleopard.ui.widget.SimpleDialog;
import com.prilalio.snowleopard.ui.widget.SimpleDialogBuilder;
import com.prilalio.snowleopard.utils.SoftInputUtils;
import com.prilalio.snowleopard.utils.StringUtils;

import de.greenrobot.event.EventBus;

public class CarInfoActivity extends BaseActivity {
	/**
	 * The car shown and forwarded; reading saved state first lets a recreated activity keep the
	 * car it was started with.
	 */
	private CarObject carObj;

	private CircleImageView civ_car_logo;
	private TextView tv_car_brand;

	private TextView tv_car_sos_tel_num;

	@Override
	public void setContentView() {
		super.setContentView(R.layout.activity_car_info);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			carObj = (CarObject) savedInstanceState.getSerializable("carObj");
		} else {
			carObj = (CarObject) getIntent().getSerializableExtra("carObj");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stored under the same "carObj" key that initData reads back.
		outState.putSerializable("carObj", carObj);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initViews() {
		// The title comes from the car object, so carObj must already be set when this runs.
		super.setupActionBar(carObj.getVehname(), 1,
				R.drawable.ic_actionbar_back, -1,

				R.drawable.ic_home_actionbar_bg, -1);

		civ_car_logo = (CircleImageView) findViewById(R.id.civ_car_logo);

		tv_car_brand = (TextView) findViewById(R.id.tv_car_brand);

		tv_car_sos_tel_num = (TextView) findViewById(R.id.tv_car_sos_tel_num);

		if (carObj != null) {
			// Loads the logo asynchronously; the holder drawable is shown both while loading and
			// when loading fails.
			MyVolley.getImageLoader().get( // 
					carObj.getVehlog(),
					ImageLoader.getImageListener(civ_car_logo,
							R.drawable.ic_car_logo_holder,
							R.drawable.ic_car_logo_holder));

			// Brand and series are joined with " - ", so brand "A" and series "B" show as "A - B".
			tv_car_brand.setText(new StringBuilder().append(
					carObj.getVehbrand()).append(" - ").append(
					carObj.getVehseries()).toString());
		}

		// The field and dialog are built once and reused on every SOS tap; each tap resets the
		// text, filters, hint and key listener before showing.
		mEditText = (EditText) mInflater.inflate(R.layout.layout_input, null);
		mSimpleDialog = new SimpleDialogBuilder(mContext)//
				.setTitle(R.string.prompt)//
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whitch) {

						// Only the label changes; the number is not sent anywhere from this
						// screen.
						tv_car_sos_tel_num.setText(mEditText.getText());

						SoftInputUtils.hideSoftInput(mContext);
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whitch) {
						dialog.dismiss();
					}
				}).setContentView(mEditText).create();

	}

	@Override
	public void handleData() {
	}

	private SimpleDialog mSimpleDialog;
	private EditText mEditText;

	@Override
	public void onClick(View v) {
		// One intent serves every case that starts a screen with the car attached.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.iv_ab_left_btn: // 返回
			finish();
			break;

		case R.id.rl_car_basic_info: // 基本信息
			intent.setClass(mContext, CarBasicInfoActivity.class);
			intent.putExtra("carObj", carObj);
			startActivity(intent);
			break;

		case R.id.rl_car_users: // 2.设备用户
			intent.setClass(mContext, CarUserListActivity.class);
			intent.putExtra("carObj", carObj);
			startActivity(intent);
			break;

		case R.id.rl_car_sos_tel_nums:// 3.紧急联系人
			// 设置设备SOS号码
			mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
			// Prefills the current number and puts the cursor at its end, so "123" leaves the
			// cursor at 3; an empty label clears any text left from an earlier edit.
			if (!StringUtils.isEmpty(tv_car_sos_tel_num.getText())) {
				mEditText.setText(tv_car_sos_tel_num.getText());
				mEditText.setSelection(mEditText.getText().length());
			} else {
				mEditText.setText("");
			}
			mEditText.setHint(R.string.car_sos_num_input_hint);
			mEditText.setKeyListener(DigitsKeyListener
					.getInstance("0123456789"));
			mSimpleDialog.setTitle(R.string.service_quick_dail_num_4s);
			mSimpleDialog.setContentView(mEditText);
			mSimpleDialog.show();
			// Focus is requested after show so that typing goes straight into the field.
			mEditText.requestFocus();
			break;

		case R.id.rl_car_service_tel_nums:// 紧急号码设置
			startActivity(new Intent(mContext,
					CarServiceQuickDailNumsActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters this activity from the default EventBus when it is destroyed.
		EventBus.getDefault().unregister(this);
	}

}
