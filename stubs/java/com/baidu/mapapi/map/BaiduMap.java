// Stand-in for the Baidu SDK class BaiduMap.
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** Keeps the map state, the overlays and the listeners of one MapView. */
public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	private final MapView mMapView;
	final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private MapStatus mStatus = new MapStatus(new LatLng(39.915, 116.404), 12, 0);
	private int mMapType = MAP_TYPE_NORMAL;
	private boolean mTraffic;
	private MyLocationData mMyLocationData;
	private InfoWindow mInfoWindow;
	private OnMarkerClickListener mMarkerClickListener;
	private OnMapClickListener mMapClickListener;

	BaiduMap(MapView mapView) {
		mMapView = mapView;
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay o = options.create();
		o.mMap = this;
		mOverlays.add(o);
		return o;
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		for (Overlay o : mOverlays) {
			o.mMap = null;
		}
		mOverlays.clear();
		hideInfoWindow();
	}

	/** The overlays on the map, in the order added (for tests). */
	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	/** A tap on a marker: there is no hit-testing, so tests tap through this. */
	public boolean clickMarker(Marker marker) {
		return mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker);
	}

	/** Adds the window's view as a live child of the map view, centred and lifted by its offset. */
	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		View v = window.mView;
		if (v.getParent() instanceof ViewGroup) {
			((ViewGroup) v.getParent()).removeView(v);
		}
		ViewGroup.LayoutParams p = v.getLayoutParams();
		FrameLayout.LayoutParams lp = p == null ? new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
				: new FrameLayout.LayoutParams(p.width, p.height);
		lp.gravity = Gravity.CENTER;
		int h = lp.height;
		if (h <= 0) {
			v.measure(0, 0);
			h = v.getMeasuredHeight();
		}
		v.setTranslationY(window.mYOffset - h / 2f);
		mMapView.addView(v, lp);
		mInfoWindow = window;
	}

	public void hideInfoWindow() {
		if (mInfoWindow != null) {
			mMapView.removeView(mInfoWindow.mView);
			mInfoWindow = null;
		}
	}

	public void animateMapStatus(MapStatusUpdate update) {
		mStatus = update.apply(mStatus);
	}

	public void animateMapStatus(MapStatusUpdate update, int durationMs) {
		animateMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return mStatus;
	}

	public void setMapType(int type) {
		mMapType = type;
	}

	/** Read by tests. */
	public int getMapType() {
		return mMapType;
	}

	public void setTrafficEnabled(boolean enabled) {
		mTraffic = enabled;
	}

	/** Read by tests. */
	public boolean isTrafficEnabled() {
		return mTraffic;
	}

	/** The location layer is never drawn. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationData(MyLocationData data) {
		mMyLocationData = data;
	}

	/** Read by tests. */
	public MyLocationData getLocationData() {
		return mMyLocationData;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mMapClickListener = listener;
	}
}
