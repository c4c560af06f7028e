/*
 * Shows one message's details and marks its reported position on a Baidu map. For alarm messages
 * (type "4"), it also loads the related fence on a worker thread and draws it. initData fills the
 * ids and message type, and initViews binds the text views. handleData needs both: it fills the
 * text, converts the GPS position, places a marker and starts GetEfenceTask. The task sends codes
 * 0, 200 and 404 to mHandler, which shows a progress dialog and then either calls updateUI to draw
 * the fence or shows mErrMsg. mEfenceInfo and mErrMsg are written on the worker thread and read on
 * the handler thread. The mDestroyed flag makes late messages only close the dialog.
 */
package com.prilalio.snowleopard.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.ObjectList;
import com.prilalio.snowleopard.bean.EfenceInfo;
import com.prilalio.snowleopard.bean.Point;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 消息详细信息
 */
public class MessageDetailActivity extends MapBaseActivity {

	/**
	 * These four strings are what onSaveInstanceState stores and initData restores.
	 */
	private String mObjectId;
    private String mUserAndPwd;
    private String mUserType;
	private String mMsgType;
	/**
	 * Set by GetEfenceTask just before it sends 200, and read by updateUI.
	 */
	private EfenceInfo mEfenceInfo;
	/**
	 * Set before each 404 message, so the toast shows this text.
	 */
	private String mErrMsg;
	
	/**
	 * Set only for type "4" messages, then passed as the area id of the fence request.
	 */
	private String mPolygonID;
	private String mAlarmTypeID;

	private TextView tv_time;
	
	private TextView tv_poiname;
	
	private TextView tv_poiadress;
	
	/**
	 * Raw GPS values parsed from the extras; they stay 0 if parsing fails.
	 */
	double lat = 0;
	double lon = 0;
	/**
	 * Stays null unless Lat and Lon parse, which stops the fence request and keeps updateUI from
	 * running without a car point.
	 */
	private LatLng mCarPoint; //实时位置坐标
	private Bundle bundle;
	private GetEfenceTask mGetEfenceTask; //围栏信息
	private NumberFormat nf;
	private boolean mDestroyed;
	
