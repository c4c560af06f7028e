// Stand-in for the Baidu SDK class MapStatus.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {
	public final LatLng target;
	public final float zoom;
	public final float overlook;

	MapStatus(LatLng target, float zoom, float overlook) {
		this.target = target;
		this.zoom = Math.max(3, Math.min(21, zoom));
		this.overlook = overlook;
	}

	public static final class Builder {
		private final LatLng mTarget;
		private final float mZoom;
		private float mOverlook;

		public Builder(MapStatus status) {
			mTarget = status.target;
			mZoom = status.zoom;
			mOverlook = status.overlook;
		}

		public Builder overlook(float overlook) {
			mOverlook = overlook;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(mTarget, mZoom, mOverlook);
		}
	}
}
