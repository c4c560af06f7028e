package com.prilalio.snowleopard.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * 百度地图center 和spaninterface 
 *
 */
public abstract class BaiduMapViewPortAdjust {

	/**
	 * Each start() replaces this reference with a new task, but earlier tasks keep running, so
	 * several callbacks can arrive.
	 */
	private CalculateTask mCalculateTask;

	/**
	 * Bound to the Looper of the thread that creates this object, so callback() runs there; that
	 * thread must have a Looper.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			// 200 marks the result message posted by fitPoints.
			if (msg.what == 200) {
				CenterGeoPointModel centerGeoPointModel = (CenterGeoPointModel) msg.obj;
				callback(centerGeoPointModel);
			}
			return true;
		}
	});

	/**
	 * Computes on a background thread and reports through callback() about 500 ms later.
	 */
	public void start(List<LatLng> geoPoints) {
		mCalculateTask = new CalculateTask(geoPoints);
		mCalculateTask.start();
	}

	abstract public void callback(CenterGeoPointModel centerGeoPointModel);

	private class CalculateTask extends Thread {

		private List<LatLng> geoPoints;

		private CalculateTask(List<LatLng> geoPoints) {
			this.geoPoints = geoPoints;
		}

		@Override
		public void run() {

			// An interrupt only cuts the wait short; the calculation still runs.
			try {
				// 延迟500毫秒后再计算
				Thread.sleep(500);
			} catch (Exception e) {
			}
			fitPoints(geoPoints, mHandler);
		}
	}

	/**
	 * Works in micro-degrees (degrees × 1E6 as int): 39.9 becomes 39900000. Latitudes 39.9 and
	 * 40.1 give center 40.0 (degrees) and span 200000. Integer halving truncates odd sums.
	 */
	public static void fitPoints(final List<LatLng> geoPoints, Handler handler) {
		int minLat = 90000000;
		int maxLat = -90000000;
		int minLon = 180000000;
		int maxLon = -180000000;

		for (int i = 0; i < geoPoints.size(); i++) {
			LatLng latLng = geoPoints.get(i);
			minLat = Math.min(minLat, (int) (latLng.latitude * 1E6));
			maxLat = Math.max(maxLat, (int) (latLng.latitude * 1E6));
			minLon = Math.min(minLon, (int) (latLng.longitude * 1E6));
			maxLon = Math.max(maxLon, (int) (latLng.longitude * 1E6));
		}

		// 计算地图视野的中心点
		Log.d("coder", "========" + (maxLat + minLat) / 2 + "=="+"=="+(minLon + maxLon) / 2);
		LatLng centerGeoPoint = new LatLng((maxLat + minLat) / 2 / 1E6, (minLon + maxLon) / 2 / 1E6);//这里在生成地理点
		// 计算地图视野范围LatitudeSpan/LongitudeSpan
		int spanLatDelta = (int) (Math.abs(maxLat - minLat) * 1.0);
		int spanLngDelta = (int) (Math.abs(maxLon - minLon) * 1.0);

		// The result is delivered on the handler's thread, never returned directly.
		Message message = handler.obtainMessage();
		message.obj = new CenterGeoPointModel(spanLatDelta, spanLngDelta, centerGeoPoint);
		message.what = 200;
		handler.sendMessage(message);
	}

	public static class CenterGeoPointModel {

		/** 纬度隔度 */
		private int spanLatDelta;
		/** 经度隔度 */
		private int spanLngDelta;
		/** 中心点 */
		private LatLng centerGeoPoint;

		public CenterGeoPointModel(int spanLatDelta, int spanLngDelta, LatLng centerGeoPoint) {
			this.spanLatDelta = spanLatDelta;
			this.spanLngDelta = spanLngDelta;
			this.centerGeoPoint = centerGeoPoint;
		}

		public LatLng getCenterGeoPoint() {
			return centerGeoPoint;
		}

		public void setCenterGeoPoint(LatLng centerGeoPoint) {
			this.centerGeoPoint = centerGeoPoint;
		}

		public int getSpanLatDelta() {
			return spanLatDelta;
		}

		public void setSpanLatDelta(int spanLatDelta) {
			this.spanLatDelta = spanLatDelta;
		}

		public int getSpanLngDelta() {
			return spanLngDelta;
		}

		public void setSpanLngDelta(int spanLngDelta) {
			this.spanLngDelta = spanLngDelta;
		}

	}
}
