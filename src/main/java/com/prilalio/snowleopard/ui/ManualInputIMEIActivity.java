package com.prilalio.snowleopard.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.ApiClient;
import com.prilalio.snowleopard.api.GlobalNetErrorHandler;
import com.prilalio.snowleopard.bean.EventUpdateCarList;
import com.prilalio.snowleopard.ui.widget.MGProgressDialog;
import com.prilalio.snowleopard.ui.widget.SimpleDialog;
import com.prilalio.snowleopard.ui.widget.SimpleDialogBuilder;
import com.prilalio.snowleopard.utils.SoftInputUtils;
import com.prilalio.snowleopard.utils.StringUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ManualInputIMEIActivity extends MapBaseActivity implements
		ApiClient.onReqStartListener, Response.Listener<JSONObject> {
	private EditText et_imei;
	private boolean isFromAddCar;
	private MGProgressDialog mProgressDialog;
	private TextView alertView;
	private SimpleDialog mSimpleDialog;
	private int mObjectId;
	private int mCanState;
	private String mImei;
	private String mSIM;
	private boolean isFromEngineerMode = false;
	private LatLng mMyPos;
	private int mFlag = -1;
	private boolean isReqLoc = false;
	private boolean isLocSuccess = false;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_manual_input_imei);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		mProgressDialog = new MGProgressDialog(mContext);
		initLocClient(new MyLocationListener());
		if (savedInstanceState != null) {
			isFromAddCar = savedInstanceState.getBoolean("isFromAddCar", false);
			isFromEngineerMode = savedInstanceState.getBoolean(
					"isFromEngineerMode", false);
		} else {
			isFromAddCar = getIntent().getBooleanExtra("isFromAddCar", false);
			isFromEngineerMode = getIntent().getBooleanExtra(
					"isFromEngineerMode", false);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("isFromAddCar", isFromAddCar);
		outState.putSerializable("isFromEngineerMode", isFromEngineerMode);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initViews() {
		super.setupActionBar(getText(R.string.title_set_imei).toString(), 1,
				R.drawable.ic_actionbar_back, -1,
				R.drawable.ic_home_actionbar_bg, -1);
		et_imei = (EditText) findViewById(R.id.et_imei);

		alertView = (TextView) mInflater.inflate(
				R.layout.layout_alert_dialog_view, null);
		mSimpleDialog = new SimpleDialogBuilder(mContext)
				.setContentView(alertView)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (mFlag == 2) {
									return;
								} else if (mFlag == 1) {

								} else if (mFlag == 4) {

								} else if (mFlag == 6) {
									ApiClient.inviteUser(
											mCurUser.getUserMobile(),
											mObjectId,
											1,
											new ApiClient.onReqStartListener() {

												@Override
												public void onReqStart() {
													mProgressDialog
															.setMessage(
																	R.string.submit_waiting)
															.show();
												}
											}, new Response.Listener<JSONObject>() {

												@Override
												public void onResponse(
														JSONObject response) {
													if (mProgressDialog != null
															&& mProgressDialog
																	.isShowing())
														mProgressDialog
																.dismiss();
													try {
														if (response
																.has("error")
																&& response
																		.getInt("error") == 0) {
															mToast.toastMsg(R.string.apply_sended);
														} else {
															mToast.toastMsg(response
																	.has("reason") ? response
																	.getString("reason")
																	: getText(R.string.bad_network));
															finish();
														}
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}
											},
											GlobalNetErrorHandler.getInstance(
													mContext, mCurUser,
													mProgressDialog));
								}
								dialog.dismiss();
							}
						}).create();

	}

	@Override
	public void handleData() {
	}

	private void reqLoc() {
		mProgressDialog.setMessage(R.string.verify_device_status_loading)
				.show();
		isReqLoc = true;
		if (mLocClient.isStarted()) {
			mLocClient.requestLocation();
		} else {
			mLocClient.start();
		}
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!isLocSuccess) {
					mProgressDialog.dismiss();
					mToast.toastMsg(R.string.locate_failed_3);
					mLocClient.stop();
				}

			}
		}, 8000);

	}

	private void exit() {
		finish();
		EventBus.getDefault().post(new EventUpdateCarList());
	}

	@Override
	public void onBackPressed() {
		exit();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_ab_left_btn:
			exit();
			break;
		case R.id.tv_btn:
			handleIMEI();
			break;
		default:
			break;
		}
	}

	private void handleIMEI() {
		if (StringUtils.isEmpty(et_imei.getText())) {
			mToast.toastMsg(R.string.alert_imei_empty);
			SoftInputUtils.requestFocus(mContext, et_imei);
		} else if (isFromAddCar) {
			ApiClient.setListeners(
					this,
					this,
					GlobalNetErrorHandler.getInstance(mContext, getCurUser(),
							mProgressDialog));
			ApiClient.validateDevice(et_imei.getText().toString());
		}
	}

	@Override
	public void onReqStart() {
		mProgressDialog.setMessage(
				getText(R.string.verify_device_status_loading).toString());
		if (!mProgressDialog.isShowing())
			mProgressDialog.show();
	}

	@Override
	public void onResponse(JSONObject response) {
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		try {
			if (response.has("error") && (response.getInt("error") == 0)) {
				if (response.has("result")) {
					JSONObject obj = response.getJSONObject("result");
					mImei = obj.getString("imei");// 设备id
					mCanState = obj.getInt("canstate");
					mSIM = obj.getString("sim");
					int simState = obj.getInt("simstate");
					mObjectId = obj.getInt("objectid");
					int binds = obj.getInt("binds");
					judgeWhereToGo(mCanState, binds, mObjectId, mImei, simState);
				}
			} else {
				if (response.has("error") && response.has("reason")) {
					if (response.getInt("error") == 30001
							|| response.getInt("error") == 30002) {
						TextView alertTextView = (TextView) mInflater.inflate(
								R.layout.layout_alert_dialog_view, null);
						alertTextView.setText(response.getString("reason"));
						new SimpleDialogBuilder(mContext)
								.setContentView(alertTextView)
								.setPositiveButton(R.string.button_iknow,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).create().show();
					} else {
						mToast.toastMsg(response.has("reason") ? response
								.getString("reason") : getText(
								R.string.bad_network));
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据设备状态跳转或提示
	 * 
	 * @param canState
	 *            0.可用 1.未注册 2.未激活 4.用户被锁
	 * @param binds
	 *            0未关注 1已关注 2关注人数超限
	 * @param objectId
	 *            设备编码
	 */
	private void judgeWhereToGo(int canState, int binds, int objectId,
			String imei, int simstate) {
		if (canState == 0) {
			if (isFromEngineerMode) {
				mToast.toastMsg(R.string.alert_cur_device_not_allowed);
			} else {
				if (binds == 0) {
					Intent intent = new Intent(mContext,
							AddCarInfoActivity.class);
					intent.putExtra("canState", canState);
					intent.putExtra("objectId", objectId);
					intent.putExtra("imei", imei);
					startActivity(intent);
				} else if (binds == 1) {
					mFlag = 6;
					alertView.setText(R.string.alert_apply_to_focus_cur_device);
					mSimpleDialog.show();
				} else if (binds == 2) {
					mFlag = 3;
					alertView.setText(R.string.alert_device_follwers_overload);
					mSimpleDialog.show();
				}
			}
		} else if (canState == 3) {
			if (isFromEngineerMode) {
				mToast.toastMsg(R.string.alert_cur_device_not_allowed);
			} else {
				Intent intent = new Intent(mContext, AddCarInfoActivity.class);
				intent.putExtra("objectId", objectId);
				intent.putExtra("canState", canState);
				intent.putExtra("imei", imei);
				startActivity(intent);

			}

		} else if (canState == 2) {
			if (isFromEngineerMode) {
				Intent intent = new Intent(mContext,
						EngineerModeTestActivity.class);
				intent.putExtra("objectId", objectId);
				intent.putExtra("imei", imei);
				intent.putExtra("sim", mSIM);
				startActivity(intent);
				finish();
			} else {
				mFlag = 2;
				alertView.setText(R.string.alert_cur_device_not_activated);
				mSimpleDialog.show();
			}
		} else if (canState == 4) {
			if (isFromEngineerMode) {
				mToast.toastMsg(R.string.alert_cur_device_not_allowed);
			} else {
				mFlag = 4;
				alertView.setText(R.string.alert_cur_device_locked);
				mSimpleDialog.show();
			}
		} else if (canState == 1) {
			if (isFromEngineerMode) {
				mToast.toastMsg(R.string.alert_cur_device_not_allowed);
			} else {
				mFlag = 1;
				alertView.setText(R.string.alert_cur_device_unregister_device);
				mSimpleDialog.show();
			}
		}
	}

	protected void activateDevice() {
		ApiClient.activateDevice(mCurUser.getUserId(), mImei, mMyPos.latitude,
				mMyPos.longitude, new ApiClient.onReqStartListener() {

					@Override
					public void onReqStart() {

					}
				}, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (mProgressDialog.isShowing())
							mProgressDialog.dismiss();
						try {
							if (response.has("error")
									&& response.getInt("error") == 0) {
								mToast.toastMsg(R.string.activite_device_success);
								Intent intent = new Intent(mContext,
										AddCarInfoActivity.class);
								intent.putExtra("objectId", mObjectId);
								intent.putExtra("canState", mCanState);
								intent.putExtra("imei", mImei);
								startActivity(intent);
								finish();
							} else {
								mToast.toastMsg(response.has("reason") ? response
										.getString("reason") : getText(
										R.string.activite_device_failed));
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, GlobalNetErrorHandler.getInstance(mContext, mCurUser,
						mProgressDialog));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			SoftInputUtils.hideSoftInput(mContext);
		return super.onTouchEvent(event);
	}

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				Log.d("latitude", location.getLatitude() + "");
				Log.d("longitude", location.getLongitude() + "");

				if (isReqLoc) {
					mMyPos = new LatLng(location.getLatitude(), location
							.getLongitude());
					isLocSuccess = true;
					activateDevice();
					isReqLoc = false;
				}

			}
		}
	}

}
