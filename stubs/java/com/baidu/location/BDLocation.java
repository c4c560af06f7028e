// Stand-in for the Baidu SDK class BDLocation.
package com.baidu.location;

public class BDLocation {
	private final double mLat, mLng;
	private final float mRadius, mDirection;

	BDLocation(double lat, double lng, float radius, float direction) {
		mLat = lat;
		mLng = lng;
		mRadius = radius;
		mDirection = direction;
	}

	public double getLatitude() {
		return mLat;
	}

	public double getLongitude() {
		return mLng;
	}

	/** Accuracy in metres. */
	public float getRadius() {
		return mRadius;
	}

	/** Heading in degrees clockwise from north. */
	public float getDirection() {
		return mDirection;
	}
}
