/*
 * Shows one device's position on a Baidu map and lets the user navigate to it with Baidu Maps,
 * AMap, or a driving route drawn on the map. initData reads the ObjectData from saved state or the
 * intent, parses its latitude and longitude, and converts them from GPS to Baidu coordinates.
 * handleData then places the car marker and its info window. The info window's navi button opens a
 * picker popup. A choice sets mFlag and plays the slide-out animation, whose end posts message
 * 7777; the handler then requests a location fix with mIsReqNavi set. MyLocationListener stores
 * that fix in mMyPos and calls choseNaviApp(mFlag), so mFlag, mIsReqNavi and isReqLoc carry the
 * request across these callbacks.
 */
package com.prilalio.snowleopard.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.bean.ObjectData;
import com.prilalio.snowleopard.ui.widget.MGProgressDialog;
import com.prilalio.snowleopard.utils.DimenUtils;
import com.prilalio.snowleopard.utils.StringUtils;

public class DeviceNaviActivity extends MapBaseActivity implements
		BaiduMap.OnMapClickListener, OnGetRoutePlanResultListener {

	/**
	 * Created in initData and destroyed in onDestroy; driving results come back through
	 * onGetDrivingRouteResult on this activity.
	 */
	private RoutePlanSearch mSearch = null;

	/**
	 * Created lazily by toMyCarLocation and set back to null by checkOutRoutePlan, because
	 * mBaiduMap.clear() removes the overlay it refers to.
	 */
	private Marker mCarMarker;
	private View mCarPosView;
	public View mMyPosView;
	private TextView tv_device_name;
	private TextView tv_pop_content;
	/**
	 * Holds the latest fix taken while isReqLoc was set; it stays null until the first requested
	 * fix arrives.
	 */
	private LatLng mMyPos;
	/**
	 * Holds Baidu coordinates once initData has run, or null when the object's latitude or
	 * longitude is empty.
	 */
	private LatLng mCarPos;
	private ObjectData mObjectData;
	private PopupWindow naviPickerPopupWindow;
	private View naviPickerView;
	private MGProgressDialog mProgressDialog;
	private Animation footerApperAnim;
	private Animation footerDisapperAnim;
	private View mRootView;
	private View naviPikcerMainView;

	@Override
	public void setContentView() {
		mRootView = mInflater.inflate(R.layout.activity_device_navi, null);
		setContentView(mRootView);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		initLocClient(new MyLocationListener());
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);
		mProgressDialog = new MGProgressDialog(mContext);

		footerApperAnim = AnimationUtils.loadAnimation(mContext,
				R.anim.bottom_slide_in);
		footerDisapperAnim = AnimationUtils.loadAnimation(mContext,
				R.anim.bottom_slide_out);
		// Only the slide-out animation has a listener, so every way of closing the picker (a
		// choice, cancel, or a touch on the backdrop) ends in message 7777.
		footerDisapperAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// Going through the handler after the animation ends lets the panel finish sliding
				// out before the popup is dismissed.
				mHandler.sendEmptyMessage(7777);
			}
		});

		// Saved state takes priority over the intent, using the same key that onSaveInstanceState
		// writes.
		if (savedInstanceState != null) {
			mObjectData = (ObjectData) savedInstanceState
					.getSerializable("objectData");
		} else {
			mObjectData = (ObjectData) getIntent().getSerializableExtra(
					"objectData");
		}

		if (mObjectData != null) {
			// Both strings must be non-empty for a car position to exist; for example, a latitude
			// of "39.9" with an empty longitude leaves mCarPos null.
			if (!StringUtils.isEmpty(mObjectData.mLat)
					&& !StringUtils.isEmpty(mObjectData.mLon)) {
				mCarPos = new LatLng(Double.parseDouble(mObjectData.mLat),
						Double.parseDouble(mObjectData.mLon));
			}
		}

		// 将车载的GPS坐标系 转换为百度地图的百度地理坐标系
		if (mCarPos != null) {
			mCarPos = new CoordinateConverter().from(
					CoordinateConverter.CoordType.GPS).coord(mCarPos)
					.convert();
		}
	}

	/**
	 * Message 7777 is the only one handled, and returning true marks every message as consumed.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			//获取我的当前位置
			case 7777:
				if (naviPickerPopupWindow != null
						&& naviPickerPopupWindow.isShowing()) {
					naviPickerPopupWindow.dismiss();
				}

				// mFlag -1, from cancel or a backdrop touch, matches no case, so the popup is only
				// dismissed.
				switch (mFlag) {
				case 1:
				case 2:
				case 4:
					mProgressDialog.setMessage(R.string.locating).show();
					// Tells the location listener that the next fix feeds choseNaviApp instead of
					// showing the "my location" info window.
					mIsReqNavi = true;
					toMyLocation();
					break;
				}
				break;
			}
			return true;
		}
	});

	/**
	 * Uses 1 for Baidu, 2 for AMap, 4 for the route plan, and -1 for no action. onClick sets it
	 * before the slide-out starts, and it is read at animation end and again when the fix arrives.
	 */
	private int mFlag = -1;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("objectData", mObjectData);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initViews() {
		super.setupActionBar(getText(R.string.title_car_loc_navi).toString(),
				1, R.drawable.ic_actionbar_back, -1,
				R.drawable.ic_carcondtion_actionbar_bg, -1);

		// 初始化百度地图基本配置
		initBaiduMapSettings((MapView) findViewById(R.id.bmapView));
		mBaiduMap.setOnMapClickListener(this);

		initCarLocPopView();
		initMyLocPopView();

		naviPickerView = mInflater.inflate(R.layout.layout_popup_navi_picker,
				null);

		// Touches that reach the full-screen popup view clear the choice and slide the panel out.
		// Returning false leaves the event unconsumed by this listener.
		naviPickerView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (naviPikcerMainView != null
						&& naviPickerPopupWindow.isShowing()) {
					mFlag = -1;
					naviPikcerMainView.startAnimation(footerDisapperAnim);
				}
				return false;
			}
		});

		naviPikcerMainView = naviPickerView
				.findViewById(R.id.ll_navi_picker_wrapper);
		if (mObjectData != null) {
			((TextView) naviPickerView.findViewById(R.id.tv_navi_to))
					.setText(String.format(
							getString(R.string.navi_picker_navi_to),
							mObjectData.mObjectName));
		}
		naviPickerView.findViewById(R.id.tv_navi_picker_baidu).setOnClickListener(this);
		naviPickerView.findViewById(R.id.tv_navi_picker_amap).setOnClickListener(this);
		naviPickerView.findViewById(R.id.tv_navi_show_route_plan).setOnClickListener(this);
		naviPickerView.findViewById(R.id.tv_select_cancel).setOnClickListener(this);

		// The popup fills the screen, so the area around the picker panel is part of
		// naviPickerView. A background drawable is set so the window reacts to outside touches.
		naviPickerPopupWindow = new PopupWindow(naviPickerView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		naviPickerPopupWindow.setFocusable(true);
		naviPickerPopupWindow.setOutsideTouchable(true);
		naviPickerPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * Reuses the inflated view if there is one and gives it a fixed 148×58 dp size for use as an
	 * InfoWindow.
	 */
	private void initCarLocPopView() {
		if (mCarPosView == null) {
			mCarPosView = mInflater.inflate(
					R.layout.layout_mappop_car_loc_simple, null);
		}

		tv_device_name = (TextView) mCarPosView.findViewById(R.id.tv_device_name);
		mCarPosView.setLayoutParams(new ViewGroup.LayoutParams(DimenUtils.dip2px(
				mContext, 148), DimenUtils.dip2px(mContext, 58)));
		// The navi button inside the car info window is handled by onClick under btn_navi.
		mCarPosView.findViewById(R.id.btn_navi).setOnClickListener(this);
	}

	private void initMyLocPopView() {
		if (mMyPosView == null) {
			mMyPosView = mInflater.inflate(
					R.layout.layout_mappop_my_location, null);
		}
		tv_pop_content = (TextView) mMyPosView.findViewById(R.id.tv_pop_content);
	}

	private boolean mIsReqNavi = false;

	/**
	 * Flags the next fix as requested. It starts the client on first use and otherwise asks the
	 * running client for a new fix.
	 */
	private void toMyLocation() {
		isReqLoc = true;
		if (mLocClient.isStarted()) {
			mLocClient.requestLocation();
		} else {
			mLocClient.start();
		}
	}

	/**
	 * Creates the marker once and moves it on later calls. It pans the map to the car and shows
	 * the info window 36 dp higher so it sits above the icon.
	 */
	private void toMyCarLocation() {
		if (mObjectData != null && mCarPos != null) {

			tv_device_name.setText(mObjectData.mObjectName);

			if (mCarMarker == null) {
				mCarMarker = (Marker) mBaiduMap
						.addOverlay(new MarkerOptions().position(mCarPos)
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.anjuke_icon_itis_position)));
			}

			mCarMarker.setPosition(mCarPos);
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory
					.newLatLng(mCarPos));
			mBaiduMap.showInfoWindow(new InfoWindow(mCarPosView, mCarPos,
					-DimenUtils.dip2px(mContext, 36)));
		} else {
			// Reached when no ObjectData arrived or its coordinates were empty.
			mToast.toastMsg(R.string.can_not_get_target_pos);
		}
	}

	/**
	 * Runs from the location listener right after mMyPos is set; flags outside 1, 2 and 4 do
	 * nothing.
	 */
	public void choseNaviApp(int flag) {
		switch (flag) {
		case 1: // 百度地图
			startBaiduNavi(mMyPos, mCarPos, "", "");
			break;
		case 2: // 高德
			startAMapNavi(mCarPos);
			break;
		case 4: // 显示路线
			checkOutRoutePlan();
			break;
		}
	}

	private void startAMapNavi(LatLng carPos) {
		// The destination comes from the converted car position, and the object name is
		// URI-encoded so spaces or symbols do not break the query.
		Intent intent = new Intent(
				"android.intent.action.VIEW",
				Uri.parse("androidamap://navi?sourceApplication="
						+ getString(R.string.app_name) + "&poiname="
						+ Uri.encode(mObjectData.mObjectName) + "&lat=" + carPos.latitude
						+ "&lon=" + carPos.longitude + "&dev=1&style=0"));
		// Restricting the intent to the AMap package means it fails with
		// ActivityNotFoundException, shown as a toast, when that app is absent.
		intent.setPackage("com.autonavi.minimap");
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			mToast.toastMsg(R.string.can_not_found_amap);
		}
	}

	@Override
	public void handleData() {
		toMyCarLocation();
	}

	/**
	 * A single listener serves the map controls, the action bar back button, the info window's
	 * navi button, and the four picker rows.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_locate_target:
			toMyCarLocation();
			break;
		case R.id.iv_locate_me:
			toMyLocation();
			break;
		case R.id.iv_map_zoomout:
			mBaiduMap
					.animateMapStatus(MapStatusUpdateFactory.zoomOut());
			break;
		case R.id.iv_map_zoomin:
			mBaiduMap
					.animateMapStatus(MapStatusUpdateFactory.zoomIn());
			break;
		case R.id.iv_ab_left_btn:
			finish();
			break;
		case R.id.btn_navi:
			// Shows the popup first, then slides the panel in.
			naviPickerPopupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0,
					0);
			naviPikcerMainView.startAnimation(footerApperAnim);
			break;
		// 百度地图
		case R.id.tv_navi_picker_baidu:
			// Each picker row only records its flag and starts the slide-out; the actual action
			// waits for the animation to end and a location fix.
			mFlag = 1;
			naviPikcerMainView.startAnimation(footerDisapperAnim);
			break;
		// 高德地图
		case R.id.tv_navi_picker_amap:
			mFlag = 2;
			naviPikcerMainView.startAnimation(footerDisapperAnim);
			break;
		// 显示路线
		case R.id.tv_navi_show_route_plan:
			mFlag = 4;
			naviPikcerMainView.startAnimation(footerDisapperAnim);
			break;
		// 取消
		case R.id.tv_select_cancel:
			mFlag = -1;
			naviPikcerMainView.startAnimation(footerDisapperAnim);
			break;
		}
	}

	@Override
	public void onMapClick(LatLng arg0) {
	}

	@Override
	public boolean onMapPoiClick(MapPoi arg0) {
		return false;
	}

	/**
	 * Clearing the map removes the car marker and info window too, hence the reset of mCarMarker.
	 * The start node is the fix just received.
	 */
	protected void checkOutRoutePlan() {
		mBaiduMap.clear();
		mCarMarker = null;

		PlanNode stNode = PlanNode.withLocation(mMyPos);
		PlanNode enNode = PlanNode.withLocation(mCarPos);

		mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode)
				.to(enNode));
	}

	@Override
	protected void onDestroy() {
		if (mSearch != null) {
			mSearch.destroy();
			mSearch = null;
		}
		super.onDestroy();
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// Any error, or a null result, produces the "no result" toast. An ambiguous address then
		// adds a second, more specific toast.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			mToast.toastMsg(R.string.no_result);
		}
		if (result == null) {
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			mToast.toastMsg(R.string.ambiguous_roure_addr);
		} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// Only the first route line is stored and drawn. The overlay also becomes the marker
			// click listener and zooms the map to fit the route.
			route = result.getRouteLines().get(0);
			DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
			routeOverlay = overlay;
			mBaiduMap.setOnMarkerClickListener(overlay);
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		}
	}

	/**
	 * Both keep the most recent successful driving result.
	 */
	private RouteLine route = null;
	private OverlayManager routeOverlay = null;

	@Override
	public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
	}


	/**
	 * Set by toMyLocation and cleared after one fix is handled; other fixes only update the
	 * location layer.
	 */
	private boolean isReqLoc = false;

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Fixes are ignored when there is no location or mMapView is null.
			if (location != null && mMapView != null) {
				Log.d("latitude",
						location.getLatitude() + "");
				Log.d("longitude",
						location.getLongitude() + "");
				// The fix's radius becomes the accuracy shown by the location layer.
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(location.getRadius())
						// 此处设置开发者获取到的方向信息，顺时针0-360
						.direction(location.getDirection())
						.latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				mBaiduMap.setMyLocationData(locData);

				// 如果是请求的我的当前位置
				if (isReqLoc) {
					mMyPos = new LatLng(location.getLatitude(),
							location.getLongitude());
					// In a navigation request, the dialog is closed and the chosen app is
					// launched; mIsReqNavi is reset so later fixes take the info-window path.
					if (mIsReqNavi) {
						mProgressDialog.dismiss();
						choseNaviApp(mFlag);
						mIsReqNavi = false;
					} else {
						// Formats the accuracy radius into the "my location" text, then pans to
						// the position and shows that text 8 dp above it.
						tv_pop_content.setText(String.format(
								getText(R.string.my_loc_info).toString(),
								locData.accuracy));
						InfoWindow myPosInfoWindow = new InfoWindow(mMyPosView,
								mMyPos, -DimenUtils.dip2px(mContext, 8));
						mBaiduMap.animateMapStatus(MapStatusUpdateFactory
								.newLatLng(mMyPos));
						// 将infoWindow显示在地图上
						mBaiduMap.showInfoWindow(myPosInfoWindow);
					}
					isReqLoc = false;
				}
			}
		}
	}

	/**
	 * Draws routes with the app's own start and end point icons in place of the defaults.
	 */
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {
		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.start_point);
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.end_point);
		}
	}

}
