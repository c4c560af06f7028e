// Stand-in for the Baidu SDK class GeoCoder.
package com.baidu.mapapi.search.geocode;

/** Only holds its listener: the app never queries it. */
public class GeoCoder {
	private OnGetGeoCoderResultListener mListener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	public void destroy() {
		mListener = null;
	}
}
