/*
 * An Android screen for testing and activating one remote device whose IMEI and SIM number arrive
 * as intent extras or from saved state. After the user confirms, the start test call to the server
 * reveals the command rows; each command then goes either to the server API or as an SMS to the
 * SIM number. Activation first asks the location client for a fix, and the location listener then
 * calls the server with that position. The confirm dialog shares mFlag to decide which action
 * runs, and isReqLoc and isLocSuccess link the location callback to an 8-second timeout.
 */
package com.prilalio.snowleopard.ui;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.ApiClient;
import com.prilalio.snowleopard.api.GlobalNetErrorHandler;
import com.prilalio.snowleopard.receiver.SMSCommandSendResultReceiver;
import com.prilalio.snowleopard.ui.widget.MGProgressDialog;
import com.prilalio.snowleopard.ui.widget.SimpleDialog;
import com.prilalio.snowleopard.ui.widget.SimpleDialogBuilder;
import com.prilalio.snowleopard.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单车工程模式测试界面
 *
 */
public class EngineerModeTestActivity extends MapBaseActivity {

	/**
	 * The PendingIntent passed to sendTextMessage and the receiver's IntentFilter both use this
	 * action, so the two must match for send results to come back.
	 */
	public final String SENT_SMS_ACTION = "SENT_SMS_ACTION2";

	private int mObjectId;
	private String mIMEI, mSIM;

	private TextView tv_imei, tv_device_tel;
	private Button btn_start_test;
	private LinearLayout ll_cmd_test_wrapper;

	private MGProgressDialog mProgressDialog;

	private String mCMDUnLock, mCMDLock, mCMDEngStart, mCMDEngShutDown;

	private SmsManager mSmsManager;
	private PendingIntent mSMSResultIntent;
	private SMSCommandSendResultReceiver mSMSReceiver;
	private IntentFilter mSMSResultFilter;

	private TextView mAlertTextView;
	private SimpleDialog mSimpleDialog;

