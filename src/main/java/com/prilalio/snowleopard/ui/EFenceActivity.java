/*
 * Shows a vehicle on a Baidu map next to its list of geofences, and lets the user view, edit,
 * bind, unbind and delete those fences. handleData places the car marker, then starts a worker
 * thread. That thread's result is posted to a Handler on the UI thread, which fills the list
 * through loadData and draws the first fence. Clicking a row redraws that fence with a line to the
 * car; long-clicking a row shows its edit controls, whose buttons open the shared popup or start
 * bind, unbind and delete threads. Each ObjectList request runs on its own Thread and reports back
 * through numeric message codes. The handlers then change the shared row maps and refresh the
 * adapter.
 */
package com.prilalio.snowleopard.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.ObjectList;
import com.prilalio.snowleopard.bean.EfenceInfo;
import com.prilalio.snowleopard.bean.FenceParcelable;
import com.prilalio.snowleopard.bean.ObjectData;
import com.prilalio.snowleopard.bean.Point;
import com.prilalio.snowleopard.utils.DimenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 电子围栏
 * 
 */
public class EFenceActivity extends MapBaseActivity {

	private TextView tv_nofence;
	private ListView lv_fences;
	private View view;
	private EditText et_wlname;
	private TextView tv_banjing;
	private SeekBar sb_radius;
	private Button btn_jwlbj, btn_cwlbj, btn_jcwlbj;
	private LinearLayout ll_jwlbj, ll_cwlbj, ll_jcwlbj, ll_popview;
	private Button btn_ok, btn_cancel;
	private PopupWindow popupWindow;
	/**
	 * Credential string taken from the current user and passed to the ObjectList requests.
	 */
	private String mUserAndPwd;
	/**
	 * Overlays of the fence that is highlighted right now. Code that switches fences removes them
	 * and sets them to null, so drawCircle and addLineElements create new overlays instead of
	 * moving the old ones.
	 */
	private Circle mCircle;
	private GetFenceList getFenceList;
	private Intent goIntent;
	private Marker mCircleCenterMarker;
	private UpdateFence updateFence;
	/**
	 * One map per fence, keyed by server field names plus "isUpdate" ("1" shows the row's edit
	 * controls, "0" hides them). The adapter, click listeners and handlers all read and change
	 * this same list, and all of them run on the UI thread.
	 */
	private ArrayList<HashMap<String, Object>> arrylist;
	private ListAdataer adataer;
	/**
	 * Row index picked by the last long-click. The popup's save button and the update result both
	 * write to this row.
	 */
	private int cListPosition;
	/**
	 * 0 means into-fence alarm, 1 out-of-fence, 2 both, in the same order as items and the labels
	 * in getView. The popup buttons set it, and UpdateFence sends it.
	 */
	private int alarmType = 1;
	private GetEfenceTask mGetEfenceTask;
	/**
	 * Written by GetEfenceTask on its worker thread; updateUI reads it only after message 200
	 * arrives.
	 */
	private EfenceInfo mEfenceInfo;
	private Marker mCarMarker;
	private Polyline mPolyline;
	private ObjectData mObject;
	private String mUserType;
	private String mObjectId;
	/**
	 * Car position already converted from GPS to map coordinates. showCarLocation sets it and
	 * updateUI uses it as the start of the car line.
	 */
	private LatLng mCarPoint;
	private String mErrMsg;
	private CoordinateConverter mCoordinateConverter;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_efence);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Sent as the login type with every request this screen makes.
		mUserType = "1";
		mObjectId = mCurCarObj.getId() + "";
		mUserAndPwd = mCurUser.getUserAndPwd();
		mCoordinateConverter = new CoordinateConverter();
		// Dialog labels indexed by alarm type, so the index the user picks in isBanDing is sent as
		// the alarm type.
		items = new String[] { getString(R.string.into_efence_alarm), getString(R.string.out_of_efence_alarm),
				getString(R.string.into_and_out_of_efence_alarm) };
		// After recreation the object comes from the saved state under the same key
		// onSaveInstanceState writes. Without this, the car coordinates would be lost.
		if (savedInstanceState != null) {
			mObject = (ObjectData) savedInstanceState.getSerializable("objectData");
		} else {
			mObject = (ObjectData) getIntent().getSerializableExtra("objectData");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("objectData", mObject);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initViews() {
		// Back and add icons; onClick handles their view ids.
		super.setupActionBar(getText(R.string.title_e_fence).toString(), 2,
				R.drawable.ic_actionbar_back, R.drawable.ic_actionbar_add,
				R.drawable.ic_carcondtion_actionbar_bg, -1);
		initBaiduMapSettings((MapView) findViewById(R.id.mv_electronicfence));
		tv_nofence = (TextView) findViewById(R.id.tv_nofence);
		lv_fences = (ListView) findViewById(R.id.lv_fences);
		// Stays hidden until the list result says there are no fences.
		tv_nofence.setVisibility(View.GONE);

		// 编辑弹出窗口
		view = mInflater.inflate(R.layout.fence_popview, null);
		et_wlname = (EditText) view.findViewById(R.id.et_wlname);
		tv_banjing = (TextView) view.findViewById(R.id.tv_banjing);
		sb_radius = (SeekBar) view.findViewById(R.id.sb_radius);
		// The default radius of 200 gives progress 4, which onSeekBarChangeListener maps back to 4
		// * 50 = 200 m.
		sb_radius.setProgress((radius / 50));
		btn_jwlbj = (Button) view.findViewById(R.id.btn_jwlbj);
		btn_cwlbj = (Button) view.findViewById(R.id.btn_cwlbj);
		btn_jcwlbj = (Button) view.findViewById(R.id.btn_jcwlbj);
		ll_jwlbj = (LinearLayout) view.findViewById(R.id.ll_jwlbj);
		ll_cwlbj = (LinearLayout) view.findViewById(R.id.ll_cwlbj);
		ll_jcwlbj = (LinearLayout) view.findViewById(R.id.ll_jcwlbj);
		btn_ok = (Button) view.findViewById(R.id.btn_ok);
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		ll_popview = (LinearLayout) view.findViewById(R.id.ll_popview);
		// Width is the display width minus 40 pixels. The popup is focusable so its name field can
		// take keyboard input.
		popupWindow = new PopupWindow(view, getWindowManager().getDefaultDisplay().getWidth() - 40,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		// All these views route through onClick, which switches on the view id.
		ll_popview.setOnClickListener(this);
		ll_jwlbj.setOnClickListener(this);
		ll_cwlbj.setOnClickListener(this);
		ll_jcwlbj.setOnClickListener(this);
		tv_nofence.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		sb_radius.setOnSeekBarChangeListener(onSeekBarChangeListener);
		lv_fences.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Guards against a position outside the current list.
				if (arrylist.size() > pos) {
					// Hides the edit controls of every row before showing the clicked fence.
					for (int i = 0; i < arrylist.size(); i++) {
						arrylist.get(i).put("isUpdate", "0");
					}
					if (adataer != null) {
						adataer.notifyDataSetChanged();
					}
					// Only a row that has a PolygonType takes this branch. Type "4" fetches the
					// full fence through GetEfenceTask, and updateUI draws it later. Any other
					// type returns without drawing. Maps built by loadData have no PolygonType
					// key, so their rows go on to the circle drawing below.
					if (arrylist.get(pos).containsKey("PolygonType")) {
						if (arrylist.get(pos).get("PolygonType").equals("3")
								|| arrylist.get(pos).get("PolygonType").equals("4")) {
							if (arrylist.get(pos).get("PolygonType").equals("4")) {
								String mPolygonID = (String) arrylist.get(pos).get("areaid");
								String alarmtypeid = (String) arrylist.get(pos).get("alarmtypeid");
								String action = "get";
								mGetEfenceTask = new GetEfenceTask(mUserAndPwd, mUserType, action, mPolygonID,
										alarmtypeid);
								mGetEfenceTask.start();
								return;
							}
						}
						return;
					}
					// 自定义元素
					try {

						// The fence center is used as stored, but the car position is converted
						// from GPS so both points are in map coordinates.
						LatLng pt1 = new LatLng(Double.parseDouble(arrylist.get(pos).get("arealat").toString()),
								Double.parseDouble(arrylist.get(pos).get("arealon").toString()));

						LatLng pt2 = new LatLng(Double.parseDouble(mObject.mLat), Double.parseDouble(mObject.mLon));
						pt2 = mCoordinateConverter.coord(pt2).from(CoordinateConverter.CoordType.GPS).convert();

						// Removing the old overlays makes drawCircle and addLineElements create
						// fresh ones for this fence.
						if (mCircle != null) {
							mCircle.remove();
							mCircle = null;
						}
						if (mCircleCenterMarker != null) {
							mCircleCenterMarker.remove();
							mCircleCenterMarker = null;
						}
						if (mPolyline != null) {
							mPolyline.remove();
							mPolyline = null;
						}
						// The line joins the fence center to the car; then the circle uses the
						// row's radius.
						addLineElements(pt1, pt2);
						drawCircle(pt1, Integer.parseInt(arrylist.get(pos).get("radius").toString()),
								arrylist.get(pos).get("alarmtype").toString());

						// 将地图中心点和缩放比例设置到车辆和定位点中间
						LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();
						latLngBoundsBuilder.include(pt1);
						latLngBoundsBuilder.include(pt2);
						mBaiduMap.animateMapStatus(
								MapStatusUpdateFactory.newLatLngBounds(latLngBoundsBuilder.build()), 1000);

					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		});

		lv_fences.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (arrylist.size() > arg2) {
					// Remembers the row so the popup's save button writes to it.
					cListPosition = arg2;
					for (int i = 0; i < arrylist.size(); i++) {
						if (i == arg2) {
							arrylist.get(i).put("isUpdate", "1");
						} else {
							arrylist.get(i).put("isUpdate", "0");
						}
					}
					if (adataer != null) {
						adataer.notifyDataSetChanged();
					}
					// Returning true consumes the long press so no item click follows it.
					return true;
				}
				return true;
			}
		});
	}

	String[] items;

	@Override
	public void handleData() {
		// 香车定位
		showCarLocation();
		// 电子围栏列表查询
		getFenceList = new GetFenceList(mObjectId, mUserType);
		getFenceList.start();
	}

	/**
	 * 更新电子围栏的位置
	 */
	private void updateUI() {
		// Only the tracked circle, pin and line are cleared here. The overlays added further down
		// in this method are not stored in fields.
		if (mCircle != null) {
			mCircle.remove();
			mCircle = null;
		}
		if (mCircleCenterMarker != null) {
			mCircleCenterMarker.remove();
			mCircleCenterMarker = null;
		}
		if (mPolyline != null) {
			mPolyline.remove();
			mPolyline = null;
		}
		// Collects the car and every fence point so the final camera move frames all of them.
		List<LatLng> allGeoPoints = new ArrayList<LatLng>();
		allGeoPoints.add(mCarPoint);
		List<LatLng> lineCarPoints = null;
		// Type 2 is a circle: the first point is its center and getRadius its size. A line to the
		// car is drawn only when the car lies farther away than the radius. For example, radius
		// 500 and distance 620 draw the line; distance 480 does not.
		if (mEfenceInfo.getType() == 2) {
			Point circlePoint = mEfenceInfo.getPoints().get(0);
			LatLng circleGeoPoint = new LatLng(circlePoint.getLat(), circlePoint.getLon());
			allGeoPoints.add(circleGeoPoint);
			OverlayOptions ooCircle = new CircleOptions().fillColor(getResources().getColor(R.color.efence_fill_color_polygen))
					.center(circleGeoPoint).stroke(new Stroke(1, getResources().getColor(R.color.efence_storke_color)))
					.radius((int) mEfenceInfo.getRadius());
			// 在地图上显示圆
			mBaiduMap.addOverlay(ooCircle);

			if (DistanceUtil.getDistance(mCarPoint, circleGeoPoint) > mEfenceInfo.getRadius()) {
				lineCarPoints = new ArrayList<LatLng>();
				lineCarPoints.add(mCarPoint);
				lineCarPoints.add(circleGeoPoint);
			}
		} else if (mEfenceInfo.getType() == 3 || mEfenceInfo.getType() == 4) {
			// Types 3 and 4 are polygons. polygonLinePoints repeats the first vertex at the end to
			// close the ring, but only its first element is used, as the end of the car line.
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
			polygonLinePoints.add(new LatLng(points.get(0).getLat(), points.get(0).getLon()));
			// When the car falls outside the polygon's bounding box, a line runs from the car to
			// the first vertex.
			if (isPointInPolygon(mCarPoint, polygonPoints) == false) {
				lineCarPoints = new ArrayList<LatLng>();
				lineCarPoints.add(mCarPoint);
				lineCarPoints.add(polygonLinePoints.get(0));
			}
			// 构建用户绘制多边形的Option对象
			OverlayOptions ooPolygon = new PolygonOptions().points(polygonPoints)
					.stroke(new Stroke(1, getResources().getColor(R.color.efence_storke_color)))
					.fillColor(getResources().getColor(R.color.efence_fill_color_polygen));
			// 在地图上添加多边形Option，用于显示

			mBaiduMap.addOverlay(ooPolygon);
		} else if (mEfenceInfo.getType() == 5) {
			// Type 5 puts an alarm marker at the car's position and a line from the car to the
			// fence's single point.
			lineCarPoints = new ArrayList<LatLng>();
			lineCarPoints.add(mCarPoint);
			Point point = mEfenceInfo.getPoints().get(0);
			LatLng getPoint = new LatLng(point.getLat(), point.getLon());
			lineCarPoints.add(getPoint);
			mBaiduMap.addOverlay(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.baojing_point))
					.position(mCarPoint));
			allGeoPoints.add(getPoint);
		}
		// At most one line, 1 pixel wide, joins the car to the fence.
		if (lineCarPoints != null) {
			OverlayOptions ooPolyline = new PolylineOptions().width(1)
					.color(getResources().getColor(R.color.efence_fill_color_polygen)).points(lineCarPoints);
			mBaiduMap.addOverlay(ooPolyline);
		}

		// 将地图中心点和缩放比例设置到车辆和定位点中间
		LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();
		for (LatLng point : allGeoPoints) {
			latLngBoundsBuilder.include(point);
		}
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(latLngBoundsBuilder.build()), 1000);

	}

	/**
	 * 判断点是否在多边形的外接矩形内
	 * 
	 * @param target
	 *            要判断的点
	 * @param polygonPoints
	 *            多边形顶点
	 * @return true表示点在外接矩形内、false表示点在外接矩形外
	 */
	public static boolean isPointInPolygon(LatLng target, List<LatLng> polygonPoints) {
		// The result comes from the bounding box alone, not from the polygon's edges. With the
		// triangle (0,0), (2,0), (0,2), the point (1.8,1.8) lies outside the triangle but inside
		// the box, so it returns true.
		LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();
		for (LatLng point : polygonPoints) {
			latLngBoundsBuilder.include(point);
		}
		return latLngBoundsBuilder.build().contains(target);
	}

	/**
	 * 获取车辆位置坐标并显示车辆 最新坐标 并将地图中心点和缩放比例设置到车辆定位点
	 */
	private void showCarLocation() {

		// A missing object id shows a toast and places no marker.
		if (mObjectId == null) {
			Toast.makeText(this, getString(R.string.can_not_get_target_pos), Toast.LENGTH_SHORT).show();
		} else {
			try {
				// mLat and mLon are strings holding GPS coordinates; they are converted to map
				// coordinates before use.
				double clat = Double.parseDouble(mObject.mLat);
				double clon = Double.parseDouble(mObject.mLon);
				mCarPoint = mCoordinateConverter.coord(new LatLng(clat, clon)).from(CoordinateConverter.CoordType.GPS)
						.convert();
				// The marker is created once; later calls only move and rotate it.
				if (mCarMarker == null) {
					// 显示带方向的车的图标 一些属性
					mCarMarker = (Marker) mBaiduMap.addOverlay(new MarkerOptions().position(mCarPoint)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.w_car_icon)).zIndex(5)
							.anchor(0.5f, 0.5f));
				}
				mCarMarker.setPosition(mCarPoint);
				try {
					// The heading is subtracted from 360, so a direction of 90 gives a rotation of
					// 270. A non-numeric direction keeps the previous rotation.
					mCarMarker.setRotate(360 - Float.parseFloat(mObject.mDirect));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// Centers the map on the car without changing the zoom.
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(mCarPoint));
			} catch (NumberFormatException e) {
				e.printStackTrace();
				Toast.makeText(this, getString(R.string.wrong_coordinate), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Recomputes the car point from mObject and centers the map on it again.
	 */
	public void toMyCarLocation(View v) {
		// 车辆位置
		showCarLocation();
	}

	/**
	 * 添加电子围栏线
	 * 
	 * @param carPos
	 * @param sfPos
	 */
	private void addLineElements(LatLng carPos, LatLng sfPos) {
		// Two-point line. The first call creates the polyline 2 dp wide; later calls only replace
		// its points.
		List<LatLng> points = new ArrayList<LatLng>();
		points.add(carPos);
		points.add(sfPos);
		// 线的样式
		if (mPolyline == null) {
			mPolyline = (Polyline) mBaiduMap.addOverlay(new PolylineOptions().width(DimenUtils.dip2px(mContext, 2))
					.color(0x8000FF00).points(points));
		} else {
			mPolyline.setPoints(points);
		}
	}

	/**
	 * Last radius in meters chosen on the seek bar. It starts at 200, and initViews reads it to
	 * set the bar's starting position.
	 */
	private int radius = 200;

	/**
	 * Draws or moves the fence circle and its center pin at p; the circle's size is howlong.
	 */
	public void drawCircle(LatLng p, int howlong, String alarmtype) {
		/** 添加圈 **/
		// 添加CricleOptions，显示
		if (mCircle == null) {
			// The first call creates the circle; later calls move it and resize it to howlong.
			mCircle = (Circle) mBaiduMap.addOverlay(new CircleOptions().fillColor(0xAAAFD5DE).center(p)
					.stroke(new Stroke(1, 0xAAAFD5DE)).radius(howlong));
		} else {
			mCircle.setCenter(p);
			mCircle.setRadius(howlong);
		}

		// 添加圆心标记
		if (mCircleCenterMarker == null) {
			// The center pin follows the same create-once, then move pattern as the circle.
			mCircleCenterMarker = (Marker) mBaiduMap.addOverlay(new MarkerOptions().position(p)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.efence_pin_red)));
		} else {
			mCircleCenterMarker.setPosition(p);
		}
	}

	// 调整围栏半径，每格50米，最小50米
	SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar arg0) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar arg0) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Each step is 50 m, and progress 0 and 1 both give 50, so 50 m is the minimum. For
			// example, progress 7 gives 350.
			if (progress == 0 || progress == 1) {
				radius = 50;
			} else {
				radius = progress * 50;
			}

			tv_banjing.setText(radius + "");
		}
	};

	private void loadData(Bundle bundle) {
		// Each call builds a new list and a new adapter, so row indices saved before a reload
		// (cListPosition, cPosition) refer to the old list.
		ArrayList<FenceParcelable> parcelables = bundle.getParcelableArrayList("fenceList");
		arrylist = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < parcelables.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			FenceParcelable value = parcelables.get(i);
			map.put("areaid", value.areaid);
			map.put("areaname", value.areaname);
			map.put("alarmtype", value.alarmtype);
			map.put("arealon", value.arealon);
			map.put("arealat", value.arealat);
			map.put("address", value.address);
			map.put("radius", value.radius);
			// Every row starts with its edit controls hidden.
			map.put("isUpdate", "0");
			arrylist.add(map);
			// Only the first fence is drawn automatically, using the same steps as an item click.
			if (i == 0) {
				try {

					LatLng p = new LatLng(Double.parseDouble(value.arealat), Double.parseDouble(value.arealon));

					LatLng pt2 = new LatLng(Double.parseDouble(mObject.mLat), Double.parseDouble(mObject.mLon));
					pt2 = mCoordinateConverter.coord(pt2).from(CoordinateConverter.CoordType.GPS).convert();

					if (mCircle != null) {
						mCircle.remove();
						mCircle = null;
					}
					if (mCircleCenterMarker != null) {
						mCircleCenterMarker.remove();
						mCircleCenterMarker = null;
					}
					if (mPolyline != null) {
						mPolyline.remove();
						mPolyline = null;
					}
					addLineElements(p, pt2);
					drawCircle(p, Integer.parseInt(value.radius), value.alarmtype);

					// 将地图中心点和缩放比例设置到车辆和定位点中间
					LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();
					latLngBoundsBuilder.include(p);
					latLngBoundsBuilder.include(pt2);
					mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(latLngBoundsBuilder.build()),
							1000);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

		}
		adataer = new ListAdataer(this, arrylist);
		lv_fences.setAdapter(adataer);
	}

	/**
	 * Sends 0 to show a progress dialog, runs the list request on this thread, then delivers the
	 * Bundle as message 1 to handler.
	 */
	private class GetFenceList extends Thread {
		String logintype;
		String objectid;

		public GetFenceList(String objectid, String loginType) {
			logintype = loginType;
			this.objectid = objectid;
		}

		public void run() {
			handler.sendEmptyMessage(0);
			// Sends two credential values: one from getUserAndPasswd and the mUserAndPwd field.
			Bundle bundle = ObjectList.getAreaFenceList(mCurUser.getUserAndPasswd(), logintype, objectid, mUserAndPwd);
			Message msg = new Message();
			msg.what = 1;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_ab_left_btn:
			finish();
			break;
		// The add icon and the empty-list text both open EFenceAddActivity with request code 10,
		// which onActivityResult checks.
		case R.id.iv_ab_right_btn:
		case R.id.tv_nofence:
			goIntent = new Intent(mContext, EFenceAddActivity.class);
			goIntent.putExtra("objectData", mObject);
			startActivityForResult(goIntent, 10);
			break;
		case R.id.btn_cancel:// 取消
			popupWindow.dismiss();
			break;
		// The three alarm choices set alarmType and highlight the chosen button in blue, turning
		// the other two white.
		case R.id.ll_jwlbj:
			alarmType = 0;
			btn_jwlbj.setBackgroundColor(Color.rgb(0, 186, 255));
			btn_cwlbj.setBackgroundColor(Color.rgb(255, 255, 255));
			btn_jcwlbj.setBackgroundColor(Color.rgb(255, 255, 255));
			break;
		case R.id.ll_cwlbj:
			alarmType = 1;
			btn_jwlbj.setBackgroundColor(Color.rgb(255, 255, 255));
			btn_cwlbj.setBackgroundColor(Color.rgb(0, 186, 255));
			btn_jcwlbj.setBackgroundColor(Color.rgb(255, 255, 255));
			break;
		case R.id.ll_jcwlbj:
			alarmType = 2;
			btn_jwlbj.setBackgroundColor(Color.rgb(255, 255, 255));
			btn_cwlbj.setBackgroundColor(Color.rgb(255, 255, 255));
			btn_jcwlbj.setBackgroundColor(Color.rgb(0, 186, 255));
			break;
		case R.id.btn_ok:// 保存
			// A name that is blank after trimming is rejected and the popup stays open.
			if (et_wlname.getText().toString().trim().equals("")) {
				Toast.makeText(mContext, getString(R.string.efence_name_empty), Toast.LENGTH_SHORT).show();
				return;
			}
			popupWindow.dismiss();
			// Takes the id and coordinates from the long-clicked row. The radius uses the same
			// mapping as the seek bar listener: progress 0 or 1 sends "50".
			updateFence = new UpdateFence(mUserType, arrylist.get(cListPosition).get("areaid").toString(),
					et_wlname.getText().toString(), arrylist.get(cListPosition).get("arealon").toString(), arrylist
							.get(cListPosition).get("arealat").toString(), (Math.max(sb_radius.getProgress(), 1) * 50) + "");
			updateFence.start();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful add reloads the list; the reload replaces arrylist through loadData.
		if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
			getFenceList = new GetFenceList(mObjectId, mUserType);
			getFenceList.start();
		}
	}

	/**
	 * Builds rows from the maps in arrylist and wires each row's switch and buttons. It holds its
	 * own mHandler and threads for bind, unbind and delete, and their message codes are handled
	 * apart from the activity's handlers.
	 */
	private class ListAdataer extends BaseAdapter {
		private Context mContext;
		private ArrayList<HashMap<String, Object>> array;

		public ListAdataer(Context context, ArrayList<HashMap<String, Object>> array) {
			this.mContext = context;
			this.array = array;
		}

		@Override
		public int getCount() {
			return array.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row keeps its ViewHolder in the tag, so the views are looked up only
			// once.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.fence_listitem, null);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_fencetype = (TextView) convertView.findViewById(R.id.tv_fencetype);
				holder.tv_radius = (TextView) convertView.findViewById(R.id.tv_radius);
				holder.tv_adress = (TextView) convertView.findViewById(R.id.tv_adress);
				holder.cb_kaiguan = (CheckBox) convertView.findViewById(R.id.cb_kaiguan);
				holder.ll_controll = (RelativeLayout) convertView.findViewById(R.id.ll_controll);
				holder.btn_update = (Button) convertView.findViewById(R.id.btn_update);
				holder.btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel);
				holder.btn_delete = (Button) convertView.findViewById(R.id.btn_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_name.setText(array.get(position).get("areaname").toString());
			String type = "";
			boolean isAlarmOn = true;
			// "0", "1" and "2" get a label and a checked switch. Any other value, such as the 3
			// written after an unbind, gives an empty label and an unchecked switch. toString lets
			// Integer values stored by the handlers compare the same way as strings.
			if (array.get(position).get("alarmtype").toString().equals("0")) {
				type = "(" + getString(R.string.into_efence_alarm) + ")";
			} else if (array.get(position).get("alarmtype").toString().equals("1")) {
				type = "(" + getString(R.string.out_of_efence_alarm) + ")";
			} else if (array.get(position).get("alarmtype").toString().equals("2")) {
				type = "(" + getString(R.string.into_and_out_of_efence_alarm) + ")";
			} else {
				isAlarmOn = false;
			}
			// Only the long-clicked row, marked "1", shows its controls.
			if (array.get(position).get("isUpdate").toString().equals("0")) {
				holder.ll_controll.setVisibility(View.GONE);
			} else {
				holder.ll_controll.setVisibility(View.VISIBLE);
			}
			holder.tv_fencetype.setText(type);
			holder.tv_radius.setText(array.get(position).get("radius").toString() + "M");
			holder.tv_adress.setText(array.get(position).get("address").toString());
			holder.cb_kaiguan.setChecked(isAlarmOn);

			// Listeners are set again on every getView so a recycled row captures its current
			// position.
			holder.cb_kaiguan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					isBanDing(((CheckBox) v), array.get(position).get("areaid").toString(), position);
				}

			});

			holder.btn_update.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Fills the shared popup from this row; the seek bar position is the radius
					// divided by 50, so 350 gives 7.
					popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
					et_wlname.setText(array.get(position).get("areaname").toString());
					try {
						int radius = Integer.parseInt(array.get(position).get("radius").toString());
						tv_banjing.setText(array.get(position).get("radius").toString());
						sb_radius.setProgress(radius / 50);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

					// Any alarm type other than "0" or "2", including an unbound 3, preselects the
					// out-of-fence choice.
					if (array.get(position).get("alarmtype").toString().equals("0")) {
						alarmType = 0;
						btn_jwlbj.setBackgroundColor(Color.rgb(0, 186, 255));
						btn_cwlbj.setBackgroundColor(Color.rgb(255, 255, 255));
						btn_jcwlbj.setBackgroundColor(Color.rgb(255, 255, 255));
					} else if (array.get(position).get("alarmtype").toString().equals("2")) {
						alarmType = 2;
						btn_jwlbj.setBackgroundColor(Color.rgb(255, 255, 255));
						btn_cwlbj.setBackgroundColor(Color.rgb(255, 255, 255));
						btn_jcwlbj.setBackgroundColor(Color.rgb(0, 186, 255));
					} else {
						alarmType = 1;
						btn_jwlbj.setBackgroundColor(Color.rgb(255, 255, 255));
						btn_cwlbj.setBackgroundColor(Color.rgb(0, 186, 255));
						btn_jcwlbj.setBackgroundColor(Color.rgb(255, 255, 255));
					}
				}
			});

			holder.btn_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Setting cbKaiguan to null keeps a failed delete from toggling a switch left
					// over from an earlier bind or unbind.
					cPosition = position;
					cbKaiguan = null;
					deleteFence = new DeleteFence(mUserType, array.get(position).get("areaid").toString());
					deleteFence.start();
				}
			});

			holder.btn_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Hides this row's edit controls without saving anything.
					if (arrylist.size() > position) {
						arrylist.get(position).put("isUpdate", "0");
					}
					if (adataer != null) {
						adataer.notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}

		private void isBanDing(final CheckBox v, final String areaid, int position) {
			// The click has already toggled the box, so isChecked is the state the user wants.
			boolean isOpen = v.isChecked();
			cPosition = position;
			if (isOpen) {
				String message = getString(R.string.open_efence_or_not);
				new AlertDialog.Builder(mContext).setTitle(message).setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 捆绑电子栅栏
						bindFence = new BindFence(mUserType, mObjectId, areaid, which + "");
						bindFence.start();
						// The switch is kept so a failed reply can undo the toggle, and arlamType
						// so a successful reply can record the chosen type.
						cbKaiguan = v;
						arlamType = which;
					}
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Cancelling the dialog reverses the toggle the click already made.
						v.setChecked(!v.isChecked());
					}
				}).create().show();
			} else {
				// Set before the confirm dialog; the unbind result writes 3 on its own.
				arlamType = 3;
				String message = getString(R.string.close_efence_or_not);
				new AlertDialog.Builder(mContext).setTitle(getString(R.string.tip)).setMessage(message)
						.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 解除电子栅栏
								jcBindFence = new JCBindFence(mUserType, mObjectId, areaid);
								jcBindFence.start();
								cbKaiguan = v;
							}
						}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								v.setChecked(!v.isChecked());
							}
						}).create().show();
			}

		}

		/**
		 * Row of the bind, unbind or delete that was started last. Every reply writes to this row,
		 * so overlapping operations all land on the most recent row.
		 */
		private int cPosition;

		public class ViewHolder {
			public TextView tv_name;
			public TextView tv_fencetype;
			public TextView tv_radius;
			public TextView tv_adress;
			public CheckBox cb_kaiguan;
			public RelativeLayout ll_controll;
			public Button btn_update;
			public Button btn_cancel;
			public Button btn_delete;
		}

		/**
		 * The switch to flip back when a bind or unbind fails; null for deletes.
		 */
		private CheckBox cbKaiguan;
		private BindFence bindFence;
		DeleteFence deleteFence;
		JCBindFence jcBindFence;
		private int arlamType;

		/**
		 * Message 4 shows progress, and message 5 carries the delete result.
		 */
		private class DeleteFence extends Thread {
			String logintype;
			String areaid;

			public DeleteFence(String loginType, String areaid) {
				logintype = loginType;
				this.areaid = areaid;
			}

			public void run() {
				mHandler.sendEmptyMessage(4);
				Bundle bundle = ObjectList.deleteFence(mUserAndPwd, logintype, areaid);
				Message msg = new Message();
				msg.what = 5;
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}

		/**
		 * Message 0 shows progress, and message 1 carries the bind result for the chosen alarm
		 * type.
		 */
		private class BindFence extends Thread {
			String logintype;
			String objectid;
			String areaid;
			String alarmtype;

			public BindFence(String loginType, String objectId, String areaId, String alarmType) {
				logintype = loginType;
				objectid = objectId;
				areaid = areaId;
				alarmtype = alarmType;
			}

			public void run() {
				mHandler.sendEmptyMessage(0);
				Bundle bundle = ObjectList.binding(mUserAndPwd, logintype, objectid, areaid, alarmtype);
				Message msg = new Message();
				msg.what = 1;
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}

		/**
		 * Message 2 shows progress, and message 3 carries the unbind result.
		 */
		private class JCBindFence extends Thread {
			String logintype;
			String objectid;
			String areaid;

			public JCBindFence(String loginType, String objectId, String areaId) {
				logintype = loginType;
				objectid = objectId;
				areaid = areaId;
			}

			public void run() {
				mHandler.sendEmptyMessage(2);
				Bundle bundle = ObjectList.jiechuBinding(mUserAndPwd, logintype, objectid, areaid);
				Message msg = new Message();
				msg.what = 3;
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}

		/**
		 * Inside ListAdataer this field hides the activity's mHandler, so DeleteFence, BindFence
		 * and JCBindFence post here. In each reply case a Result of "0" means failure.
		 */
		private Handler mHandler = new Handler(new Handler.Callback() {

			ProgressDialog progressDialog;

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// Shows an indeterminate progress dialog that the user can cancel.
					progressDialog = ProgressDialog.show(mContext, "", getString(R.string.binding), true, true);
					progressDialog.show();
					break;
				case 1:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Bundle bundle = msg.getData();
					String result = bundle.getString("Result");
					// On failure the switch is flipped back to match the server.
					if (result.equals("0")) {
						if (cbKaiguan != null) {
							cbKaiguan.setChecked((!cbKaiguan.isChecked()));
						}
						Toast.makeText(mContext, bundle.getString("Reason"), Toast.LENGTH_SHORT).show();
					} else {
						// On success the chosen type is stored, so getView shows its label and a
						// checked switch.
						arrylist.get(cPosition).put("alarmtype", arlamType);

						adataer.notifyDataSetChanged();
						Toast.makeText(mContext, bundle.getString("Reason"), Toast.LENGTH_SHORT).show();
					}
					break;
				case 2:
					progressDialog = ProgressDialog.show(mContext, "", getString(R.string.unbind), true, true);
					progressDialog.show();
					break;
				case 3:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Bundle bundle3 = msg.getData();
					String result2 = bundle3.getString("Result");
					if (result2.equals("0")) {
						if (cbKaiguan != null) {
							cbKaiguan.setChecked((!cbKaiguan.isChecked()));
						}
						Toast.makeText(mContext, bundle3.getString("Reason"), Toast.LENGTH_SHORT).show();
					} else {
						// Writing 3 makes getView show the switch unchecked and no label.
						arrylist.get(cPosition).put("alarmtype", 3);

						adataer.notifyDataSetChanged();
						Toast.makeText(mContext, bundle3.getString("Reason"), Toast.LENGTH_SHORT).show();
					}

					break;
				case 4:
					progressDialog = ProgressDialog.show(mContext, "", getString(R.string.deleting_efence), true, true);
					progressDialog.show();
					break;
				case 5:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Bundle bundle2 = msg.getData();
					String result1 = bundle2.getString("Result");
					if (result1.equals("0")) {
						if (cbKaiguan != null) {
							cbKaiguan.setChecked((!cbKaiguan.isChecked()));
						}
						Toast.makeText(mContext, bundle2.getString("Reason"), Toast.LENGTH_SHORT).show();
					} else {
						// Removes the row, hides every row's edit controls, and swaps in the
						// no-fence text when the list becomes empty.
						if (arrylist.size() > cPosition) {
							arrylist.remove(cPosition);
							for (int i = 0; i < arrylist.size(); i++) {
								arrylist.get(i).put("isUpdate", "0");
							}
							adataer.notifyDataSetChanged();
							if (arrylist.size() == 0) {
								tv_nofence.setVisibility(View.VISIBLE);
								lv_fences.setVisibility(View.GONE);
							}
						}
						Toast.makeText(mContext, bundle2.getString("Reason"), Toast.LENGTH_SHORT).show();
					}

					break;
				default:
					break;
				}
				return true;
			}
		});

	}

	/**
	 * The alarm type is read from alarmType when run starts, not when the thread is built. It
	 * posts 2 and then 3 to the activity's handler.
	 */
	private class UpdateFence extends Thread {
		String logintype;
		String areaid, areaname, arealon, arealat, radius;

		public UpdateFence(String loginType, String areaid, String areaname, String arealon, String arealat, String radius) {
			logintype = loginType;
			this.areaid = areaid;
			this.areaname = areaname;
			this.arealon = arealon;
			this.arealat = arealat;
			this.radius = radius;

		}

		public void run() {
			handler.sendEmptyMessage(2);
			Bundle bundle = ObjectList.updateFence(mUserAndPwd, logintype, areaid, areaname, arealon, arealat, radius,
					alarmType + "");
			Message msg = new Message();
			msg.what = 3;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Serves two operations: codes 0 and 1 belong to the list fetch, and 2 and 3 to the fence
	 * update.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		ProgressDialog progressDialog;

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressDialog = ProgressDialog.show(mContext, "", getString(R.string.xlistview_header_hint_loading),
						true, true);
				progressDialog.show();
				break;
			case 1:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Bundle bundle = msg.getData();
				String result = bundle.getString("Result");
				// A Result of "0" shows the no-fence text; anything else fills the list through
				// loadData.
				if (result.equals("0")) {
					tv_nofence.setVisibility(View.VISIBLE);
					lv_fences.setVisibility(View.GONE);
				} else {
					tv_nofence.setVisibility(View.GONE);
					lv_fences.setVisibility(View.VISIBLE);
					loadData(bundle);
				}
				break;
			case 2:
				progressDialog = ProgressDialog.show(mContext, "", getString(R.string.modifying_efence), true, true);
				progressDialog.show();
				break;
			case 3:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Bundle bundle3 = msg.getData();
				String result2 = bundle3.getString("Result");
				if (result2.equals("0")) {
					Toast.makeText(mContext, bundle3.getString("Reason"), Toast.LENGTH_SHORT).show();
				} else {
					// On success every row's edit controls are hidden, and the edited name, type
					// and radius are written into the cListPosition row. The values come from the
					// popup widgets at reply time, and they appear when the list next redraws.
					for (int i = 0; i < arrylist.size(); i++) {
						arrylist.get(i).put("isUpdate", "0");
					}
					if (adataer != null) {
						adataer.notifyDataSetChanged();
					}
					arrylist.get(cListPosition).put("areaname", et_wlname.getText().toString());
					arrylist.get(cListPosition).put("alarmtype", alarmType);
					arrylist.get(cListPosition).put("radius", (Math.max(sb_radius.getProgress(), 1) * 50));
					Toast.makeText(mContext, bundle3.getString("Reason"), Toast.LENGTH_SHORT).show();
				}

				break;
			default:
				break;
			}
			return true;
		}
	});

	/**
	 * Fetches one fence's full details for updateUI. A null Bundle or an int Result other than 1
	 * posts 404 with mErrMsg set; a Result of 1 stores the fence and posts 200.
	 */
	private class GetEfenceTask extends Thread {

		private String userAndPwd;
		private String userType;
		private String action;
		private String areaid;
		private String areaTypeId;

		public GetEfenceTask(String userAndPwd, String userType, String action, String areaid, String areaTypeId) {
			this.userAndPwd = userAndPwd;
			this.userType = userType;
			this.action = action;
			this.areaid = areaid;
			this.areaTypeId = areaTypeId;
		}

		@Override
		public void run() {
			mHandler.sendEmptyMessage(0);
			Bundle bundle = ObjectList.getEfenceInfo(userAndPwd, userType, action, areaid, areaTypeId);
			if (bundle == null) {
				mErrMsg = "网络不给力啊!";
				mHandler.sendEmptyMessage(404);
			} else {
				int result = bundle.getInt("Result");
				if (result == 1) {
					mEfenceInfo = (EfenceInfo) bundle.getSerializable("Entity");
					mHandler.sendEmptyMessage(200);
				} else {
					mErrMsg = "网络不给力啊!";
					mHandler.sendEmptyMessage(404);
				}
			}
		}
	}

	/**
	 * Activity-level handler for GetEfenceTask: 0 shows progress, 200 draws the fence through
	 * updateUI, and 404 shows the error text.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		ProgressDialog progressDialog;

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressDialog = ProgressDialog.show(mContext, "", "围栏数据加载中...");
				break;
			case 200:
				// The dialog is dismissed only if it was created and is still showing, because the
				// user may have already closed it.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				updateUI();
				break;

			case 404:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(mContext, mErrMsg, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
			return true;
		}
	});

}
