// Stand-in for the Baidu SDK class Marker.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
	private LatLng mPosition;
	private BitmapDescriptor mIcon;
	private float mRotate;
	private final String mTitle;

	Marker(LatLng position, BitmapDescriptor icon, String title) {
		mPosition = position;
		mIcon = icon;
		mTitle = title;
	}

	public void setPosition(LatLng position) {
		mPosition = position;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void setIcon(BitmapDescriptor icon) {
		mIcon = icon;
	}

	public BitmapDescriptor getIcon() {
		return mIcon;
	}

	public void setRotate(float rotate) {
		mRotate = rotate;
	}

	public float getRotate() {
		return mRotate;
	}

	public String getTitle() {
		return mTitle;
	}
}