	// 判断激活设备是调用开始测试接口还是调用设备激活接口 flag=1为调用开始测试接口,flag=2为调用设备激活接口
	private int mFlag = -1;
	/**
	 * isReqLoc makes the listener act only on fixes requested by reqLoc. isLocSuccess tells the
	 * 8-second timeout whether a fix has already arrived.
	 */
	private boolean isReqLoc = false;
	private boolean isLocSuccess = false;
	private LatLng mMyPos;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_engineer_mode_test);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		mProgressDialog = new MGProgressDialog(mContext);
		mProgressDialog.setCancelable(false);

		initLocClient(new MyLocationListener());

		mCMDLock = getString(R.string.cmd_val_lock_down);
		mCMDUnLock = getString(R.string.cmd_val_unlock);
		mCMDEngStart = getString(R.string.cmd_val_start_eng_after_10min);
		mCMDEngShutDown = getString(R.string.cmd_val_other_remote_accoff);

		mSmsManager = SmsManager.getDefault();
		// Request code 0 with FLAG_UPDATE_CURRENT means every SMS send reuses the same
		// PendingIntent. The system broadcasts it once the send attempt finishes.
		mSMSResultIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(
				SENT_SMS_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);

		mSMSReceiver = new SMSCommandSendResultReceiver() {
			@Override
			public void onSuccess() {
				showInfoMsg(R.string.alert_cmd_send_success);
			}

			@Override
			public void onFailed() {
				showAlertMsg(R.string.alert_cmd_send_failed);
			}
		};

		mSMSResultFilter = new IntentFilter(SENT_SMS_ACTION);
		// Registered here and unregistered in onDestroy, so the two calls stay paired for the
		// activity's lifetime.
		registerReceiver(mSMSReceiver, mSMSResultFilter);

		// Saved state takes priority over the intent. The bundle falls back to 0 and "", but
		// intent extras that are absent leave mIMEI and mSIM null.
		if (savedInstanceState != null) {
			mObjectId = savedInstanceState.getInt("objectId", 0);
			mIMEI = savedInstanceState.getString("imei", "");
			mSIM = savedInstanceState.getString("sim", "");
		} else {
			Intent intent = getIntent();
			mObjectId = intent.getIntExtra("objectId", 0);
			mIMEI = intent.getStringExtra("imei");
			mSIM = intent.getStringExtra("sim");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys must match the ones read back in initData.
		outState.putInt("objectId", mObjectId);
		outState.putString("imei", mIMEI);
		outState.putString("sim", mSIM);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void initViews() {
		super.setupActionBar(getText(R.string.title_engineer_mode_test)
				.toString(), 1, R.drawable.ic_actionbar_back, -1,
				R.drawable.ic_home_actionbar_bg, -1);

		tv_imei = (TextView) findViewById(R.id.tv_imei);
		tv_device_tel = (TextView) findViewById(R.id.tv_device_tel);
		// The labels are filled only when a value exists; otherwise the layout's own text stays.
		if (!StringUtils.isEmpty(mIMEI))
			tv_imei.setText(String.format(
					getString(R.string.engineer_mode_imei), mIMEI));
		if (!StringUtils.isEmpty(mSIM))
			tv_device_tel.setText(String.format(
					getString(R.string.engineer_mode_tel), mSIM));

		btn_start_test = (Button) findViewById(R.id.btn_start_test);
		ll_cmd_test_wrapper = (LinearLayout) findViewById(R.id.ll_cmd_test_wrapper);
		mAlertTextView = (TextView) mInflater.inflate(
				R.layout.layout_alert_dialog_view, null);
		mAlertTextView.setText(R.string.test_now_alert);

		// One dialog serves both actions. onClick sets mFlag and the message before showing it,
		// and Confirm dispatches on that flag; the initial -1 makes Confirm only dismiss.
		mSimpleDialog = new SimpleDialogBuilder(mContext)
				.setContentView(mAlertTextView)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								if (mFlag == 1) {
									startTest();
								} else if (mFlag == 2) {
									activateDevicePre();
								}
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
	}

	/**
	 * 开始测试
	 */
	protected void startTest() {
		// The progress dialog opens in onReqStart and closes first in onResponse. An error value
		// of 0 swaps the start button for the command rows; any other response shows the server's
		// reason or a network message, and a JSONException is only printed.
		ApiClient.startDeviceTest(mCurUser.getUserId(),
				mCurUser.getUserMobile(), mObjectId, mIMEI,
				new ApiClient.onReqStartListener() {

					@Override
					public void onReqStart() {
						mProgressDialog.setMessage(R.string.loading).show();
					}
				}, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (mProgressDialog.isShowing())
							mProgressDialog.dismiss();

						try {
							if (response.has("error")
									&& response.getInt("error") == 0) {
								mToast.toastMsg(R.string.start_test_successd);
								btn_start_test.setVisibility(View.GONE);
								ll_cmd_test_wrapper.setVisibility(View.VISIBLE);
							} else {
								mToast.toastMsg(response.has("reason") ? response
										.getString("reason") : getText(R.string.bad_network));
							}
						} catch (JSONException e) {
							e.printStackTrace();

						}
					}
				}, GlobalNetErrorHandler.getInstance(mContext, mCurUser,
						mProgressDialog));

	}

	@Override
	public void handleData() {

	}

	/**
	 * 获取移动设备位置信息，激活移动设备
	 */
	private void activateDevicePre() {
		reqLoc();
	}

	/**
	 * 激活移动设备
	 */
	protected void activateDevice() {
		// This runs from the location listener after mMyPos is set. No start listener is passed,
		// so the progress dialog opened by reqLoc is dismissed here. The activity finishes on both
		// success and a server-reported failure.
		ApiClient.activateDevice(mCurUser.getUserId(), mIMEI, mMyPos.latitude,
				mMyPos.longitude, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (mProgressDialog.isShowing())
							mProgressDialog.dismiss();

						try {
							if (response.has("error")
									&& response.getInt("error") == 0) {
								mToast.toastMsg(R.string.activite_device_success);
								finish();
							} else {
								mToast.toastMsg(response.has("reason") ? response
										.getString("reason") : getText(R.string.activite_device_failed));
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();

						}
					}
				}, GlobalNetErrorHandler.getInstance(mContext, mCurUser,
						mProgressDialog));
	}

	/**
	 * 通过服务器发送车控指令
	 *
	 * @param cmdVal
	 *            指令内容
	 */
	private void sendCMDByNet(String cmdVal) {
		// Without a current user or car object, nothing is sent and no message appears. The
		// command targets mCurCarObj's id.
		if ((mCurUser != null) && (mCurCarObj != null)) {
			ApiClient.sendNetCMD(mCurUser.getUserId(), mCurCarObj.getId(),
					cmdVal, 0, new ApiClient.onReqStartListener() {

						@Override
						public void onReqStart() {
							mProgressDialog.setMessage(R.string.cmd_sending)
									.show();
						}
					}, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							// A non-zero error and a parse failure both show the same failure
							// message.
							mProgressDialog.dismiss();
							try {
								if (response.has("error")
										&& response.getInt("error") == 0) {
									showInfoMsg(R.string.alert_cmd_send_success);
								} else {
									showInfoMsg(R.string.alert_cmd_send_failed);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								showInfoMsg(R.string.alert_cmd_send_failed);
							}
						}
					},
					GlobalNetErrorHandler.getInstance(mContext, mCurUser,
							mProgressDialog));
		}
	}

	private void reqLoc() {
		// The flags are reset before locating, so the listener accepts the next fix and the
		// timeout starts out treating the request as unanswered. A client that is already running
		// is asked for a fresh fix, and one that is not running is started.
		mProgressDialog.setMessage(R.string.verify_device_status_loading)
				.show();
		isReqLoc = true;
		isLocSuccess = false;
		if (mLocClient.isStarted()) {
			mLocClient.requestLocation();
		} else {
			mLocClient.start();
		}
		// 超过8秒，自动关闭进度条Dialog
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

	private void sendSMSCMD(String cmdVal) {
		sendSMS(mSIM, cmdVal);
	}

	/**
	 * 通过短信发送一般指令
	 *
	 * @param targetTelNum
	 *            目标设备电话号码
	 * @param smsContent
	 *            指令内容
	 */
	private void sendSMS(String targetTelNum, String smsContent) {
		// An empty target number produces a toast instead of a send. Only the sent intent is
		// supplied, so just the send result is reported, not delivery.
		if (StringUtils.isEmpty(targetTelNum)) {
			mToast.toastMsg(R.string.alert_sms_cmd_send_failed_no_target_tel_num);
		} else {
			mSmsManager.sendTextMessage(targetTelNum, null, smsContent,
					mSMSResultIntent, null);
		}
	}

	@Override
	public void onClick(View v) {
		// The *_gprs rows send through the server, the *_sms rows text the same command strings to
		// mSIM, and the call row dials mSIM. The two buttons only arm the confirm dialog.
		switch (v.getId()) {
		case R.id.btn_start_test:
			mFlag = 1;
			mAlertTextView.setText(R.string.test_now_alert);
			mSimpleDialog.show();
			break;
		case R.id.rl_em_unlock_gprs:
			sendCMDByNet(mCMDUnLock);
			break;
		case R.id.rl_em_lock_gprs:
			sendCMDByNet(mCMDLock);
			break;
		case R.id.rl_em_eng_gprs:
			sendCMDByNet(mCMDEngStart);
			break;
		case R.id.rl_em_eng_shutdown_gprs:
			sendCMDByNet(mCMDEngShutDown);
			break;
		case R.id.rl_engineer_mode_cmd_call:
			if (!StringUtils.isEmpty(mSIM)) {
				// ACTION_CALL places the call directly rather than opening the dialer, which
				// Android allows only with the CALL_PHONE permission.
				Intent callIntent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + mSIM));
				startActivity(callIntent);
			} else {
				mToast.toastMsg(R.string.alert_no_sim_num);
			}
			break;
		case R.id.rl_em_unlock_sms:
			sendSMSCMD(mCMDUnLock);
			break;
		case R.id.rl_em_lock_sms:
			sendSMSCMD(mCMDLock);
			break;
		case R.id.rl_em_eng_sms:
			sendSMSCMD(mCMDEngStart);
			break;
		case R.id.rl_em_eng_shutdown_sms:
			sendSMSCMD(mCMDEngShutDown);
			break;
		case R.id.btn_activate_device:
			mFlag = 2;
			mAlertTextView.setText(R.string.activite_device);
			mSimpleDialog.show();
			break;
		case R.id.iv_ab_left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(mSMSReceiver);
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A fix only triggers activation while isReqLoc is set. isLocSuccess is set before
			// activateDevice so the timeout stays silent, and isReqLoc is cleared afterwards so
			// later fixes do not activate the device again.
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
