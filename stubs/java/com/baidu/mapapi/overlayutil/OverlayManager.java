// Stand-in for the Baidu SDK class OverlayManager.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/** A group of overlays added to and removed from a map together. */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
	final BaiduMap mBaiduMap;
	/** In the order of getOverlayOptions(). */
	final List<Overlay> mOverlayList = new ArrayList<Overlay>();

	public OverlayManager(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	abstract List<OverlayOptions> getOverlayOptions();

	public final void addToMap() {
		removeFromMap();
		for (OverlayOptions o : getOverlayOptions()) {
			mOverlayList.add(mBaiduMap.addOverlay(o));
		}
	}

	public final void removeFromMap() {
		for (Overlay o : mOverlayList) {
			o.remove();
		}
		mOverlayList.clear();
	}

	/** Fits the map to the markers. */
	public void zoomToSpan() {
		LatLngBounds.Builder b = new LatLngBounds.Builder();
		for (Overlay o : mOverlayList) {
			if (o instanceof Marker) {
				b.include(((Marker) o).getPosition());
			}
		}
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(b.build()));
	}
}
