package com.prilalio.snowleopard.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.ui.widget.SimpleDialogBuilder;
import com.prilalio.snowleopard.utils.StringUtils;

/**
 * 地图页面的基类: 地图、定位客户端、百度地图导航
 */
public abstract class MapBaseActivity extends BaseActivity {

	private static final String BAIDU_MAP_PKG = "com.baidu.BaiduMap";

	protected MapView mMapView;
	protected BaiduMap mBaiduMap;
	protected LocationClient mLocClient;
	protected MapStatus mMapStatus;
	protected MapStatusUpdate mMapStatusUpdate;

	/**
	 * 初始化地图, 打开我的位置图层
	 */
	protected void initBaiduMapSettings(MapView mapView) {
		mMapView = mapView;
		mBaiduMap = mapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
	}

	/**
	 * 创建定位客户端(不启动, 由页面自己start/requestLocation)
	 */
	protected void initLocClient(BDLocationListener listener) {
		mLocClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		mLocClient.setLocOption(option);
		mLocClient.registerLocationListener(listener);
	}

	/**
	 * 调用百度地图客户端驾车导航, 未安装时提示下载
	 */
	protected void startBaiduNavi(LatLng from, LatLng to, String fromName, String toName) {
		if (StringUtils.isEmpty(fromName)) {
			fromName = getString(R.string.navi_startname_default);
		}
		if (StringUtils.isEmpty(toName)) {
			toName = getString(R.string.navi_endname_default);
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?origin=latlng:" + from.latitude + ","
				+ from.longitude + "|name:" + Uri.encode(fromName) + "&destination=latlng:" + to.latitude + "," + to.longitude
				+ "|name:" + Uri.encode(toName) + "&mode=driving&src=" + getPackageName()));
		intent.setPackage(BAIDU_MAP_PKG);
		if (getPackageManager().resolveActivity(intent, 0) != null) {
			startActivity(intent);
			return;
		}
		new SimpleDialogBuilder(mContext).setTitle(R.string.navi_alert).setMessage(R.string.u_need_install_baidumap)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + BAIDU_MAP_PKG)));
						} catch (ActivityNotFoundException e) {
							mToast.toastMsg("您的手机未安装应用市场!");
						}
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mMapView != null) {
			mMapView.onResume();
		}
	}

	@Override
	protected void onPause() {
		if (mMapView != null) {
			mMapView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mLocClient != null) {
			mLocClient.stop();
		}
		// 置空后, 定位回调不再处理新位置
		if (mMapView != null) {
			mMapView.onDestroy();
			mMapView = null;
		}
		super.onDestroy();
	}
}
