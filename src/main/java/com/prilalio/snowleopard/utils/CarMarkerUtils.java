package com.prilalio.snowleopard.utils;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.bean.ObjectData;

/**
 * 车辆级别的图钉标注工具类
 *
 */
public class CarMarkerUtils {

	/**
	 * Index order is relied on by getCarMarkerIcon: 0 offline, 1 alarm, 2 moving, 3 still.
	 */
	private static BitmapDescriptor[] mCarMarkerIconArr = {
		BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_car_offline),//车辆图钉标注(离线)
		BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_car_alarm),//车辆图钉标注(报警中)
		BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_car_moving),//车辆图钉标注(行驶中)
		BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_car_still),//车辆图钉标注(静止状态)
	};

	public static BitmapDescriptor getCarMarkerIcon(ObjectData carObj) {
		// ic_marker_car_offline---0(离线),ic_marker_car_alarm---1(报警中),ic_marker_car_moving---2(行驶),ic_marker_car_still---3(静止),
		BitmapDescriptor carMarkerIcon = mCarMarkerIconArr[0];

		try {
			int tansType = 0;
			float speed = 0;
			int misAlarm = 0;
			// Parsing stops at the first bad field, so later fields stay 0. A bad or null
			// mTransType, or a null carObj, therefore yields the offline icon.
			try {
				tansType = Integer.parseInt(carObj.mTransType);
				speed = Float.parseFloat(carObj.mSpeed);
				misAlarm = Integer.parseInt(carObj.misAlarm);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Priority is offline, then alarm, then moving, then still. An alarm wins even while
			// speed is above zero.
			if (tansType == 0) {
				carMarkerIcon = mCarMarkerIconArr[0];
			} else if (misAlarm > 0) {
				carMarkerIcon = mCarMarkerIconArr[1];
			} else if (speed > 0) {
				carMarkerIcon = mCarMarkerIconArr[2];
			} else {
				carMarkerIcon = mCarMarkerIconArr[3];
			}
		} catch (NumberFormatException e) {
			carMarkerIcon = mCarMarkerIconArr[0];
			e.printStackTrace();
		}

		return carMarkerIcon;
	}
	
}
