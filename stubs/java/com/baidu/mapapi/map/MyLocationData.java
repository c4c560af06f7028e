// Stand-in for the Baidu SDK class MyLocationData.
package com.baidu.mapapi.map;

public class MyLocationData {
	public final double latitude;
	public final double longitude;
	public final float accuracy;

	MyLocationData(double latitude, double longitude, float accuracy) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
	}

	public static class Builder {
		private double mLat, mLng;
		private float mAccuracy;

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

		// the heading only matters to drawing
		public Builder direction(float direction) {
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(mLat, mLng, mAccuracy);
		}
	}
}
