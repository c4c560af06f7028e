// Stand-in for the Baidu SDK class MapStatusUpdate.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/** One change of the map status, applied at once. */
public final class MapStatusUpdate {
	MapStatus mStatus;
	LatLng mTarget;
	LatLngBounds mBounds;
	float mZoom = Float.NaN;
	float mZoomBy;

	MapStatus apply(MapStatus s) {
		if (mStatus != null) {
			return mStatus;
		}
		LatLng target = mTarget != null ? mTarget : s.target;
		float zoom = Float.isNaN(mZoom) ? s.zoom : mZoom;
		if (mBounds != null && mBounds.contains(mBounds.getCenter())) {
			target = mBounds.getCenter();
			// Zoom at which the larger span fills about 360 degrees / 2^zoom; one point keeps the zoom.
			double span = Math.max(mBounds.northeast.latitude - mBounds.southwest.latitude,
					mBounds.northeast.longitude - mBounds.southwest.longitude);
			if (span > 0) {
				zoom = (float) (Math.log(360 / span) / Math.log(2));
			}
		}
		return new MapStatus(target, zoom + mZoomBy, s.overlook);
	}
}
