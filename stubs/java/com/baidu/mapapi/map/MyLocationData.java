// Stand-in for the Baidu SDK class MyLocationData.
package com.baidu.mapapi.map;

public class MyLocationData {
	public final double latitude;
	public final double longitude;
	public final float accuracy;
	public final float direction;

	MyLocationData(double latitude, double longitude, float accuracy, float direction) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
		this.direction = direction;
	}

	public static class Builder {
		private double mLat, mLng;
		private float mAccuracy, mDirection;

		public Builder latitude(double lat) {
			mLat = lat;
			return this;
		}

		public Builder longitude(double lng) {
			mLng = lng;
			return this;
		}

		public Builder accuracy(float accuracy) {
			mAccuracy = accuracy;
			return this;
		}

		public Builder direction(float direction) {
			mDirection = direction;
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(mLat, mLng, mAccuracy, mDirection);
		}
	}
}