	/**
	 * Handles code 0 (show progress), 200 (close it and draw the fence) and 404 (close it and
	 * toast mErrMsg).
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		
		// Kept across calls so that a 200 or 404 can close the dialog that code 0 opened.
		ProgressDialog progressDialog;
		@Override
		public boolean handleMessage(Message msg) {
			// After onDestroy, every message, including the empty one it sends, only closes the
			// dialog, so nothing touches the dead UI.
			if (mDestroyed) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				return true;
			}
			switch (msg.what) {
			case 0:
				progressDialog = ProgressDialog.show(mContext, "", "围栏数据加载中...");
				break;
			case 200:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				updateUI();
				
				break;
			case 404:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				mToast.toastMsg(mErrMsg);
				break;
			default:
				break;
			}
			return true;
		}
	});

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_message_detail);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		nf = NumberFormat.getNumberInstance(Locale.CHINA);
		// Formats with at most one fraction digit, so 12.34 becomes "12.3".
		nf.setMaximumFractionDigits(1);
	
		// A restored instance takes its values from the bundle; a fresh one takes them from the
		// current car, the current user and the intent.
		if (savedInstanceState != null) {
			mUserAndPwd = savedInstanceState.getString("mUserAndPwd", "");
	        mUserType = savedInstanceState.getString("mUserType", "");
	        mObjectId = savedInstanceState.getString("mObjectId", "");
	        mMsgType = savedInstanceState.getString("mMsgType", "");
			} else {
				mObjectId = mCurCarObj.getId() + "";
		        mUserAndPwd = mCurUser.getUserAndPwd();
		        mUserType = mCurUser.getUserLoginType();
		        mMsgType = getIntent().getStringExtra("msgType");
			}
	}

	

	@Override
    protected void onSaveInstanceState(Bundle outState) {
		 outState.putString("mUserAndPwd", mUserAndPwd);
		 outState.putString("mUserType", mUserType);
		 outState.putString("mObjectId", mObjectId);
		 outState.putString("mMsgType", mMsgType);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		mDestroyed = true;
		// Drops queued messages, then handles what=0 at once. Because mDestroyed is already true,
		// this goes to the dismiss branch and closes an open dialog instead of showing one.
		mHandler.removeCallbacksAndMessages(null);
		mHandler.dispatchMessage(Message.obtain());
		super.onDestroy();
	}

	@Override
	public void initViews() {
		super.setupActionBar(getText(R.string.title_msg_detail).toString(),
				1, R.drawable.ic_actionbar_back, -1,
				R.drawable.ic_home_actionbar_bg, -1);
		initBaiduMapSettings((MapView) findViewById(R.id.mMapView));

		
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_poiname = (TextView) findViewById(R.id.tv_poiname);
		tv_poiadress = (TextView) findViewById(R.id.tv_poiadress);
		
	}

	@Override
	public void handleData() {
		bundle = getIntent().getExtras();
		if (bundle != null) {
			// "Titile" is the extra key as spelled by its sender.
			tv_poiname.setText(bundle.getString("Titile"));
			// Alarm messages build HTML from the vehicle number and address, and keep the ids the
			// fence request needs.
			if (mMsgType.equals("4")) {
				tv_poiadress.setText(Html.fromHtml(String.format(getString(R.string.alarm_ex_content), bundle.getString("VehicleNum"), bundle.getString("Addr"))));
				mAlarmTypeID = bundle.getString("AlarmTypeID");
				mPolygonID = bundle.getString("PolygonID");
			}else {
				tv_poiadress.setText(bundle.getString("MsgContent"));
			}
			tv_time.setText(bundle.getString("Time"));
			
			// If Lat or Lon is not numeric, the catch shows a toast and mCarPoint stays null.
			try {
				lat = Double.parseDouble(bundle.getString("Lat"));
	            lon = Double.parseDouble(bundle.getString("Lon"));
	            //坐标修正
	            mCarPoint = new CoordinateConverter()
	   		                .coord(new LatLng(lat, lon))
	   		                .from(CoordinateConverter.CoordType.GPS)
	   		                .convert();
	            
				mBaiduMap.addOverlay(new MarkerOptions().icon(BitmapDescriptorFactory
						.fromResource(R.drawable.baojing_point)).position(mCarPoint));
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(mCarPoint));
	        } catch (NumberFormatException e) {
	            mToast.toastMsg(R.string.cannt_get_car_pos);
	            e.printStackTrace();
	        }
		}
		if (mMsgType.equals("4") && mCarPoint != null) {
			 String action = "get";
		     mGetEfenceTask = new GetEfenceTask(mUserAndPwd, mUserType, action, mPolygonID, mAlarmTypeID);
		     mGetEfenceTask.start();
			}
	}
	
   	/**
   	 * Draws the fence by type: 2 is a circle centred on the first point, 3 and 4 are polygons, 5
   	 * is a line to the first point. It collects every drawn point so the camera can fit them.
   	 */
   	private void updateUI() {
   		//把所有 点做成的区域放大到屏幕内，车辆标注，围栏点放入集合
   		List<LatLng> allGeoPoints = new ArrayList<LatLng>();
   		allGeoPoints.add(mCarPoint);
   		List<LatLng> lineCarPoints = null;
   		if (mEfenceInfo.getType() == 2) {
   			//圆
   			Point point = mEfenceInfo.getPoints().get(0);
   			LatLng getPoint = new LatLng(point.getLat(), point.getLon());
   			allGeoPoints.add(getPoint);
   			OverlayOptions ooCircle = new CircleOptions().fillColor(getResources().getColor(R.color.efence_fill_color_polygen))
   					.center(getPoint).stroke(new Stroke(1, getResources().getColor(R.color.efence_storke_color)))
   					.radius((int) mEfenceInfo.getRadius());
   			mBaiduMap.addOverlay(ooCircle);
   			// The line is drawn only when the car is outside the radius. For example, with a
   			// radius of 500 and the car 800 away, the line runs from the car to the centre.
   			if (DistanceUtil.getDistance(mCarPoint, getPoint) > mEfenceInfo.getRadius()) {
   				//车在圆外
   				lineCarPoints = new ArrayList<LatLng>();
   				lineCarPoints.add(mCarPoint);
   				lineCarPoints.add(getPoint);
   				
   			}
   			
		}else if (mEfenceInfo.getType() == 3 || mEfenceInfo.getType() == 4) {
			//多边形
			ArrayList<Point> points = mEfenceInfo.getPoints();
   			List<LatLng> polygonPoints = new ArrayList<LatLng>();
   			List<LatLng> polygonLinePoints = new ArrayList<LatLng>();
   			for (int i = 0; i < points.size(); i++) {
   				Point point = points.get(i);
   				LatLng getPoint = new LatLng(point.getLat(), point.getLon());
	   			polygonPoints.add(getPoint);
	   			polygonLinePoints.add(getPoint);
	   			allGeoPoints.add(getPoint);
			}
   			// Repeats the first vertex to close the ring; only index 0 of this list is read later.
   			polygonLinePoints.add(new LatLng(points.get(0).getLat(), points.get(0).getLon()));
   			// This tests the bounding box, not the exact shape, so a car inside the box but
   			// outside the polygon gets no line.
   			if (!isPointInPolygon(mCarPoint, polygonPoints)) {
   				//车不在多边形的外接矩形内
   				lineCarPoints = new ArrayList<LatLng>();
   				lineCarPoints.add(mCarPoint);
   				lineCarPoints.add(polygonLinePoints.get(0));
   				
   			}
   			
   			OverlayOptions ooPolygon = new PolygonOptions()
   				.points(polygonPoints).stroke(new Stroke(1, getResources().getColor(R.color.efence_storke_color)))
   				.fillColor(getResources().getColor(R.color.efence_fill_color_polygen));
   			mBaiduMap.addOverlay(ooPolygon);
   			
   		
		}else if (mEfenceInfo.getType() == 5) {
			//线
			lineCarPoints = new ArrayList<LatLng>();
			lineCarPoints.add(mCarPoint);
			Point point = mEfenceInfo.getPoints().get(0);
			LatLng getPoint = new LatLng(point.getLat(), point.getLon());
			lineCarPoints.add(getPoint);
			mBaiduMap.addOverlay(new MarkerOptions().icon(BitmapDescriptorFactory
					.fromResource(R.drawable.baojing_point)).position(mCarPoint));
   			
   			allGeoPoints.add(getPoint);
		}
		
      	// lineCarPoints is still null here when the car is inside the circle or box, or the type
      	// matches no branch.
      	if (lineCarPoints != null) {
      		//车到围栏的连线
			OverlayOptions ooPolyline = new PolylineOptions().width(1)
					.color(getResources().getColor(R.color.efence_fill_color_polygen)).points(lineCarPoints);
			// 添加在地图中
			mBaiduMap.addOverlay(ooPolyline);
		}
      	
      	// The bounds cover the car and all fence points, and the camera moves to them over 1000
      	// ms.
      	LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();
      	for (LatLng point : allGeoPoints) {
      		latLngBoundsBuilder.include(point);
		}
      	//地图移动
      	mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(latLngBoundsBuilder.build()), 1000);
      	
	}

	/**
   	 * 判断经纬度点是否在多边形的外接矩形内
   	 */
   	public static boolean isPointInPolygon(LatLng target, List<LatLng> polygonPoints) {

   		// Builds the smallest lat/lng box around the vertices and checks whether the target lies
   		// in it.
   		LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();
		  for (LatLng point : polygonPoints) {
			  latLngBoundsBuilder.include(point);
		}

		   return latLngBoundsBuilder.build().contains(target);
		

   	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The action bar's left button closes the screen.
		case R.id.iv_ab_left_btn:
			finish();
			break;

		default:
			break;
		}
	}
	
	/*
	 * 获取围栏信息
	 */
	private class GetEfenceTask extends Thread {
		
		/**
		 * Request parameters captured at construction, so later field changes in the activity
		 * don't affect a running task.
		 */
		private String userAndPwd;
		private String userType;
		private String action;
		private String areaid;
		private String alarmTypeID;
		
		public GetEfenceTask(String userAndPwd, String userType,
				String action, String areaid, String alarmTypeID) {
			super();
			this.userAndPwd = userAndPwd;
			this.userType = userType;
			this.action = action;
			this.areaid = areaid;
			this.alarmTypeID = alarmTypeID;
		}



		@Override
		public void run() {
			// Sent before the blocking call so the progress dialog appears while the request runs.
			mHandler.sendEmptyMessage(0);
			Bundle bundle = ObjectList.getEfenceInfo(userAndPwd, userType, action, areaid, alarmTypeID);
			// A null bundle and a Result other than 1 both lead to the same 404 path.
			if (bundle == null) {
				mErrMsg = "网络不给力啊!";
                mHandler.sendEmptyMessage(404);
            } else {
                if (bundle.getInt("Result") == 1) {
                    // Assigned before sending 200 so that updateUI finds the entity when it runs.
                    mEfenceInfo = (EfenceInfo) bundle.getSerializable("Entity");
                    mHandler.sendEmptyMessage(200);
                } else {
                    mErrMsg = "网络不给力啊!";
                    mHandler.sendEmptyMessage(404);
                }
            }
		}
	}

}
