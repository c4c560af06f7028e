/*
 * Rescue screen that shows the car's position on a Baidu map, finds a rescue phone number, and can
 * submit a rescue order with the user's location. handleData starts three things in parallel: a
 * LocateCarThread, a request for the car's store list, and a request for its service phone list.
 * The thread fills the static mObject and mCarPos, then posts message 0, 200 or 404 to mHanlder,
 * which runs on the thread that built the activity and drives the progress dialog and the car
 * marker. The send-location button sets isReqSubmit and then reqLoc. When the next fix arrives,
 * MyLocationListener calls handleSubmit, which needs both the fix and the mStoreInfo filled by the
 * store request.
 */
package com.prilalio.snowleopard.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.ApiClient;
import com.prilalio.snowleopard.api.GlobalNetErrorHandler;
import com.prilalio.snowleopard.api.UpdatePos;
import com.prilalio.snowleopard.bean.ObjectData;
import com.prilalio.snowleopard.bean.ServiceTel;
import com.prilalio.snowleopard.bean.StoreInfo;
import com.prilalio.snowleopard.ui.widget.CarLocMarker;
import com.prilalio.snowleopard.ui.widget.MGProgressDialog;
import com.prilalio.snowleopard.utils.DimenUtils;
import com.prilalio.snowleopard.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 呼叫救援
 * 
 */

public class CallRescueActivity extends MapBaseActivity {

	/**
	 * Static and replaced on every initData. LocateCarThread fills it and the handler reads
	 * it.
	 */
	public static ObjectData mObject;
	private CarLocMarker mCarMarker;
	private List<ServiceTel> mServiceTelList;
	private String mReason;

