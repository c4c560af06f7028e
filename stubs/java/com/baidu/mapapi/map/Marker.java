// Stand-in for the Baidu SDK class Marker.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
	private LatLng mPosition;
	private final String mTitle;

	Marker(LatLng position, String title) {
		mPosition = position;
		mTitle = title;
	}

	public void setPosition(LatLng position) {
		mPosition = position;
	}

	/** Read by OverlayManager and by tests. */
	public LatLng getPosition() {
		return mPosition;
	}

	// icon and rotation only matter to drawing, which the stand-in does not do
	public void setIcon(BitmapDescriptor icon) {
	}

	public void setRotate(float rotate) {
	}

	/** Read by tests. */
	public String getTitle() {
		return mTitle;
	}
}
