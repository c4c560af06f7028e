/*
 * Scans QR codes through the camera and acts on the decoded text, either verifying it as a device
 * IMEI when opened from the add-car flow or opening it as a web link otherwise. The camera opens
 * once the preview surface exists, and a CaptureActivityHandler built in initCamera drives
 * decoding that ends in handleDecode. A verification reply is routed by its canstate and binds
 * values to the car-info screen, the engineer test screen or a shared confirm dialog. That
 * dialog's buttons decide what to do from mFlag, which judgeWhereToGo sets just before showing it.
 * The shared onReqStart and onResponse callbacks pick their branch from reqCode.
 */
package com.prilalio.snowleopard.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.ApiClient;
import com.prilalio.snowleopard.api.GlobalNetErrorHandler;
import com.prilalio.snowleopard.bean.EventUpdateCarList;
import com.prilalio.snowleopard.qrcode.camera.CameraManager;
import com.prilalio.snowleopard.qrcode.decode.CaptureActivityHandler;
import com.prilalio.snowleopard.qrcode.decode.InactivityTimer;
import com.prilalio.snowleopard.qrcode.decode.ViewfinderView;
import com.prilalio.snowleopard.ui.widget.MGProgressDialog;
import com.prilalio.snowleopard.ui.widget.SimpleDialog;
import com.prilalio.snowleopard.ui.widget.SimpleDialogBuilder;
import com.prilalio.snowleopard.utils.DataValidator;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class QRCodeScanActivity extends MapBaseActivity implements SurfaceHolder.Callback, Response.Listener<JSONObject>,
		ApiClient.onReqStartListener {

	/**
	 * Created in initCamera and cleared in onPause, so each resume that opens the camera builds a
	 * fresh handler.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume uses it to choose between opening
	 * the camera now and waiting for the surface callback.
	 */
	private boolean hasSurface;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;

	private Context mContext;

	private boolean isFromAddCar = false;
	private boolean isFromEngineerMode = false;


	/**
	 * Tells the shared dialog's buttons which case showed it: 1 unregistered, 2 not activated, 3
	 * follower limit reached, 4 locked, 6 asking to follow. It stays -1 until judgeWhereToGo sets
	 * it.
	 */
	private int mFlag = -1;
	/**
	 * Set by the location listener and read by the 8 second timeout in reqLoc to decide whether to
	 * report a failed fix.
	 */
	private boolean isLocSuccess = false;
	/**
	 * Makes the location listener act only on the first fix after reqLoc, so later updates don't
	 * trigger a second activation.
	 */
	private boolean isReqLoc = false;
	private LatLng mMyPos;
	private MGProgressDialog mProgressDialog;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_qrcode_scan);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		mContext = this;
		initLocClient(new MyLocationListener());
		if (mProgressDialog == null) {
			mProgressDialog = new MGProgressDialog(mContext);
			mProgressDialog.setCancelable(true);
		}

		// Restored state wins over the launch intent so the entry mode survives recreation;
		// initViews reads isFromAddCar, so this must run first.
		if (savedInstanceState != null) {
			isFromAddCar = savedInstanceState.getBoolean("isFromAddCar", false);
			isFromEngineerMode = savedInstanceState.getBoolean("isFromEngineerMode",false);
		} else {
			isFromAddCar = getIntent().getBooleanExtra("isFromAddCar", false);
			isFromEngineerMode = getIntent().getBooleanExtra("isFromEngineerMode",false);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stored as serializable Booleans, which initData reads back with getBoolean.
		outState.putSerializable("isFromAddCar", isFromAddCar);
		outState.putSerializable("isFromEngineerMode", isFromEngineerMode);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initViews() {
		iv_dengguang = (ImageView) findViewById(R.id.iv_btn_flash_switch);
		iv_dengguang.setImageResource(R.drawable.ic_flash_on_scan);


		input_manual = (TextView) findViewById(R.id.tv_input_manual);
		// Underlines the manual-input link; it is shown only in the add-car flow.
		input_manual.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		if (isFromAddCar) {
			input_manual.setVisibility(View.VISIBLE);
		} else {
			input_manual.setVisibility(View.GONE);
		}
		// 闪光灯开关
		iv_dengguang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isOpen is flipped after the call, so one click turns the torch on and the next
				// turns it off, with the icon showing the opposite action.
				if (isOpen) {
					closeEye();
					iv_dengguang.setImageResource(R.drawable.ic_flash_on_scan);
				} else {
					openEye();
					iv_dengguang.setImageResource(R.drawable.ic_flash_off_scan);
				}
				isOpen = !isOpen;
			}
		});

		alertView = (TextView) mInflater.inflate(R.layout.layout_alert_dialog_view, null);
		mSimpleDialog = new SimpleDialogBuilder(mContext).setContentView(alertView)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Cancel closes the screen for the unregistered, not-activated and locked
						// cases; for flags 3 and 6 it only dismisses the dialog and scanning
						// continues.
						if (mFlag == 1 || mFlag == 2 || mFlag == 4) {
							finish();
						}
					}
				}).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mFlag != 2) {
							if (mFlag == 1 || mFlag == 4) {
								finish();
							} else if (mFlag == 6) {
								// Flag 6 sends a follow request for the scanned device; the screen
								// closes whether the server accepts it or returns an error reason.
								ApiClient.inviteUser(mCurUser.getUserMobile(), mObjectId, 1, new ApiClient.onReqStartListener() {
									@Override
									public void onReqStart() {
										mProgressDialog.setMessage(R.string.submit_waiting).show();
									}
								}, new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject response) {
										if (mProgressDialog != null && mProgressDialog.isShowing())
											mProgressDialog.dismiss();
										try {
											if (response.has("error") && response.getInt("error") == 0) {
												mToast.toastMsg(R.string.apply_sended); // 申请已发送
												finish();
											} else {
												mToast.toastMsg(response.has("reason") ? response
														.getString("reason") : getText(R.string.bad_network));
												finish();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
							} else if (mFlag == 3) {
								finish();
							}
							dialog.dismiss();
						}
					}
				}).create();
	}
	private boolean isOpen = false;
	private ImageView iv_dengguang;
	private TextView input_manual;

	public void closeEye() {
		CameraManager.get().closeFlashlight(mContext);
	}

	public void openEye() {
		CameraManager.get().openFlashlight(mContext);
	}

	@Override
	public void handleData() {
		// CameraManager must be initialised here before onResume and initCamera call
		// CameraManager.get().
		CameraManager.init(getApplication());

		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

		hasSurface = false;

		inactivityTimer = new InactivityTimer(this);

	}

	private String mImei;
	private int mCanState;
	private String mSIM;

	/**
	 * Starts one location fix for activation: the listener calls activateDevice on success, and if
	 * no fix arrives within 8000 ms the progress dialog is dismissed, a failure toast shown and
	 * the client stopped.
	 */
	private void reqLoc() {
		mProgressDialog.setMessage(R.string.verify_device_status_loading).show();
		isReqLoc = true;
		// An already started client only needs a new request; otherwise starting it produces the
		// first fix.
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

	/**
	 * Needs mImei from a prior verification reply and mMyPos from the location listener, which
	 * calls this method only after setting mMyPos. On success it opens AddCarInfoActivity with the
	 * device's objectId, canState and imei; any server error toasts and closes the screen.
	 */
	protected void activateDevice() {
		ApiClient.activateDevice(mCurUser.getUserId(), mImei, mMyPos.latitude, mMyPos.longitude,
				new ApiClient.onReqStartListener() {
					@Override
					public void onReqStart() {
					}
				}, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (mProgressDialog.isShowing())
							mProgressDialog.dismiss();
						try {
							if (response.has("error") && response.getInt("error") == 0) {
								mToast.toastMsg(R.string.activite_device_success);
								Intent intent = new Intent(mContext, AddCarInfoActivity.class);
								intent.putExtra("objectId", mObjectId);
								intent.putExtra("canState", mCanState);
								intent.putExtra("imei", mImei);
								startActivity(intent);
								finish();
							} else {
								mToast.toastMsg(response.has("reason") ? response.getString("reason") : getText(R.string.activite_device_failed));
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
	}

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				Log.d("latitude", String.valueOf(location.getLatitude()));
				Log.d("longitude", String.valueOf(location.getLongitude()));

				if (isReqLoc) {
					mMyPos = new LatLng(location.getLatitude(), location.getLongitude());
					isLocSuccess = true;
					activateDevice();
					isReqLoc = false;
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// After a pause the surface may still be alive, so the camera opens at once; otherwise
		// surfaceCreated will open it.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// Null formats and character set are passed on to the CaptureActivityHandler created in
		// initCamera.
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Any ringer mode other than normal, such as silent or vibrate, turns the beep off for
		// this session.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closing the camera driver below also turns the torch off, so the flag and icon are reset
		// to match.
		isOpen = false;
		iv_dengguang.setImageResource(R.drawable.ic_flash_on_scan);
		if (handler != null) {
			// Waits for decoding to stop before the camera is closed, then drops the handler so
			// initCamera makes a new one.
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		// Stops the inactivity timer and frees the beep player; the player is recreated on the
		// next onResume if needed.
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * Entry point for a decoded code: it records activity for the inactivity timer, gives beep and
	 * vibration feedback, then hands the text on.
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		inactivityTimer.onActivity();

		playBeepSoundAndVibrate();

		String resultString = result.getText();
		onResultHandler(resultString, barcode);
	}

	private String characterSet;
	private Vector<BarcodeFormat> decodeFormats;

	/**
	 * Empty text only shows a hint. In the add-car flow the text is sent for IMEI verification;
	 * otherwise only text that DataValidator accepts as a URL is acted on, and anything else is
	 * ignored.
	 */
	private void onResultHandler(String resultString, Bitmap bitmap) {
		if (TextUtils.isEmpty(resultString)) {
			mToast.toastMsg(R.string.scan_empty_tips);
		} else {
			Log.d("resultString", resultString);
			if (isFromAddCar) {
				// The activity registers itself as both start and response listener, and reqCode
				// is set before the call so the shared callbacks know which request replied.
				ApiClient.setListeners(this, this, GlobalNetErrorHandler.getInstance(mContext, getCurUser(), mProgressDialog));
				reqCode = REQ_IMEI_VERIFY;
				ApiClient.validateDevice(resultString);
			} else {
				if (DataValidator.isUrl(resultString)) {
					Intent intent = new Intent(mContext, WebActivity.class);
					intent.putExtra("url", resultString);
					startActivity(intent);

					finish();
				}
			}
		}
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			// If the camera fails to open, no handler is created and no decoding takes place.
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (handler == null) {
			handler = new CaptureActivityHandler(QRCodeScanActivity.this, decodeFormats, characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard stops a repeated callback from opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;

	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	/**
	 * Volume 0.10 is applied to both left and right channels of the beep.
	 */
	private static final float BEEP_VOLUME = 0.10f;
	/**
	 * Vibration length in milliseconds for each successful scan.
	 */
	private static final long VIBRATE_DURATION = 200L;

	private void initBeepSound() {
		// Builds the player only once while beeping is allowed; if the sound fails to load, the
		// player is left null and playBeepSoundAndVibrate skips the beep.
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds after each play so the next scan's start() plays the beep from the
			// beginning.
			mediaPlayer.seekTo(0);
		}
	};

	private SimpleDialog mSimpleDialog;
	private TextView alertView;
	private int mObjectId;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_ab_left_btn:
				exit();
				break;

			case R.id.tv_input_manual: {
				//手动输入IMEI号
				Intent intent = new Intent(mContext, ManualInputIMEIActivity.class);
				// Copies this screen's extras, including the add-car and engineer-mode flags, to
				// the manual IMEI input screen.
				intent.putExtras(getIntent());
				startActivity(intent);
				finish();
			}
			break;

			default:
				break;
		}

	}

	/**
	 * Closes the screen and posts EventUpdateCarList on the default EventBus so subscribers can
	 * refresh the car list.
	 */
	private void exit() {
		finish();
		EventBus.getDefault().post(new EventUpdateCarList());
	}

	@Override
	public void onBackPressed() {
		exit();
		super.onBackPressed();
	}


	private int reqCode = -1;
	/**
	 * Only used as a tag compared against reqCode in the shared callbacks.
	 */
	private final int REQ_IMEI_VERIFY = 808;


	@Override
	public void onReqStart() {
		switch (reqCode) {
			case REQ_IMEI_VERIFY:
				// The progress message is updated even if the dialog is already showing, and it is
				// only shown when not yet visible.
				mProgressDialog.setMessage(getText(R.string.verify_device_status_loading).toString());
				if (!mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}
				break;

		}
	}

	@Override
	public void onResponse(JSONObject response) {
		switch (reqCode) {
			case REQ_IMEI_VERIFY:
				if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				try {
					// Success needs a "result" object holding imei, canstate, sim, simstate,
					// objectid and binds; a missing key throws JSONException, which is only logged
					// and leaves the screen as it is.
					if (response.has("error") && response.getInt("error") == 0) {
						if (response.has("result")) {
							JSONObject resultObj = response.getJSONObject("result");
							mImei = resultObj.getString("imei");
							mCanState = resultObj.getInt("canstate");
							mSIM = resultObj.getString("sim");
							int simstate = resultObj.getInt("simstate");
							mObjectId = resultObj.getInt("objectid");
							int deviceBinds = resultObj.getInt("binds");
							judgeWhereToGo(mCanState, deviceBinds, mObjectId, mImei,simstate);
						}
					} else if (response.has("error") && response.has("reason")) {
						// These two error codes get a modal dialog whose single button closes the
						// screen, and other errors with a reason get a toast and close.
						if (response.getInt("error") == 30001 || response.getInt("error") == 30002) {
							final TextView alertTextView = (TextView) mInflater.inflate(R.layout.layout_alert_dialog_view, null);
							alertTextView.setText(response.getString("reason"));
							new SimpleDialogBuilder(mContext).setContentView(alertTextView)
									.setPositiveButton(R.string.button_iknow, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													finish();
												}
											}
									).create().show();
						} else {
							mToast.toastMsg(response.has("reason") ? response.getString("reason") : getText(R.string.bad_network));
							finish();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		}
	}

	/**
	 * In engineer mode only canState 2 continues, to EngineerModeTestActivity with the SIM number;
	 * states 0, 1, 3 and 4 give a not-allowed toast. Otherwise, for example canState 0 with binds
	 * 1 sets mFlag to 6 and asks whether to follow the device, while canState 3 goes straight to
	 * AddCarInfoActivity. Values not listed here take no action.
	 */
	private void judgeWhereToGo(int canState,int deviceBinds, int objectId, String imei,int simstate) {
		if (canState == 0) {

			if (isFromEngineerMode){
				mToast.toastMsg(R.string.alert_cur_device_not_allowed);

			}else{
				// A bind count of 0 goes to car setup; 1 offers a follow request; 2 reports the
				// follower limit; other counts take no action.
				if (deviceBinds == 0) {
					Intent intent = new Intent(mContext, AddCarInfoActivity.class);
					intent.putExtra("objectId", objectId);
					intent.putExtra("canState", canState);
					intent.putExtra("imei", imei);
					startActivity(intent);
					finish();
				} else if (deviceBinds == 1) {
					mFlag = 6;
					alertView.setText(R.string.alert_apply_to_focus_cur_device);
					mSimpleDialog.show();
				} else if (deviceBinds == 2) {
					mFlag = 3;
					alertView.setText(R.string.alert_device_follwers_overload);
					mSimpleDialog.show();
				}
			}

		} else if (canState == 3) {
			if (isFromEngineerMode){
				mToast.toastMsg(R.string.alert_cur_device_not_allowed);
			}else{
				Intent intent = new Intent(mContext, AddCarInfoActivity.class);
				intent.putExtra("objectId", objectId);
				intent.putExtra("canState", canState);
				intent.putExtra("imei", imei);
				startActivity(intent);
				finish();
			}

		} else if (canState == 2) {
			if (isFromEngineerMode){
				Intent intent = new Intent(mContext, EngineerModeTestActivity.class);
				intent.putExtra("objectId", objectId);
				intent.putExtra("imei", imei);
				intent.putExtra("sim", mSIM);
				startActivity(intent);
				finish();
			}else{
				mFlag = 2;
				alertView.setText(R.string.alert_cur_device_not_activated);
				mSimpleDialog.show();
			}

		} else if(canState == 4){
			//已锁定
			if (isFromEngineerMode){
				mToast.toastMsg(R.string.alert_cur_device_not_allowed);
			}else{
				mFlag = 4;
				alertView.setText(R.string.alert_cur_device_locked);
				mSimpleDialog.show();
			}

		}else if(canState == 1){
			//未注册
			if (isFromEngineerMode){
				mToast.toastMsg(R.string.alert_cur_device_not_allowed);
			}else{
				mFlag = 1;
				alertView.setText(R.string.alert_cur_device_unregister_device);
				mSimpleDialog.show();
			}
		}
	}
}
