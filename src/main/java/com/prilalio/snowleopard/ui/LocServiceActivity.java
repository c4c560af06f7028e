/*
 * Shows one tracked vehicle on a Baidu map and keeps its position current. handleData starts a
 * one-shot LocateCarThread; on success mUpdateHanlder redraws the car marker, defense circle and
 * line, and starts UpdateLocationThread, which fetches through UpdatePos every mUpdateTime ms and
 * is paused and woken with mysuspend and myresume. A Timer-driven TaskTimer posts a one-second
 * tick to updateTime, which counts mRefreshInterval down on screen. Worker threads only post
 * message codes to mHandler or handler, which change dialogs, toggles and overlays on the main
 * thread, and all of them share the static mObject.
 */
package com.prilalio.snowleopard.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.ObjectList;
import com.prilalio.snowleopard.api.URLs;
import com.prilalio.snowleopard.api.UpdatePos;
import com.prilalio.snowleopard.bean.ObjectData;
import com.prilalio.snowleopard.ui.widget.CarLocMarker;
import com.prilalio.snowleopard.ui.widget.MGProgressDialog;
import com.prilalio.snowleopard.utils.DimenUtils;
import com.prilalio.snowleopard.utils.SettingsPref;
import com.prilalio.snowleopard.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LocServiceActivity extends MapBaseActivity {

	/**
	 * Vehicle record shared by every thread here. It is passed to UpdatePos.UpdataObjectData, and
	 * its fields are read after a successful call. handleData replaces it with a fresh object
	 * holding only the id. onDestroy clears it so that late mUpdateHanlder messages are dropped.
	 */
	public static ObjectData mObject;

	public static UpdatePos mUpdatePos = new UpdatePos();

	/**
	 * Sleep between two polls, in milliseconds. 30000 matches the 30-second countdown that
	 * toMyCarLocation and the poll loop reset mRefreshInterval to.
	 */
	private static int mUpdateTime = 30000;// 更新位置时间，30秒

	/**
	 * Popup content inflated once in initMyLocationPopView and shown in an InfoWindow at the
	 * user's own position.
	 */
	public View mMyPosView;
	private View mMapViewModePopView;
	private PopupWindow mMapViewModePopWindow;
	/**
	 * ll_jishi holds the countdown. It is hidden while polling is paused (updateTime message 2)
	 * and shown when polling restarts (message 1).
	 */
	private LinearLayout ll_jishi;
	private TextView tv_shuaixintime;
	private MGProgressDialog mProgressDialog;

	/**
	 * Last GetGjycWzfxThread started; the thread sets this back to null when it finishes.
	 */
	private GetGjycWzfxThread getGjycWzfxThread;

	private String mObjectId;
	private LatLng mMyPos;
	private LatLng mCarPos;
	private CarLocMarker mCarMarker;

	/**
	 * Long-lived poller, created once by updateCarLocation. The next two are one-shot fetches:
	 * RefreshCarOnceThread for manual refreshes, and LocateCarThread for the first locate or a
	 * retry while no car position exists.
	 */
	private UpdateLocationThread updateLocationThread;
	private RefreshCarOnceThread updateLocationThread1;
	private LocateCarThread updateLocationThread2;

	private Circle mCircle;
	private Polyline mPolyline;
	/**
	 * Converts raw GPS coordinates from the server into map coordinates before anything is drawn.
	 */
	private CoordinateConverter mCoordinateConverter;

	private TextView tv_pop_content;
	private ImageView iv_traffic_switch, iv_trajectory_switch,
			iv_loc_share_switch;

	/**
	 * One Timer runs every countdown TimerTask. onDestroy cancels it and sets it to null, and
	 * updateTime then skips scheduling.
	 */
	private Timer timer = new Timer();

	private ImageView iv_mapmode_3d, iv_mapmode_satellite, iv_mapmode_2d;

	/**
	 * Seconds left on the on-screen countdown. Message 0 lowers it by one per tick and stops at 0,
	 * so a value of 30 reaches 0 after 30 ticks.
	 */
	private int mRefreshInterval = 30;
	/**
	 * Server flags for hidden track and location share. "" means not yet known, and then the
	 * toggles fetch the state first instead of switching it.
	 */
	private String TrackHideFlag = "", ShareFlag = "";

	/**
	 * True while the view follows the car. toMyLocation clears it so that onResume does not wake
	 * the poller.
	 */
	public boolean isMyCarLoaction = true;
	private boolean isTrafficEnable = false;
	/**
	 * Set by toMyLocation so that only the next location fix centers the map and shows the popup;
	 * MyLocationListener clears it.
	 */
	private boolean isReqLoc = false;

	/**
	 * Read once when the activity object is constructed, so every GetGjycWzfxThread request uses
	 * the credentials held at that moment.
	 */
	private String mUserAndPasswd = mCurUser.getUserAndPasswd();

	/**
	 * Radius passed to drawCircle after a successful arm reply (mHandler message 4).
	 */
	private static final int SFLONG = 200;// 设防范围

	/**
	 * The active countdown tick. Each place that schedules a new TaskTimer cancels this one first,
	 * so ticks do not double up.
	 */
	private TaskTimer task = null;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_loc_service);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		mCoordinateConverter = new CoordinateConverter();

		mProgressDialog = new MGProgressDialog(mContext);

		initLocClient(new MyLocationListener());

		IntentFilter intentFilter = new IntentFilter(
				"android.intent.action.COMMAND");
		// From API 33, dynamically registered receivers take an export flag. RECEIVER_NOT_EXPORTED
		// limits delivery to broadcasts from this app; below 33 a signature permission does.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mCMDReceiver, intentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mCMDReceiver, intentFilter,
					getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}

		// A recreated activity restores the vehicle id and countdown from its saved state. A fresh
		// start takes the id from the intent extra "objectId" and the interval from SettingsPref.
		if (savedInstanceState != null) {
			mObjectId = savedInstanceState.getString("objectId");
			mRefreshInterval = savedInstanceState.getInt("mRefreshInterval");
		} else {
			mObjectId = getIntent().getStringExtra("objectId");

			mRefreshInterval = SettingsPref.getInstance()
					.getRefreshTimeInterval();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys must match the ones initData reads back.
		outState.putString("objectId", mObjectId);
		outState.putInt("mRefreshInterval", mRefreshInterval);
		super.onSaveInstanceState(outState);
	}

	@SuppressLint("InflateParams")
	@Override
	public void initViews() {
		super.setupActionBar(getText(R.string.title_loc_service).toString(), 1,
				R.drawable.ic_actionbar_back, -1,
				R.drawable.ic_carcondtion_actionbar_bg, -1);
		initBaiduMapSettings((MapView) findViewById(R.id.bmapView));

		mCarMarker = new CarLocMarker(mBaiduMap, mContext);

		ll_jishi = (LinearLayout) findViewById(R.id.ll_jishi);
		tv_shuaixintime = (TextView) findViewById(R.id.tv_shuaixintime);

		iv_traffic_switch = (ImageView) findViewById(R.id.iv_traffic_switch);
		iv_trajectory_switch = (ImageView) findViewById(R.id.iv_trajectory_switch);
		iv_loc_share_switch = (ImageView) findViewById(R.id.iv_loc_share_switch);

		mMapViewModePopView = mInflater.inflate(
				R.layout.layout_map_viewmode, null);
		iv_mapmode_3d = (ImageView) mMapViewModePopView
				.findViewById(R.id.iv_mapmode_3d);
		iv_mapmode_satellite = (ImageView) mMapViewModePopView
				.findViewById(R.id.iv_mapmode_satellite);
		iv_mapmode_2d = (ImageView) mMapViewModePopView
				.findViewById(R.id.iv_mapmode_2d);

		iv_mapmode_3d.setOnClickListener(this);
		iv_mapmode_satellite.setOnClickListener(this);
		iv_mapmode_2d.setOnClickListener(this);

		// The map-mode popup is full width. It is focusable and outside-touchable and has a
		// background drawable, so a touch outside it closes it.
		mMapViewModePopWindow = new PopupWindow(mMapViewModePopView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mMapViewModePopWindow.setAnimationStyle(R.style.mapPopview_anim);
		mMapViewModePopWindow.setFocusable(true);
		mMapViewModePopWindow.setOutsideTouchable(true);
		mMapViewModePopWindow.setBackgroundDrawable(new BitmapDrawable());

		initMyLocationPopView();
	}

	@SuppressLint("InflateParams")
	private void initMyLocationPopView() {
		// The view is inflated only on the first call and is reused for every InfoWindow.
		if (mMyPosView == null) {
			mMyPosView = mInflater.inflate(R.layout.layout_mappop_my_location,
					null);
		}
		tv_pop_content = (TextView) mMyPosView.findViewById(R.id.tv_pop_content);
	}

	@Override
	public void handleData() {
		// A new ObjectData holding only the id replaces any earlier record; the loading dialog and
		// LocateCarThread then fill it in.
		mObject = new ObjectData();
		if (mObjectId != null)
			mObject.mObjectID = mObjectId;

		// Message 6 opens the "loading" dialog. LocateCarThread always sends 7 to close it,
		// whether or not the fetch succeeded.
		handler.sendEmptyMessage(6);

		updateLocationThread2 = new LocateCarThread();
		updateLocationThread2.start();
	}

	/**
	 * 弹出车辆信息
	 */
	protected void showPopInfo() {
		mCarMarker.showInfo(mObject);

		// The radius stays 0 when mDefenseRadius is missing or not a number, which takes the
		// branch that removes the circle and line.
		int radius = 0;
		try {
			radius = Integer.parseInt(mObject.mDefenseRadius);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		if (radius > 0) {
			try {
				// Example: a radius of "200" with numeric mDeLon and mDeLat draws a circle around
				// the converted center and a line from mCarPos to it. A bad coordinate skips both
				// and leaves any old overlays in place.
				double lon = Double.parseDouble(mObject.mDeLon);
				double lat = Double.parseDouble(mObject.mDeLat);
				LatLng sfPos = mCoordinateConverter
						.from(CoordinateConverter.CoordType.GPS)
						.coord(new LatLng(lat, lon)).convert();

				drawCircle(sfPos, radius);
				addLineElements(mCarPos, sfPos);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		} else {
			if (mCircle != null) {
				mCircle.remove();
				mCircle = null;
			}
			if (mPolyline != null) {
				mPolyline.remove();
				mPolyline = null;
			}
		}

		// Each redraw also re-reads the hidden-track and share flags, so the toggles match the
		// server.
		getGjycWzfxThread = new GetGjycWzfxThread("get", "1", "", "", "");
		getGjycWzfxThread.start();
	}

	/**
	 * 开始跟踪车辆位置
	 */
	private void updateCarLocation() {
		// The first call starts the poller and later calls only wake it, so one poll loop runs for
		// the life of the activity.
		if (updateLocationThread == null) {
			updateLocationThread = new UpdateLocationThread(true);
			updateLocationThread.start();
		} else {
			updateLocationThread.myresume();
		}
	}

	/**
	 * 到达车辆
	 */
	private void toMyCarLocation() {
		// Switches back to following the car. With a known position it restarts the countdown at
		// 30, pauses the poller and runs one RefreshCarOnceThread, which wakes the poller again.
		// Without a position it retries LocateCarThread.
		isMyCarLoaction = true;

		if (task != null) {
			task.cancel();
			task = null;
		}

		if (mCarPos != null) {
			task = new TaskTimer();

			timer.schedule(task, 1 * 1000, 1 * 1000);

			mRefreshInterval = 30;

			tv_shuaixintime.setText(String.valueOf(mRefreshInterval));

			// The periodic poll pauses while the one-shot fetch runs. RefreshCarOnceThread
			// resumes it when the fetch ends.
			if (updateLocationThread != null) {
				updateLocationThread.mysuspend();
			}

			updateLocationThread1 = new RefreshCarOnceThread();
			updateLocationThread1.start();
		} else {
			updateLocationThread2 = new LocateCarThread();
			updateLocationThread2.start();
		}
	}

	// 添加覆盖物
	public void drawCircle(LatLng carpos, int howlong) {

		// Only one circle exists; later calls move and resize it instead of adding another
		// overlay.
		if (mCircle == null) {
			// 添加圆形
			mCircle = (Circle) mBaiduMap
					.addOverlay(new CircleOptions()
							.fillColor(0x8000FF00)
							.center(carpos)
							.stroke(new Stroke(1, 0x8000FF00))
							.radius(howlong));
		} else {
			mCircle.setCenter(carpos);
			mCircle.setRadius(howlong);
		}

	}

	private void addLineElements(LatLng carPos, LatLng sfPos) {
		// The line always has exactly two points, car first and defense center second. Like the
		// circle, it is created once and then updated.
		List<LatLng> points = new ArrayList<LatLng>();
		points.add(carPos);
		points.add(sfPos);

		if (mPolyline == null) {
			mPolyline = (Polyline) mBaiduMap.addOverlay(new PolylineOptions()
					.width(DimenUtils.dip2px(mContext, 2)).color(0x8000FF00)
					.points(points));
		} else {
			mPolyline.setPoints(points);
		}

	}

	@Override
	public void onClick(View v) {
		// The menu cases reuse this one Intent.
		Intent i = new Intent();

		switch (v.getId()) {
		case R.id.iv_locate_target:
			toMyCarLocation();
			break;
		case R.id.iv_locate_me:
			toMyLocation();
			break;
		case R.id.iv_func_menu:
			i.setClass(mContext, LeftDialogActivity.class);
			startActivity(i);
			break;
		case R.id.iv_cmd_menu:
			i.setClass(mContext, RightDialogActivity.class);
			startActivity(i);
			break;
		case R.id.iv_map_zoomout:
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomOut());
			break;
		case R.id.iv_map_zoomin:
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomIn());
			break;
		case R.id.iv_map_viewmode:
			if (!mMapViewModePopWindow.isShowing()) {
				mMapViewModePopWindow.showAsDropDown(v, 0, 0);
			}
			break;
		case R.id.iv_traffic_switch:
			// The traffic layer and its icon flip together, keyed on isTrafficEnable.
			if (isTrafficEnable) {
				mBaiduMap.setTrafficEnabled(false);
				iv_traffic_switch
						.setImageResource(R.drawable.ic_main_traffic_off);
				isTrafficEnable = false;
			} else {
				mBaiduMap.setTrafficEnabled(true);
				iv_traffic_switch
						.setImageResource(R.drawable.ic_main_traffic_on);
				isTrafficEnable = true;
			}
			break;
		case R.id.iv_trajectory_switch:// 隐藏轨迹
			// Flag "1" asks the server for "0", and flag "0" asks for "1". Any other value,
			// including the initial "", only fetches the current state.
			if (TrackHideFlag.equals("1")) {
				getGjycWzfxThread = new GetGjycWzfxThread("track", "0", "", "",
						"");
				getGjycWzfxThread.start();
			} else if (TrackHideFlag.equals("0")) {
				getGjycWzfxThread = new GetGjycWzfxThread("track", "1", "", "",
						"");
				getGjycWzfxThread.start();
			} else {
				Toast.makeText(mContext, "未检测到隐藏轨迹是否打开，正在检测,请稍候...", Toast.LENGTH_SHORT)
						.show();
				getGjycWzfxThread = new GetGjycWzfxThread("get", "1", "", "", "");
				getGjycWzfxThread.start();
			}
			break;
		case R.id.iv_loc_share_switch:// 位置分享

			// Unlike the track toggle, any value other than "0" and "" counts as on, so "1" sends
			// a request to turn sharing off.
			if (ShareFlag.equals("0")) {
				getGjycWzfxThread = new GetGjycWzfxThread("share", "1", "1",
						"1", "1");
				getGjycWzfxThread.start();
			} else if (ShareFlag.equals("")) {
				Toast.makeText(mContext, "未检测到位置分享是否打开，正在检测,请稍候...",
						Toast.LENGTH_SHORT).show();
				getGjycWzfxThread = new GetGjycWzfxThread("get", "1", "", "",
						"");
				getGjycWzfxThread.start();
			} else {
				getGjycWzfxThread = new GetGjycWzfxThread("share", "0", "0",
						"0", "0");
				getGjycWzfxThread.start();
			}

			break;
		case R.id.iv_ab_left_btn:
			finish();
			break;
		case R.id.iv_mapmode_satellite:
			iv_mapmode_satellite.setSelected(true);
			iv_mapmode_3d.setSelected(false);
			iv_mapmode_2d.setSelected(false);
			mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
			break;
		case R.id.iv_mapmode_2d:
			iv_mapmode_2d.setSelected(true);
			iv_mapmode_satellite.setSelected(false);
			iv_mapmode_3d.setSelected(false);
			mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
			// 2D and 3D both use the normal map type and differ only in overlook: 0 for flat, -45
			// for tilted.
			mMapStatus = new MapStatus.Builder(mBaiduMap.getMapStatus())
					.overlook(0).build();
			mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);
			mBaiduMap.animateMapStatus(mMapStatusUpdate);
			break;
		case R.id.iv_mapmode_3d:
			iv_mapmode_3d.setSelected(true);
			iv_mapmode_satellite.setSelected(false);
			iv_mapmode_2d.setSelected(false);
			mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
			mMapStatus = new MapStatus.Builder(mBaiduMap.getMapStatus())
					.overlook(-45).build();
			mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);
			mBaiduMap.animateMapStatus(mMapStatusUpdate);
			break;
		default:
			break;
		}
	}

	/**
	 * 我的位置
	 */
	private void toMyLocation() {
		// Leaves car-follow mode. It stops and hides the countdown, pauses the poller and asks for
		// one location fix, which the listener centers on because isReqLoc is set.
		isMyCarLoaction = false;
		if (task != null) {
			task.cancel();
			task = null;
		}
		ll_jishi.setVisibility(View.GONE);

		if (updateLocationThread != null) {
			updateLocationThread.mysuspend();
		}

		isReqLoc = true;
		// A client that is not started is started rather than asked for a location.
		if (mLocClient.isStarted()) {
			mLocClient.requestLocation();
		} else {
			mLocClient.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Polling stops while the activity is in the background. onResume restarts it only in
		// car-follow mode.
		if (updateLocationThread != null) {
			updateLocationThread.mysuspend();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (updateLocationThread != null && isMyCarLoaction) {
			updateLocationThread.myresume();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 3 is FastSetGuardActivity, started from broadcast order 5; an OK result
		// refreshes the car.
		if (requestCode == 3 && resultCode == RESULT_OK) {
			toMyCarLocation();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (task != null){
			task.cancel();
			task = null;
		}
		// Nulling the timer makes updateTime skip scheduling for any tick request still queued.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (updateLocationThread != null) {
			// A waiting poll thread is woken. Otherwise it ends at its next check of mStop, after
			// any current sleep.
			synchronized (updateLocationThread) {
				updateLocationThread.mStop = true;
				updateLocationThread.notify();
			}
		}
		if (mCarMarker != null) {
			mCarMarker.destroy();
		}
		// Unregistered here because initData registers it on every launch.
		if (mCMDReceiver != null) {
			unregisterReceiver(mCMDReceiver);
		}
		// With mObject null, mUpdateHanlder ignores any result still in flight.
		mObject = null;
	}

	/**
	 * Handles broadcasts by their int extra "order". A missing order reads as 0 and, like any
	 * other unlisted value, does nothing. Orders 1 and 8 need a known car position and show a
	 * toast without one.
	 */
	BroadcastReceiver mCMDReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			final int order = bundle.getInt("order", 0);
			Intent i = new Intent();
			switch (order) {
			case 1:// 导航
				if (mCarPos == null) {
					mToast.toastMsg(R.string.car_pos_not_exist);
					break;
				}
				startActivity(new Intent(mContext,
						DeviceNaviActivity.class).putExtra("objectData", mObject));
				break;
			case 2:// 轨迹回放
				startActivity(new Intent(mContext,
						TrackPlayBackActivity.class));
				break;
			case 5:// 设防/撤防
				// A vehicle with a radius above 0 is disarmed by sending "MG" with "0,,1,0,3", and
				// mHandler message 7 answers. A radius of 0, a negative radius or an unparseable
				// one opens FastSetGuardActivity with request code 3.
				try {
					int banjin = Integer
							.parseInt(mObject.mDefenseRadius);
					if (banjin > 0) {
						setThread = new SetThread(
								mObject.mObjectID, "MG",
								"0,,1,0,3");
						setThread.start();
					} else {
						i = new Intent(mContext,
								FastSetGuardActivity.class);
						i.putExtra("objectData", mObject);
						startActivityForResult(i,
								3);
					}
				} catch (NumberFormatException e) {
					i = new Intent(mContext,
							FastSetGuardActivity.class);
					i.putExtra("objectData", mObject);
					startActivityForResult(i, 3);
					e.printStackTrace();
				}
				break;
			case 7:// 电子围栏
				i = new Intent(mContext, EFenceActivity.class);
				i.putExtra("objectData", mObject);
				startActivity(i);
				break;
			case 8:// 周边搜索
				if (mCarPos == null) {
					mToast.toastMsg(R.string.car_pos_not_exist);
					break;
				}
				i.setClass(mContext, AroundSearchActivity.class);

				i.putExtra("lng", mCarPos.longitude);
				i.putExtra("lat", mCarPos.latitude);
				startActivity(i);
				break;
			case 9:// 统计报表
				i.setClass(mContext, WebActivity.class);
				i.putExtra("title", getText(R.string.title_statilics_report)
						.toString());
				i.putExtra("url", URLs.StatisticalReport);
				startActivity(i);
				break;
			case 10:// 离线地图
				startActivity(new Intent(mContext, OfflineMapActivity.class));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * When true, the next requested location fix dismisses mProgressDialog and starts navigation
	 * from the user to the car.
	 */
	private boolean mIsReqNavi = false;

	/**
	 * 每隔一秒触发一次，刷新倒计时
	 * 
	 */
	private class TaskTimer extends TimerTask {
		/**
		 * Runs on the Timer thread, so it only posts message 0 and leaves the view change to
		 * updateTime on the main thread.
		 */
		@Override
		public void run() {
			updateTime.sendEmptyMessage(0);
		}
	}

	private class LocateCarThread extends Thread {

		@Override
		public void run() {
			if (UpdatePos.UpdataObjectData(mObject)) {
				// Without a car position the user is told it cannot be found.
				if (updateCarPos()) {
					mUpdateHanlder.sendEmptyMessage(2);
					// Wakes the poller if it already exists; on the first locate, mUpdateHanlder
					// creates it instead through message 2.
					if (updateLocationThread != null) {
						updateLocationThread.myresume();
					}
				} else {
					mToast.toastMsg(R.string.can_not_get_target_pos);
				}
			}
			handler.sendEmptyMessage(7);
		}
	}

	private class RefreshCarOnceThread extends Thread {

		@Override
		public void run() {
			// One-shot refresh. It redraws only on success, and then wakes the paused poll
			// thread whether or not the fetch succeeded.
			if (UpdatePos.UpdataObjectData(mObject)) {
				mUpdateHanlder.sendEmptyMessage(1);
			}
			if (updateLocationThread != null) {
				updateLocationThread.myresume();
			}
		}
	}

	/**
	 * 更新位置拓展线程
	 * 
	 * 
	 */
	private class UpdateLocationThread extends Thread {

		/**
		 * onDestroy writes mStop under this thread's monitor. suspendFlag is the pause switch and
		 * is read under the same monitor.
		 */
		public boolean mRunOnce = false, mStop;

		public boolean suspendFlag = false;

		public UpdateLocationThread(boolean runOnce) {
			mRunOnce = runOnce;
		}

		/**
		 * The pause takes effect before the next fetch, but a fetch already under way still
		 * completes and posts its result. Message 2 hides the countdown.
		 */
		public synchronized void mysuspend() {
			suspendFlag = true;
			updateTime.sendEmptyMessage(2);
		}

		/**
		 * Wakes the thread if it is waiting and restarts the countdown. It does not cut short a
		 * sleep already in progress, so the next fetch can still be up to mUpdateTime away.
		 */
		public synchronized void myresume() {
			suspendFlag = false;
			notify();
			updateTime.sendEmptyMessage(1);
		}

		@Override
		public void run() {

			while (!mStop) {
				synchronized (this) {
					// Both flags are checked again after each wake, so a notify from either
					// myresume or onDestroy is handled.
					while (suspendFlag && !mStop) {
						try {
							wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (mStop) {
						break;
					}
				}

				if (UpdatePos.UpdataObjectData(mObject)) {
					mUpdateHanlder.sendEmptyMessage(1);
				}

				// With a countdown already ticking, only the counter is reset to 30; otherwise
				// message 1 starts a new ticker.
				if (task != null) {
					mRefreshInterval = 30;
				} else {
					updateTime.sendEmptyMessage(1);
				}

				try {
					sleep(mUpdateTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Both coordinates must be non-empty numbers, or the car position stays as it was and this
	 * returns false.
	 */
	private boolean updateCarPos() {
		if (mObject.mLat != null && mObject.mLon != null
				&& !StringUtils.isEmpty(mObject.mLat)
				&& !StringUtils.isEmpty(mObject.mLon)) {
			try {
				// Example: mLat "39.9" and mLon "116.4" are read as a GPS latitude and longitude
				// and converted to map coordinates. "" or "abc" leaves mCarPos unchanged.
				mCarPos = mCoordinateConverter
						.from(CoordinateConverter.CoordType.GPS)
						.coord(new LatLng(Double.parseDouble(mObject.mLat),
								Double.parseDouble(mObject.mLon)))
						.convert();
				return true;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Every message received while mObject is set redraws the car popup and overlays and makes
	 * sure tracking is running.
	 */
	private Handler mUpdateHanlder = new Handler(new Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (mObject == null) {
				return true;
			}
			// Runs on the main thread from mObject's latest fields, so mCarPos is current before
			// showPopInfo draws the line from it.
			updateCarPos();
			showPopInfo();
			updateCarLocation();
			return true;
		}
	});

	/**
	 * Drives the countdown on the main thread. Message 0 is one tick; 1 cancels any ticker, shows
	 * the label and starts a new ticker; 2 cancels the ticker and hides the label.
	 */
	private Handler updateTime = new Handler(new Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			synchronized (this) {
				switch (msg.what) {
				case 2:
					if (task != null) {
						task.cancel();
						task = null;
					}
					ll_jishi.setVisibility(View.GONE);
					break;
				case 1:
					if (task != null) {
						task.cancel();
						task = null;
					}
					ll_jishi.setVisibility(View.VISIBLE);

					task = new TaskTimer();

					if (timer != null) {
						timer.schedule(task, 1 * 1000, 1 * 1000);
					}

					tv_shuaixintime.setText(String.valueOf(mRefreshInterval));
					break;
				case 0:
					// Floor of 0: once counted down, the label stays at 0 until something resets
					// the count.
					if (mRefreshInterval > 0) {
						mRefreshInterval--;
					}
					tv_shuaixintime.setText(String.valueOf(mRefreshInterval));
					break;
				default:
					break;
				}
			}
			return true;
		}
	});

	private String mUserType = "1";
	private SetThread setThread;
	/**
	 * Shows progress for SetThread and handles its reply. Message 3 opens the dialog, 4 means
	 * armed and 7 means disarmed; a Result of "0" only shows the server's Reason.
	 */
	private Handler mHandler = new Handler(new Callback() {
		ProgressDialog progressDialog;

		@Override
		public boolean handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {

			case 7:// 下发撤防成功
			{
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (bundle.getString("Result").equals("0")) {
					Toast.makeText(mContext, bundle.getString("Reason"), Toast.LENGTH_SHORT).show();
				} else {
					// Disarmed: the circle and line are removed and the car is refreshed.
					if (mCircle != null) {
						mCircle.remove();
						mCircle = null;
					}
					if (mPolyline != null) {
						mPolyline.remove();
						mPolyline = null;
					}
					toMyCarLocation();
				}
			}
				break;
			case 4:// 下发设防成功
			{
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (bundle.getString("Result").equals("0")) {
					Toast.makeText(mContext, bundle.getString("Reason"), Toast.LENGTH_SHORT).show();
				} else {
					// Armed: a circle of radius SFLONG is drawn around the current car position
					// before the refresh.
					drawCircle(mCarPos, SFLONG);
					toMyCarLocation();
				}
			}
				break;

			case 3:// 正在下发设置
			{
				progressDialog = ProgressDialog
						.show(mContext,
								"",
								getResources().getString(
										R.string.doing_setting), false, true);
				progressDialog.setCanceledOnTouchOutside(true);
			}

				break;
			default:
				break;
			}
			return true;
		}
	});

	/**
	 * 设置线程
	 * 
	 */
	private class SetThread extends Thread {
		String objectid, pname, pvalue;

		public SetThread(String objectid, String pname, String pvalue) {
			this.objectid = objectid;
			this.pname = pname;
			this.pvalue = pvalue;
		}

		@Override
		public void run() {

			// Progress shows before the blocking ObjectList.setOrder call; the reply bundle is
			// passed on unchanged.
			mHandler.sendEmptyMessage(3);// 正在下发设置

			Message msg = new Message();

			Bundle bundle = ObjectList.setOrder(
					mCurUser.getUserAndPwd(),
					objectid, pname, pvalue,mUserType);

			// Example: pvalue "0,,1,0,3" splits into five parts with a first part of "0", which
			// gives message 7; a first part of "1" gives 4.
			if (pname.equals("MG")) {
				String[] value = pvalue.split(",");
				if (value.length > 1) {
					if (value[0].equals("1")) {
						msg.what = 4;
					} else {
						msg.what = 7;
					}
				} else {
					msg.what = 11;
				}
			} else if (pname.equals("AA")) {
				msg.what = 12;
			} else if (pname.equals("SIM")) {
				msg.what = 13;
			} else if (pname.equals("CLOSE")) {
				msg.what = 11;
			} else if (pname.equals("JT")) {
				msg.what = 17;
			}
			msg.setData(bundle);
			mHandler.sendMessage(msg);

		}
	}

	/**
	 * 获取/设置隐藏轨迹与位置分享线程
	 * 
	 */
	private class GetGjycWzfxThread extends Thread {

		/**
		 * Callers pass "get", "track" or "share" as action, and opt is the target state, "1" or
		 * "0".
		 */
		String action, opt, VehPosFlag, VehConditionFlag, VehExamineFlag;

		public GetGjycWzfxThread(String action, String opt, String VehPosFlag,
				String VehConditionFlag, String VehExamineFlag) {
			this.action = action;
			this.opt = opt;
			this.VehPosFlag = VehPosFlag;
			this.VehConditionFlag = VehConditionFlag;
			this.VehExamineFlag = VehExamineFlag;
		}

		@Override
		public void run() {
			Message msg = new Message();
			Bundle msgBundle = new Bundle();
			Bundle bundle;
			// "get" runs without a dialog; track and share first post message 9 with a progress
			// text.
			if (action.equals("get")) {
				bundle = ObjectList.GjycWzfxGet(mUserAndPasswd,
						mUserType, action, LocServiceActivity.mObject.mObjectID, opt);
			} else if (action.equals("track")) {
				if (opt.equals("1")) {
					msgBundle.putString("message", "正在打开隐藏轨迹");
				} else {
					msgBundle.putString("message", "正在关闭隐藏轨迹");
				}
				msg.what = 9;
				msg.setData(msgBundle);
				handler.sendMessage(msg);
				bundle = ObjectList.GjycWzfxGet(mUserAndPasswd,
						mUserType, action, LocServiceActivity.mObject.mObjectID, opt);
			} else {
				if (opt.equals("1")) {
					msgBundle.putString("message", "正在打开位置分享");
				} else {
					msgBundle.putString("message", "正在关闭位置分享");
				}
				msg.what = 9;
				msg.setData(msgBundle);
				handler.sendMessage(msg);
				// Turning sharing on uses setWzfxGet with the three vehicle flags; turning it off
				// goes through GjycWzfxGet like the other actions.
				if (opt.equals("1")) {
					bundle = ObjectList.setWzfxGet(mUserAndPasswd,
							mUserType, LocServiceActivity.mObject.mObjectID,
							VehPosFlag, VehConditionFlag, VehExamineFlag);
				} else {
					bundle = ObjectList.GjycWzfxGet(mUserAndPasswd,
							mUserType, action, LocServiceActivity.mObject.mObjectID, opt);
				}
			}

			// A failed "get" resets both flags to "", so the next toggle tap fetches again.
			if (action.equals("get")) {
				if (bundle.getString("Result").equals("1")) {
					TrackHideFlag = bundle.getString("TrackHideFlag");
					ShareFlag = bundle.getString("ShareFlag");
				} else {
					TrackHideFlag = "";
					ShareFlag = "";
				}
				handler.sendEmptyMessage(11);
			} else {

				msg = new Message();

				if (action.equals("track")) {
					msg.what = 12;
					// On success the track flag is flipped locally rather than re-read, while the
					// share flag is set to the requested opt.
					if (bundle.getString("Result").equals("1")) {
						if (TrackHideFlag.equals("1")) {
							TrackHideFlag = "0";
						} else {
							TrackHideFlag = "1";
						}
					}
				} else {
					msg.what = 10;
					if (bundle.getString("Result").equals("1")) {
						if (opt.equals("0")) {
							ShareFlag = "0";
						} else {
							ShareFlag = "1";
						}
					}
				}
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
			// Cleared from the worker thread once the result has been posted.
			getGjycWzfxThread = null;
		}
	}

	/**
	 * Main-thread UI for worker results. Messages 0, 6 and 9 open an indeterminate dialog and 7
	 * closes it. 10, 11 and 12 set the two toggles from the flags, and 1 to 5 handle replies to
	 * sent commands.
	 */
	private Handler handler = new Handler(new Callback() {

		ProgressDialog progressDialog;

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 12: {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (TrackHideFlag.equals("1")) {
					iv_trajectory_switch.setSelected(true);
				} else {
					iv_trajectory_switch.setSelected(false);
				}
				// The share toggle shows as on for any flag except "0", including the unknown "".
				if (ShareFlag.equals("0")) {
					iv_loc_share_switch.setSelected(false);
				} else {
					iv_loc_share_switch.setSelected(true);
				}

				Toast.makeText(mContext, msg.getData().getString("Reason"), Toast.LENGTH_SHORT)
						.show();
			}
				break;

			case 11: {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (TrackHideFlag.equals("1")) {
					iv_trajectory_switch.setSelected(true);
				} else {
					iv_trajectory_switch.setSelected(false);
				}
				if (ShareFlag.equals("0")) {
					iv_loc_share_switch.setSelected(false);
				} else {
					iv_loc_share_switch.setSelected(true);
				}

			}
				break;

			case 10: {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (TrackHideFlag.equals("1")) {
					iv_trajectory_switch.setSelected(true);
				} else {
					iv_trajectory_switch.setSelected(false);
				}

				if (ShareFlag.equals("0")) {
					iv_loc_share_switch.setSelected(false);
					Toast.makeText(mContext, msg.getData().getString("Reason"),
							Toast.LENGTH_SHORT).show();
				} else {
					iv_loc_share_switch.setSelected(true);
					Toast.makeText(mContext, "位置分享已打开", Toast.LENGTH_SHORT)
							.show();
				}
			}
				break;

			case 9: {
				progressDialog = ProgressDialog.show(mContext, "", msg
						.getData().getString("message"), true, true);
				progressDialog.setCanceledOnTouchOutside(false);
			}
				break;

			case 7: {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

			}
				break;

			case 6: {
				progressDialog = ProgressDialog.show(mContext, "", "正在加载...",
						true, true);
				progressDialog.setCanceledOnTouchOutside(false);
			}
				break;

			case 5:
			{
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(mContext, getString(R.string.send_command_success), Toast.LENGTH_SHORT)
						.show();

				// A successful command restarts the countdown, pauses the poller and runs one
				// RefreshCarOnceThread, which wakes the poller again. Cases 3 and 2 do the same
				// when their reply flag is "1".
				if (task != null) {
					task.cancel();
					task = null;
				}

				task = new TaskTimer();

				timer.schedule(task, 1 * 1000, 1 * 1000);

				tv_shuaixintime.setText(String.valueOf(mRefreshInterval));

				if (updateLocationThread != null) {
					updateLocationThread.mysuspend();
				}

				updateLocationThread1 = new RefreshCarOnceThread();
				updateLocationThread1.start();

			}

				break;

			case 4:
			{
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(mContext, getString(R.string.send_command_success), Toast.LENGTH_SHORT)
						.show();
			}
				break;

			case 3:
			{
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Bundle bundles = msg.getData();
				if (bundles.getString("defense").equals("1")) {
					Toast.makeText(mContext, getString(R.string.send_command_success), Toast.LENGTH_SHORT)
							.show();

					if (task != null) {
						task.cancel();
						task = null;
					}

					task = new TaskTimer();

					timer.schedule(task, 1 * 1000, 1 * 1000);

					tv_shuaixintime
							.setText(String.valueOf(mRefreshInterval));

					if (updateLocationThread != null) {
						updateLocationThread.mysuspend();
					}

					updateLocationThread1 = new RefreshCarOnceThread();
					updateLocationThread1.start();

				} else {
					Toast.makeText(mContext, bundles.getString("Reason"), Toast.LENGTH_SHORT)
							.show();
				}

			}
				break;

			case 2:
			{
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Bundle bundle = msg.getData();
				if (bundle.getString("monitorBoor").equals("1")) {
					Toast.makeText(mContext, getString(R.string.send_command_success), Toast.LENGTH_SHORT)
							.show();

					if (task != null) {
						task.cancel();
						task = null;
					}

					task = new TaskTimer();

					timer.schedule(task, 1 * 1000, 1 * 1000);

					tv_shuaixintime
							.setText(String.valueOf(mRefreshInterval));

					if (updateLocationThread != null) {
						updateLocationThread.mysuspend();
					}

					updateLocationThread1 = new RefreshCarOnceThread();
					updateLocationThread1.start();

				} else {
					Toast.makeText(mContext, bundle.getString("Reason"), Toast.LENGTH_SHORT)
							.show();
				}
			}
				break;
			case 1:
			{
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// The text comes from the reason field, not from the message data.
				Toast.makeText(mContext, reason, Toast.LENGTH_SHORT).show();
			}
				break;

			case 0:// 正在下发命令
			{
				progressDialog = ProgressDialog
						.show(mContext,
								"",
								getString(R.string.doing_setting),
								true, true);
				progressDialog.setCanceledOnTouchOutside(false);
			}

				break;
			default:
				break;
			}
			return true;
		}
	});


	private String reason = "";

	/**
	 * 我的位置
	 * 
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null) {
				return;
			}

			Log.d("latitude", location.getLatitude() + "");
			Log.d("longitude", location.getLongitude() + "");

			// Every fix updates the my-location layer, even when no request is pending.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(location.getDirection())
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);

			if (isReqLoc) {
				mMyPos = new LatLng(location.getLatitude(),
						location.getLongitude());

				tv_pop_content.setText(String.format(
						getText(R.string.my_loc_info).toString(),
						locData.accuracy));
				// The popup sits 10 dp above the point, converted to pixels.
				InfoWindow myPosInfoWindow = new InfoWindow(mMyPosView,
						mMyPos, -DimenUtils.dip2px(mContext, 10));

				mBaiduMap
						.animateMapStatus(MapStatusUpdateFactory.newLatLng(mMyPos));
				mBaiduMap.showInfoWindow(myPosInfoWindow);

				if (mIsReqNavi) {
					mProgressDialog.dismiss();
					startBaiduNavi(mMyPos, mCarPos, "", "");
					mIsReqNavi = false;
				}

				// Cleared after the first handled fix, so later fixes do not move the map.
				isReqLoc = false;
			}
		}
	}

}
