/*
 * Keeps one vehicle marker and an information popup on a Baidu map in step with the latest
 * ObjectData. showInfo converts the GPS coordinates to map coordinates, adds the marker on first
 * use and afterwards moves it, sets its status icon and rotation, recentres the map, fills the
 * popup views and shows them as an info window. The address line is filled asynchronously through
 * ApiClient, whose start, success and error callbacks swap a progress bar for the location text;
 * the GeoCoder's reverse-geocode callback writes to the same views. destroy releases the icons and
 * the GeoCoder.
 */
package com.prilalio.snowleopard.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.ApiClient;
import com.prilalio.snowleopard.bean.ObjectData;
import com.prilalio.snowleopard.utils.DimenUtils;
import com.prilalio.snowleopard.utils.StringUtils;

/**
 * 车辆位置，信息Marker
 */
public class CarLocMarker implements OnGetGeoCoderResultListener {


	private LatLng mCarPos;                             // 车辆位置
	private Marker mCarMarker;                          // 车辆当前位置对应的Marker
	/**
	 * Icons indexed by status: 0 offline, 1 alarm, 2 moving, 3 still; getCarMarkerIcon relies on
	 * this order.
	 */
	private BitmapDescriptor[] mCarMarkerIconArr;       // 车辆的图标
	private TextView tv_car_name;                       // 车名
	private TextView tv_car_gps;                        // GPS信号
	private TextView tv_car_time;                       // 时间
	private TextView tv_car_speed;                      // 速度
	private TextView tv_car_meliage;                    // 里程
	private ProgressBar tv_car_progressBar;             // 加载进度
	private TextView tv_car_location;                   // 位置
	private ImageView iv_car_gsm;                       // GSM信号
	private ImageView iv_car_power;                     // 电源信号
	private View mCarPosView;                           // 车辆当前位置对应的Marker的View
	private BaiduMap mBaiduMap;                         // 百度地图实例
	private Context mContext;                           // 上下文
	private GeoCoder mSearch = null;                    // 搜索模块
	private String mObjectId;
	public CarLocMarker(BaiduMap baiduMap, Context context) {
		mBaiduMap = baiduMap;
		mContext = context;
		mCarMarkerIconArr = new BitmapDescriptor[]{BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_car_offline),
				BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_car_alarm),
				BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_car_moving),
				BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_car_still)};
		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		// 设置地址编码或逆地址 编码监听
		mSearch.setOnGetGeoCodeResultListener(this);

		initPopView();
	}

	/**
	 * 初始化弹出框视图
	 */
	private void initPopView() {
		// The cast requires the context passed to the constructor to be an Activity.
		mCarPosView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.layout_mappop_car_location, null);
		tv_car_name = (TextView) mCarPosView.findViewById(R.id.tv_car_name);
		tv_car_gps = (TextView) mCarPosView.findViewById(R.id.tv_car_gps);
		tv_car_time = (TextView) mCarPosView.findViewById(R.id.tv_car_time);
		tv_car_speed = (TextView) mCarPosView.findViewById(R.id.tv_car_speed);
		tv_car_meliage = (TextView) mCarPosView.findViewById(R.id.tv_car_meliage);
		tv_car_progressBar = (ProgressBar) mCarPosView.findViewById(R.id.tv_car_progressBar);
		tv_car_location = (TextView) mCarPosView.findViewById(R.id.tv_car_location);
		iv_car_gsm = (ImageView) mCarPosView.findViewById(R.id.iv_car_gsm);
		iv_car_power = (ImageView) mCarPosView.findViewById(R.id.iv_car_power);
		mCarPosView.setLayoutParams(new ViewGroup.LayoutParams(DimenUtils.dip2px(mContext, 230), DimenUtils.dip2px(mContext, 120)));
	}

	public void showInfo(ObjectData objectData){
		// Data without a latitude or longitude is ignored, leaving any existing marker and popup
		// as they were.
		if(objectData != null && !StringUtils.isEmpty(objectData.mLat) && !StringUtils.isEmpty(objectData.mLon)){
			mObjectId = objectData.mObjectID;
			// The reported position is in GPS coordinates and is converted to Baidu map
			// coordinates before it is used for the marker, the camera and the info window.
			mCarPos = new CoordinateConverter().
					from(CoordinateConverter.CoordType.GPS).coord(new LatLng(Double.parseDouble(objectData.mLat), Double.parseDouble(objectData.mLon))).convert();
			// 添加车辆位置Marker
			if (mCarMarker == null) {
				// The marker is created once and reused; its initial moving icon is replaced
				// straight away by setIcon below.
				MarkerOptions ooB = new MarkerOptions()
						.position(mCarPos)
						.icon(mCarMarkerIconArr[2])
						.zIndex(5).anchor(0.5f, 0.5f);
				mCarMarker = (Marker) (mBaiduMap.addOverlay(ooB));
			}
			mCarMarker.setPosition(mCarPos);
			// 设置图标
			mCarMarker.setIcon(getCarMarkerIcon(objectData));
			// 设置角度
			try {
				// A reported direction of 90 gives a rotation of 270; a non-numeric direction
				// leaves the marker's previous rotation.
				mCarMarker.setRotate(360 - Float.parseFloat(objectData.mDirect));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			mBaiduMap.animateMapStatus(
					MapStatusUpdateFactory.newLatLng(mCarPos));
			setCarPopView(objectData);
			// 显示信息窗口
			InfoWindow mCarPosInfoWindow = new InfoWindow(mCarPosView, mCarPos, -DimenUtils.dip2px(mContext, 18));
			mBaiduMap.showInfoWindow(mCarPosInfoWindow);
		}
	}

	/**
	 * 设置弹出窗口信息
	 *
	 * @param carObj
	 */
	private void setCarPopView(ObjectData carObj) {

		tv_car_name.setText(carObj.mObjectName);
		tv_car_name.setTextColor(getStatusColor(carObj));
		setGSMAndPowerIcon(carObj);
		tv_car_gps.setText(carObj.GPSSignal);
		// A GPS flag containing "30" is shown as GPS positioning; any other value is shown as
		// base-station positioning.
		tv_car_time.setText(getString(R.string.time) + carObj.mRcvTime + "  " + getString(R.string.locate) + (carObj.mGPSFlag.contains("30") ? getString(R.string.loc_mode_gps) : getString(R.string.loc_mode_base_station)));
		// If either speed or mileage fails to parse, both fields show their empty texts,
		// overwriting a speed that was already set.
		try {
			tv_car_speed.setText(String.format(getString(R.string.speed), Float.parseFloat(carObj.mSpeed)));
			tv_car_meliage.setText(String.format(getString(R.string.mileage), Float.parseFloat(carObj.mMileage)));
		} catch (NumberFormatException e) {
			e.printStackTrace();
			tv_car_speed.setText(getString(R.string.speed_empty));
			tv_car_meliage.setText(getString(R.string.mileage_empty));
		}

		reverseGeoCode(carObj);
	}

	/**
	 * 逆地址去编码(通过经纬度获取地址)
	 *
	 * @param carObj
	 */
	private void reverseGeoCode(ObjectData carObj) {
		// ApiClient takes longitude before latitude. On error the text shows the converted map
		// coordinates held in mCarPos, not the raw reported values.
		ApiClient.getGetGeoAdrress(Double.parseDouble(carObj.mLon), Double.parseDouble(carObj.mLat), new ReqStartListener(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				tv_car_progressBar.setVisibility(View.GONE);
				tv_car_location.setText(String.format(getString(R.string.location), response));
				tv_car_location.setVisibility(View.VISIBLE);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				tv_car_progressBar.setVisibility(View.GONE);
				tv_car_location.setText(String.format(getString(R.string.get_geo_address_failed), mCarPos.latitude, mCarPos.longitude));
				tv_car_location.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 设置GSM,电源信号
	 *
	 * @param carObj
	 */
	private void setGSMAndPowerIcon(ObjectData carObj) {
		// GSM信号
		int gsm = 0;

		// An empty or non-numeric GSM value stays 0 and shows the same lowest icon as 1; values 2
		// to 4 map to their own icons, and anything else, such as 5 or a negative number, uses
		// icon_gsm5.
		if (!carObj.GSMSignal.equals("")) {
			try {
				gsm = Integer.parseInt(carObj.GSMSignal);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		if (gsm == 0 || gsm == 1) {
			iv_car_gsm.setImageResource(R.drawable.icon_gsm1);
		} else if (gsm == 2) {
			iv_car_gsm.setImageResource(R.drawable.icon_gsm2);
		} else if (gsm == 3) {
			iv_car_gsm.setImageResource(R.drawable.icon_gsm3);
		} else if (gsm == 4) {
			iv_car_gsm.setImageResource(R.drawable.icon_gsm4);
		} else {
			iv_car_gsm.setImageResource(R.drawable.icon_gsm5);
		}


		// 电源信号
		int power = 0;
		if (!carObj.Voltage.equals("")) {
			try {
				power = Integer.parseInt(carObj.Voltage);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		// Voltage is bucketed in steps of six: 0 to 6, 7 to 12, 13 to 18 and 19 to 24, so "13"
		// shows icon_power3. Negatives and values above 24 use icon_power5, while an empty or
		// non-integer text such as "12.5" stays 0 and uses icon_power1.
		if (power >= 0 && power <= 6) {
			iv_car_power.setImageResource(R.drawable.icon_power1);
		} else if (power > 6 && power <= 12) {
			iv_car_power.setImageResource(R.drawable.icon_power2);
		} else if (power > 12 && power <= 18) {
			iv_car_power.setImageResource(R.drawable.icon_power3);
		} else if (power > 18 && power <= 24) {
			iv_car_power.setImageResource(R.drawable.icon_power4);
		} else {
			iv_car_power.setImageResource(R.drawable.icon_power5);
		}
	}


	/**
	 * 返回"车名"字体的颜色
	 *
	 * @param carObj
	 * @return
	 */
	private int getStatusColor(ObjectData carObj) {
		// A null ObjectData gets the offline colour. For example, transType "1", speed "0" and
		// alarm "2" give the alarm colour, because alarm is checked before speed.
		int retColor = mContext.getResources().getColor(R.color.car_status_name_txt_clr_offline);
		if (carObj == null) {
			return retColor;
		}

		// Priority is offline (transType 0), then alarm, then moving, then stopped. The transport
		// type is parsed first, so a non-numeric alarm flag does not affect the offline check.
		int transType = 0;
		float speed = 0;
		int isAlarm = 0;
		try {
			transType = Integer.parseInt(carObj.mTransType);
			speed = Float.parseFloat(carObj.mSpeed);
			isAlarm = Integer.parseInt(carObj.misAlarm);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		if (transType == 0) {
			retColor = mContext.getResources().getColor(R.color.car_status_name_txt_clr_offline);
		} else if (isAlarm > 0) {
			retColor = mContext.getResources().getColor(R.color.car_status_name_txt_clr_alarm);
		} else if (speed > 0) {
			retColor = mContext.getResources().getColor(R.color.car_status_name_txt_clr_moving);
		} else {
			retColor = mContext.getResources().getColor(R.color.car_status_name_txt_clr_stop);
		}

		return retColor;
	}


	/**
	 * Only the info window is hidden; the marker stays on the map.
	 */
	public void hide() {
		mBaiduMap.hideInfoWindow();
	}

	/**
	 * 获取marker图标
	 *
	 * @param carObj 车辆信息
	 * @return
	 */
	private BitmapDescriptor getCarMarkerIcon(ObjectData carObj) {
		// Uses the same priority and parse order as getStatusColor. A non-numeric speed therefore
		// leaves isAlarm at 0, as it does for the name colour.
		BitmapDescriptor carMarkerIcon = null;
		// A null ObjectData throws inside the inner try and is caught there, which leaves
		// transType at 0 and selects the offline icon.
		try {
			int transType = 0;
			float speed = 0;
			int isAlarm = 0;
			try {
				transType = Integer.parseInt(carObj.mTransType);
				speed = Float.parseFloat(carObj.mSpeed);
				isAlarm = Integer.parseInt(carObj.misAlarm);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (transType == 0) {
				carMarkerIcon = mCarMarkerIconArr[0];
			} else if (isAlarm > 0) {
				carMarkerIcon = mCarMarkerIconArr[1];
			} else if (speed > 0) {
				carMarkerIcon = mCarMarkerIconArr[2];
			} else {
				carMarkerIcon = mCarMarkerIconArr[3];
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return carMarkerIcon;
	}

	private String getString(int txtResId) {
		return mContext.getText(txtResId).toString();
	}

	/**
	 * Recycles every status icon and destroys the GeoCoder; nothing in this class rebuilds them
	 * afterwards.
	 */
	public void destroy() {
		// 释放车辆图标
		if (mCarMarkerIconArr != null) {
			for (BitmapDescriptor bitmapDescriptor : mCarMarkerIconArr) {
				bitmapDescriptor.recycle();
			}
		}
		if (mSearch != null) {
			mSearch.destroy();
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	/**
	 * 反地理编码查询结果回调函数
	 *
	 * @param result 反地理编码查询结果
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// Writes to the same location views as the ApiClient response callback, hiding the
		// progress bar first.
		tv_car_progressBar.setVisibility(View.GONE);
		tv_car_location.setText(String.format(getString(R.string.location), result.getAddress()));
		tv_car_location.setVisibility(View.VISIBLE);
	}

	/**
	 * 开始加载回调接口
	 */
	class ReqStartListener implements ApiClient.onReqStartListener {

		@Override
		public void onReqStart() {
			// Hides the previous address and shows the progress bar while the request runs; the
			// response or error callback reverses this.
			tv_car_location.setVisibility(View.GONE);
			tv_car_progressBar.setVisibility(View.VISIBLE);
		}
	}
}
