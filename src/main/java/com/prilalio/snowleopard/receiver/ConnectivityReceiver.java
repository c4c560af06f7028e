package com.prilalio.snowleopard.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接变化监听，由Activity在运行时bind/unbind
 */
public class ConnectivityReceiver extends BroadcastReceiver {

	private final ConnectivityManager mConnectivityManager;
	private OnNetworkAvailableListener mListener;

	public ConnectivityReceiver(Context context) {
		mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public interface OnNetworkAvailableListener {
		void onNetworkAvailable();

		void onNetworkUnavailable();
	}

	public void setOnNetworkAvailableListener(OnNetworkAvailableListener listener) {
		mListener = listener;
	}

	public void bind(Context context) {
		context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public void unbind(Context context) {
		context.unregisterReceiver(this);
	}

	/**
	 * 当前是否有可用的网络连接
	 */
	public boolean hasConnection() {
		NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (mListener == null) {
			return;
		}
		if (hasConnection()) {
			mListener.onNetworkAvailable();
		} else {
			mListener.onNetworkUnavailable();
		}
	}
}