	/**
	 * Codes used here: 0 shows the loading dialog before the thread starts, 200 closes it and
	 * shows the car info from mObject, and 404 closes it and shows a failure toast.
	 */
	private Handler mHanlder = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mProgressDialog.setMessage(R.string.loading).show();
				break;
			case 200:
				if (mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				// mCarMarker is null after onDestroy, so a 200 that arrives late skips the marker.
				if (mCarMarker != null)
					mCarMarker.showInfo(mObject);
				break;
			case 404:
				if (mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				mToast.toastMsg("车辆位置加载失败...");
				break;
			default:
				break;
			}
			return true;
		}
	});

	private LocateCarThread updateLocationThread2;

	private LatLng mCarPos;
	private LatLng mMyPos;
	public View mMyPosView;
	private TextView tv_pop_content;
	private MGProgressDialog mProgressDialog;
	private TextView tv_btn_call_for_rescue;
	private String mRecueTel;
	private boolean isReqSubmit = false;
	private boolean isReqLoc = false;
	/**
	 * Passed unchanged as the first argument to submitPrearrangeOrder.
	 */
	private int mServiceType = 5;

	// 车辆4s站信息
	private StoreInfo mStoreInfo;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_call_rescue);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		mObject = new ObjectData();
		// The car ID is stored as a string in mObject, which UpdatePos uses to look up the
		// position.
		mObject.mObjectID = new StringBuilder(String.valueOf(mCurCarObj.getId())).toString();
		mProgressDialog = new MGProgressDialog(mContext);
		initLocClient(new MyLocationListener());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initViews() {
		// 初始化ActionBar
		super.setupActionBar( getText(R.string.title_prearrangements_call_rescue).toString(), 
				1,R.drawable.ic_actionbar_back,-1,
				R.drawable.ic_4s_actionbar_bg,-1);

		initBaiduMapSettings((MapView) findViewById(R.id.bmapView));
		tv_btn_call_for_rescue = (TextView) findViewById(R.id.tv_btn_call_for_rescue);
		
		// The marker draws on mBaiduMap. It only receives data when message 200 arrives.
		mCarMarker = new CarLocMarker(mBaiduMap, mContext);
		initMyLocationPopView();
	}
	
	private void initMyLocationPopView(){
		// The pop view is inflated once and reused for each location info window.
		if (mMyPosView == null)
			mMyPosView = mInflater.inflate(R.layout.layout_mappop_my_location, null);
		tv_pop_content = (TextView) mMyPosView.findViewById(R.id.tv_pop_content);
	}

	@Override
	protected void onDestroy() {
		// The marker is destroyed and nulled before super.onDestroy, so late handler messages see
		// null.
		mCarMarker.destroy();
		mCarMarker = null;
		super.onDestroy();
	}

	@Override
	public void handleData() {
		// 加载车辆当前所在位置。
		loadCarLoc();
		// These requests run independently of the position thread. handleSubmit refuses to send
		// until this one has filled mStoreInfo.
		loadCar4SStoreList();
		getServiceTelNum(mCurCarObj.getId());
	}

	private void loadCar4SStoreList() {
		ApiClient.reqStoreList(mCurCarObj.getId(), new ApiClient.onReqStartListener() {

			@Override
			public void onReqStart() {
				mProgressDialog.setMessage(R.string.load_data_waiting).show();
			}
		}, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();

				try {
					// Only the first store in the result is kept. An empty list, or any nonzero
					// error, leaves mStoreInfo as it was.
					if (response.has("error") && 0 == response.getInt("error")) {
						List<StoreInfo> storeInfoList = JSON.parseArray( response.getJSONArray("result").toString(), StoreInfo.class);
						if (storeInfoList.size() == 0)
							return;
						mStoreInfo = storeInfoList.get(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, 
		GlobalNetErrorHandler.getInstance(mContext, mCurUser,mProgressDialog));
	}
	

	private void getServiceTelNum(int objectId) {

		// Clears the old list before the request, so a failed reload leaves no stale numbers in
		// it.
		if (mServiceTelList != null)
			mServiceTelList.clear();

		ApiClient.getServiceTelNum(objectId,
				new ApiClient.onReqStartListener() {
					@Override
					public void onReqStart() {
					}
				}, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						try {
							if (response.has("error")
									&& 0 == response.getInt("error")) {
								mServiceTelList = JSON.parseArray(response.getJSONArray("result").toString(),ServiceTel.class);
								// Every entry is checked, so if several names contain the rescue
								// keyword, the last one sets mRecueTel and the button label.
								for (ServiceTel serviceTel : mServiceTelList) {
									if (serviceTel.getName().contains("救援")) {
										mRecueTel = serviceTel.getTele();
										tv_btn_call_for_rescue.setText("电话救援("+ serviceTel.getTele() + ")");
										tv_btn_call_for_rescue.setTag(serviceTel);
									}
								}
							} else {
								// On a server error the reason is stored but not shown here, and
								// mRecueTel stays unset. Tapping call then gives the "no rescue
								// number" toast.
								mReason = response.getString("reason");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				},
				GlobalNetErrorHandler.getInstance(mContext, mCurUser,mProgressDialog));

	}
	
	/**
	 * 加载车辆位置信息
	 */
	private void loadCarLoc(){
		// Every tap on the locate-car button starts a new thread. Each thread overwrites the
		// shared mObject and mCarPos.
		mHanlder.sendEmptyMessage(0);
		updateLocationThread2 = new LocateCarThread();
		updateLocationThread2.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_locate_target: {
			loadCarLoc();
			break;
		}
		case R.id.iv_locate_me: {// 定位我的位置
			reqLoc();
			break;
		}
		case R.id.tv_btn_send_loc: {// 发送当前位置
			isReqSubmit = true;
			reqLoc();
			break;
		}
		case R.id.tv_btn_call_for_rescue: {// 拨打电话救援
			if (mRecueTel == null || StringUtils.isEmpty(mRecueTel))
			{
				mToast.toastMsg("该车没有设置救援号码");
				return;
			}
			Intent intent = new Intent();
			// ACTION_CALL dials at once rather than opening the dialer, which needs the CALL_PHONE
			// permission.
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + mRecueTel));
			startActivity(intent);
			break;
		}
		case R.id.iv_ab_left_btn: 
			finish();
			break;
			
		default:
			break;
		}

	}
	
	private void reqLoc(){
		isReqLoc = true;
		// Starts the client on first use, otherwise asks for a new fix. isReqLoc is set first so
		// the next callback handles the result.
		if (mLocClient.isStarted()) {
			mLocClient.requestLocation();
		} else {
			mLocClient.start();
		}
	}

	/**
	 * 定位监听器
	 * 
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (null != location && null != mMapView) {

				Log.d("latitude", new StringBuilder(String.valueOf(location.getLatitude())).toString());
				Log.d("longitude", new StringBuilder(String.valueOf(location.getLongitude())).toString());
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(location.getRadius())
						.direction(location.getDirection())
						.latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				mBaiduMap.setMyLocationData(locData);
				// Fixes that were not asked for through reqLoc only update the my-location layer.
				// An asked-for fix also centers the map and shows the pop.
				if (isReqLoc) {
					mMyPos = new LatLng(location.getLatitude(),location.getLongitude());
					// Fills the my_loc_info format string with the fix's accuracy radius.
					tv_pop_content.setText(String.format(getText(R.string.my_loc_info).toString(), locData.accuracy));
					// The negative offset lifts the info window 10 dp above the position point.
					InfoWindow myPosInfoWindow = new InfoWindow(mMyPosView, mMyPos, -DimenUtils.dip2px(mContext, 10));
					mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(mMyPos));
					mBaiduMap.showInfoWindow(myPosInfoWindow);
					// The submit runs only after a real fix has set mMyPos. Both flags are then
					// cleared, so one tap sends at most one order.
					if (isReqSubmit) {
						handleSubmit();
						isReqSubmit = false;
					}
					isReqLoc = false;
				}
			}
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private void handleSubmit(){
		// 经纬度无效或门店信息未获取，不予以提交
		if (mMyPos == null || mStoreInfo == null) {
			mToast.toastMsg("救援请求未能提交，请稍后重试");
			return;
		}
		// The date, start time and end time are all taken from the current clock. Start and end
		// come from separate Date objects, so they are equal unless a second boundary passes
		// between the two calls.
		String preArrangeDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String preArrangeTimeStart = new SimpleDateFormat("HH:mm:ss").format(new Date());
		String preArrangeTimeEnd = new SimpleDateFormat("HH:mm:ss").format(new Date());
		String remarks = "一键救援啊";
		// The argument order sends longitude before latitude, after the store ID and name.
		ApiClient.submitPrearrangeOrder(mServiceType, 
										mCurUser.getUserId(), 
										mCurCarObj.getId(), 
										mStoreInfo.getId(),
										mStoreInfo.getName(), 
										"", 
										preArrangeDate, 
										preArrangeTimeStart, 
										preArrangeTimeEnd, 
										remarks,
										mMyPos.longitude, 
										mMyPos.latitude, 
										new ApiClient.onReqStartListener() {
											@Override
											public void onReqStart() {
												mProgressDialog.setMessage(R.string.submit_waiting).show();
											}
										}, 
										new Response.Listener<JSONObject>() {
											@Override
											public void onResponse(JSONObject response) {
												if (mProgressDialog != null && mProgressDialog.isShowing())
													mProgressDialog.dismiss();
												try {
													if (response.has("error") && 0 == response.getInt("error"))
														mToast.toastMsg(R.string.rescu_send_success);
													else
														mToast.toastMsg("救援请求发送失败");
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										},
										GlobalNetErrorHandler.getInstance(mContext, mCurUser,mProgressDialog));

	}

	private class LocateCarThread extends Thread {
		public void run() {
			// A true result leads to a 200 or 404 message. On false 404 is sent, so the dialog
			// from message 0 is closed.
			if (UpdatePos.UpdataObjectData(mObject)) {
				try {
					// Converts the GPS coordinates from mObject into the map's coordinate system.
					// If parsing fails, mCarPos keeps its earlier value, which is null on the
					// first run and leads to 404.
					mCarPos = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(new LatLng(Double.parseDouble(mObject.mLat),Double.parseDouble(mObject.mLon))).convert();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				
				if (mCarPos != null) 
					mHanlder.sendEmptyMessage(200);
				else 
					mHanlder.sendEmptyMessage(404);
			} else {
				mHanlder.sendEmptyMessage(404);
			}
		}
	}
}
