// Stand-in for the Baidu SDK class LocationClient.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the phone's last known position (GPS, then network) and delivers it, converted to the map's
 * coordinates, on the main thread once after start() and once after each requestLocation().
 */
public class LocationClient {
	private final LocationManager mLocationManager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private boolean mStarted;

	public LocationClient(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		if (!mStarted) {
			mStarted = true;
			requestLocation();
		}
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacksAndMessages(null);
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void requestLocation() {
		if (!mStarted) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Location l = lastKnown(LocationManager.GPS_PROVIDER);
				if (l == null) {
					l = lastKnown(LocationManager.NETWORK_PROVIDER);
				}
				if (l == null || !mStarted) {
					return;
				}
				LatLng p = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS)
						.coord(new LatLng(l.getLatitude(), l.getLongitude())).convert();
				BDLocation loc = new BDLocation(p.latitude, p.longitude, l.getAccuracy(), l.getBearing());
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(loc);
				}
			}
		});
	}

	private Location lastKnown(String provider) {
		try {
			return mLocationManager.getLastKnownLocation(provider);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
