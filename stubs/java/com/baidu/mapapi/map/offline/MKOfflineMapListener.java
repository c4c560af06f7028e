// Stand-in for the Baidu SDK class MKOfflineMapListener.
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {
	/** type MKOfflineMap.TYPE_DOWNLOAD_UPDATE: state is the city id. */
	void onGetOfflineMapState(int type, int state);
}
