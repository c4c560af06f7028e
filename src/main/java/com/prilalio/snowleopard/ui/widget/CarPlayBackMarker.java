/*
 * Places a rotating car marker on a Baidu map and fills a popup view from a car_info string array.
 * It also writes the status and address text of the hosting TrackPlayBackActivity. The constructor
 * inflates the popup once. showInfo moves or first creates the marker, centres the map, fills the
 * popup through setCarPopView and shows it as an InfoWindow, while update refreshes the same text
 * views for later points. Arrays of length 11 are treated as history records with progress,
 * mileage and locate mode, and other lengths show dashes there. The address line can be replaced
 * by an AsyncTask lookup, whose result and coordinate are cached in static fields shared by every
 * instance.
 */
package com.prilalio.snowleopard.ui.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.ObjectList;
import com.prilalio.snowleopard.ui.TrackPlayBackActivity;
import com.prilalio.snowleopard.utils.DimenUtils;

import java.text.DecimalFormat;

public class CarPlayBackMarker {

	private BaiduMap mBaiduMap;// 百度地图控件
	private Marker mCarMarker;// 小车图标
	private View mCarPosView;
	/**
	 * The constructor casts the given Context to TrackPlayBackActivity, so any other Context fails
	 * with ClassCastException; its tv_adress, tv_status, cb_isOpenAdress and is_HuiFang members
	 * are used directly.
	 */
	private com.prilalio.snowleopard.ui.TrackPlayBackActivity mContext;
	private TextView tv_car_name, tv_car_playback_progress, tv_car_speed, tv_car_time, tv_loc_mode, tv_total_mileage,
			tv_cur_mileage;
	private LatLng mCarPos;
	/**
	 * Latest record; update replaces it, and showInfo and the async task's fallback text read from
	 * it.
	 */
	private String[] car_info;
	private DecimalFormat df;
	private DecimalFormat df1;
	/**
	 * Subtracted from the record's mileage at index 8 to give the current mileage; left at its
	 * default 0, the current figure equals the total.
	 */
	public double startMeliage;
	/**
	 * Static, so shared by all instances: the coordinate last sent for address lookup, compared
	 * with rLon and rLat to decide whether the cached newPos can be reused.
	 */
	public static double mLon = 0;
	public static double mLat = 0;
	/**
	 * Address text written by the background lookup and reused on later points; an empty value
	 * means nothing is cached, which forces a new lookup.
	 */
	public static String newPos = "";
	public AsyncTaskUpdateLocationMiaoShu asyncTaskUpdateLocationMiaoShu;

	public CarPlayBackMarker(BaiduMap map, Context context, String[] car_info) {
		mBaiduMap = map;
		mContext = (com.prilalio.snowleopard.ui.TrackPlayBackActivity) context;
		this.car_info = car_info;
		// At most one decimal place, e.g. 23.47 becomes "23.5" and 12.0 becomes "12".
		df1 = new DecimalFormat("#.#");
		initPopView();
	}

	/**
	 * 初始化汽车气泡视图
	 */
	private void initPopView() {
		mCarPosView = mContext.getLayoutInflater().inflate(R.layout.layout_mappop_car_playback_view, null);

		tv_car_name = (TextView) mCarPosView.findViewById(R.id.tv_car_name);

		tv_car_playback_progress = (TextView) mCarPosView.findViewById(R.id.tv_car_playback_progress);

		tv_car_time = (TextView) mCarPosView.findViewById(R.id.tv_car_time);
		tv_car_speed = (TextView) mCarPosView.findViewById(R.id.tv_car_speed);
		tv_loc_mode = (TextView) mCarPosView.findViewById(R.id.tv_loc_mode);
		tv_total_mileage = (TextView) mCarPosView.findViewById(R.id.tv_total_mileage);
		tv_cur_mileage = (TextView) mCarPosView.findViewById(R.id.tv_cur_mileage);
		// The popup is inflated with no parent to supply layout params, so it is given a fixed 230
		// × 100 dp size converted to pixels.
		mCarPosView.setLayoutParams(new ViewGroup.LayoutParams(DimenUtils.dip2px(mContext, 230), DimenUtils.dip2px(mContext,
				100)));
	}

	/**
	 * Coordinates of the current record, parsed from indices 5 and 6; the async task reads these
	 * fields when it runs, not values captured when it was started.
	 */
	public double rLon, rLat;

	/**
	 * @Title: showInfo
	 * @Description: 显示两个弹窗详细信息
	 * @return void 返回类型
	 * @param position
	 */
	public void showInfo(LatLng position) {

		// A null position leaves the marker, map and popup untouched.
		if (position == null) {
		} else {
			mCarPos = position;
			// The marker is created on the first non-null position and reused afterwards, anchored
			// at its centre and drawn at z-index 5.
			if (mCarMarker == null) {
				mCarMarker = (Marker) mBaiduMap.addOverlay(new MarkerOptions().position(mCarPos)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_car_moving)).zIndex(5)
						.anchor(0.5f, 0.5f));
			}
			mCarMarker.setPosition(mCarPos);
			float direct;
			try {
				// The heading is the last entry: index 10 of a history record, 9 of a live one, as
				// in update. A non-numeric heading is caught, leaving the rotation unchanged.
				direct = Float.parseFloat(car_info[car_info.length - 1]);
				Log.d("direct: ", direct + "");
				// Example: a heading of 90 gives setRotate(270).
				mCarMarker.setRotate(360 - direct);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(mCarPos));

			// The popup is refilled before the InfoWindow is built, so the window shows this
			// record's values.
			setCarPopView(car_info);
			// The window sits at the car position with a vertical offset of -18 dp converted to
			// pixels.
			InfoWindow mCarPosInfoWindow = new InfoWindow(mCarPosView, mCarPos, -DimenUtils.dip2px(mContext, 18));
			mBaiduMap.showInfoWindow(mCarPosInfoWindow);
		}
	}

	/**
	 * 动态调整气泡视图数值
	 * 
	 * @param car_info
	 * @param isLast
	 */
	public void update(String[] car_info, boolean isLast) {
		// Stores the record so a later showInfo, and the async task's fallback text, use this one.
		this.car_info = car_info;

		// A time field equal to a comma followed by the locate string counts as having no time, so
		// the time row is hidden.
		if (!car_info[3].equals("," + getString(R.string.locate))) {
			tv_car_time.setVisibility(View.VISIBLE);
			tv_car_time.setText(Html.fromHtml("<font color=#118ee9>时间:</font> <font color=#000000>" + car_info[3]
					+ "</font>"));
		} else {
			tv_car_time.setVisibility(View.GONE);
		}
		df = new DecimalFormat("#.######");
		try {
			// The address line starts as raw coordinates with up to six decimals, e.g. 116.4039741
			// becomes 116.403974; a non-numeric value leaves the previous text.
			mContext.tv_adress.setText((getString(R.string.coordinate) + df.format(Double.parseDouble(car_info[5]))
					.toString()) + "," + df.format(Double.parseDouble(car_info[6])).toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		mContext.tv_status.setText(car_info[1]);

		// 历史车辆有播放进度
		if (car_info.length == 11) {
			tv_car_playback_progress.setVisibility(View.VISIBLE);
			tv_car_playback_progress.setText("【" + car_info[7] + "】");
			// If parsing fails, currentMeliage keeps "--" while Meliage falls back to the raw
			// string.
			String currentMeliage = "--", Meliage;
			try {
				// Example: a record mileage of 1523.47 with startMeliage 1500 gives "23.5".
				currentMeliage = df1.format(Double.parseDouble(car_info[8]) - startMeliage);
				Meliage = df1.format(Double.parseDouble(car_info[8]));
			} catch (NumberFormatException e) {
				e.printStackTrace();
				Meliage = car_info[8];
			}

			// History records take the heading from index 10 and the locate mode from index 9.
			tv_car_speed.setText(Html.fromHtml("<font color=#118ee9>" + getString(R.string.speed_2)
					+ "</font><font color=000000>" + car_info[4] + "</font>" + getDirect(car_info[10])));
			tv_loc_mode.setText(Html.fromHtml("<font color=#118ee9>" + getString(R.string.locate)
					+ "</font><font color=#000000>" + car_info[9] + "</font>"));
			tv_total_mileage.setText(Html.fromHtml("<font color=#118ee9>" + getString(R.string.total_mileage)
					+ "</font><font color=#000000>" + Meliage + " Km</font>"));
			tv_cur_mileage.setText(Html.fromHtml("<font color=#118ee9>" + getString(R.string.cur_mileage)
					+ "</font><font color=#000000>" + currentMeliage + "Km</font>"));
		} else {
			tv_car_playback_progress.setVisibility(View.GONE);
			tv_car_playback_progress.setText("");
			// Other lengths take the heading from index 9 and show dashes for locate mode and both
			// mileages.
			tv_car_speed.setText(Html.fromHtml("<font color=118ee9>" + getString(R.string.speed_2)
					+ "</font><font color=000000>" + car_info[4] + "</font>" + getDirect(car_info[9])));
			tv_loc_mode.setText(Html.fromHtml("<font color=#118ee9>" + getString(R.string.locate)
					+ "</font><font color=#000000>--</font>"));
			tv_total_mileage.setText(Html.fromHtml("<font color=#118ee9>" + getString(R.string.total_mileage)
					+ "</font><font color=#000000>--</font>"));
			tv_cur_mileage.setText(Html.fromHtml("<font color=#118ee9>" + getString(R.string.cur_mileage)
					+ "</font><font color=#000000>--</font>"));
		}

		// Raw car_info values, as in setCarPopView; the async task converts them before lookup.
		// Index 6 is latitude and index 5 longitude.
		if (isLast) {// 一般用来回放最后一个marker
			try {
				rLat = Double.parseDouble(car_info[6]);
				rLon = Double.parseDouble(car_info[5]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			// With address lookup switched on, an all-zero coordinate skips the lookup and keeps
			// the coordinate text.
			if (mContext.cb_isOpenAdress.isChecked()) {
				// 开启
				if (rLon == 0 && rLat == 0) {

				} else {
					// If either coordinate matches the last looked-up one and an address is
					// cached, that address is shown with no new lookup; otherwise the coordinate
					// is cached and a new task started.
					if (rLon == mLon || rLat == mLat) {
						if (!"".equals(CarPlayBackMarker.newPos) && CarPlayBackMarker.newPos != null) {
							// 第一次后的回放将上次地址直接赋值
							mContext.tv_adress.setText(CarPlayBackMarker.newPos);
						} else {
							mLon = rLon;
							mLat = rLat;
							asyncTaskUpdateLocationMiaoShu = new AsyncTaskUpdateLocationMiaoShu();
							asyncTaskUpdateLocationMiaoShu.execute((Void) null);
						}
					} else {
						mLon = rLon;
						mLat = rLat;
						asyncTaskUpdateLocationMiaoShu = new AsyncTaskUpdateLocationMiaoShu();
						asyncTaskUpdateLocationMiaoShu.execute((Void) null);
					}
				}

			} else {
				// With lookup switched off, shows labelled longitude and latitude using the
				// six-decimal df set above.
				mContext.tv_adress.setText((getString(R.string.lng)
						+ df.format(Double.parseDouble(car_info[5])).toString() + "," + getString(R.string.lat) + df
						.format(Double.parseDouble(car_info[6])).toString()));
			}
		}
	}

	/**
	 * Resolves rLat and rLon to an address off the main thread and writes it to the activity's
	 * address line; it is started from update and setCarPopView.
	 */
	public class AsyncTaskUpdateLocationMiaoShu extends AsyncTask<Void, Integer, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The address line is hidden while a lookup runs, but only when is_HuiFang is false.
			if (!mContext.is_HuiFang) {
				mContext.tv_adress.setVisibility(View.GONE);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			if (!mContext.is_HuiFang) {
				try {
					// Treats rLat and rLon as GPS coordinates, converts them with
					// CoordinateConverter, and stores the result of
					// ObjectList.getAddrDescByCoordinate in the static newPos. When is_HuiFang is
					// true nothing is fetched, so onPostExecute shows whatever newPos already
					// holds.
					newPos = ObjectList.getAddrDescByCoordinate(new CoordinateConverter()
							.from(CoordinateConverter.CoordType.GPS).coord(new LatLng(rLat, rLon)).convert());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the main thread and makes the address line visible again, whatever
			// onPreExecute did.
			mContext.tv_adress.setVisibility(View.VISIBLE);
			// An empty newPos falls back to coordinates from the current car_info, formatted with
			// the df set by the call that started the task.
			if ("".equals(newPos)) {
				// 解析地址为空时候 保存坐标
				try {
					mContext.tv_adress
							.setText(("坐标:" + df.format(Double.parseDouble(car_info[5])).toString() + ","
									+ df.format(Double.parseDouble(car_info[6])).toString()));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} else {
				mContext.tv_adress.setText(newPos);
			}
			// Drops the outer reference once the task has finished.
			if (asyncTaskUpdateLocationMiaoShu != null) {
				asyncTaskUpdateLocationMiaoShu = null;
			}

		}
	}

	/**
	 * @Title: setCarPopView
	 * @Description: 改变气泡视图显示详细信息
	 * @return void 返回类型
	 * @param car_info
	 */
	private void setCarPopView(String[] car_info) {
		// Sets the car name, which update never touches, but not the current mileage that update
		// shows.
		tv_car_name.setText(car_info[0]);
		if (!car_info[3].equals("," + getString(R.string.locate))) {
			tv_car_time.setVisibility(View.VISIBLE);
			tv_car_time.setText(Html.fromHtml("<font color=#118ee9>时间:</font> <font color=#000000>" + car_info[3]
					+ "</font>"));
		} else {
			tv_car_time.setVisibility(View.GONE);
		}
		df = new DecimalFormat("#.######");
		try {
			mContext.tv_adress.setText((getString(R.string.coordinate) + df.format(Double.parseDouble(car_info[5]))
					.toString()) + "," + df.format(Double.parseDouble(car_info[6])).toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		mContext.tv_status.setText(car_info[1]);

		// 历史车辆有播放进度
		if (car_info.length == 11) {
			tv_car_playback_progress.setVisibility(View.VISIBLE);
			tv_car_playback_progress.setText("【" + car_info[7] + "】");
			String Meliage;
			try {
				Meliage = df1.format(Double.parseDouble(car_info[8]));
			} catch (NumberFormatException e) {
				e.printStackTrace();
				Meliage = car_info[8];
			}
			tv_total_mileage.setText(Html.fromHtml("<font color=#118ee9>" + getString(R.string.total_mileage)
					+ "</font><font color=#000000>" + Meliage + " Km</font>"));
			tv_loc_mode.setText(Html.fromHtml("<font color=#118ee9>" + getString(R.string.locate)
					+ "</font><font color=#000000>" + car_info[9] + "</font>"));
			tv_car_speed.setText(Html.fromHtml("<font color=#118ee9>" + getString(R.string.speed_2)
					+ "</font><font color=000000>" + car_info[4] + "</font>" + getDirect(car_info[10])));
		} else {
			tv_car_playback_progress.setVisibility(View.GONE);
			tv_car_playback_progress.setText("");
			tv_total_mileage.setText(Html.fromHtml("<font color=#118ee9>" + getString(R.string.total_mileage)
					+ "</font><font color=#000000>--</font>"));
			tv_loc_mode.setText(Html.fromHtml("<font color=#118ee9>" + getString(R.string.locate)
					+ "</font><font color=#000000>--</font>"));
			tv_car_speed.setText(Html.fromHtml("<font color=118ee9>" + getString(R.string.speed_2)
					+ "</font><font color=000000>" + car_info[4] + "</font>" + getDirect(car_info[9])));
		}

		// Unlike update, this runs the address step on every call, not only for the last point.
		try {
			rLon = Double.parseDouble(car_info[5]);
			rLat = Double.parseDouble(car_info[6]);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		if (mContext.cb_isOpenAdress.isChecked()) {

			if (rLon == 0 && rLat == 0) {

			} else {
				if (rLon == mLon || rLat == mLat) {
					if (!"".equals(CarPlayBackMarker.newPos) && CarPlayBackMarker.newPos != null) {
						// 第一次后的回放将上次地址直接赋值
						mContext.tv_adress.setText(CarPlayBackMarker.newPos);
					} else {
						mLon = rLon;
						mLat = rLat;
						asyncTaskUpdateLocationMiaoShu = new AsyncTaskUpdateLocationMiaoShu();
						asyncTaskUpdateLocationMiaoShu.execute((Void) null);
					}
				} else {
					mLon = rLon;
					mLat = rLat;
					asyncTaskUpdateLocationMiaoShu = new AsyncTaskUpdateLocationMiaoShu();
					asyncTaskUpdateLocationMiaoShu.execute((Void) null);
				}
			}

		} else {
			mContext.tv_adress.setText((getString(R.string.lng) + df.format(Double.parseDouble(car_info[5])).toString()
					+ "," + getString(R.string.lat) + df.format(Double.parseDouble(car_info[6])).toString()));
		}

	}

	/**
	 * 根据角度值得到方向
	 * 
	 * @param str
	 * @return
	 */
	private String getDirect(String str) {
		// An unparseable heading stays 0 and so gets the d_zb label.
		int num = 0;
		try {
			num = Integer.parseInt(str);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		String mDirect;
		// Exact values 0, 90, 180, 270 and 360 get their own labels.
		if (num == 0 || num == 360) {
			mDirect = getString(R.string.d_zb);
		} else if (num == 90) {
			mDirect = getString(R.string.d_zd);
		} else if (num == 180) {
			mDirect = getString(R.string.d_zn);
		} else if (num == 270) {
			mDirect = getString(R.string.d_zx);
		} else {
			// Other values pick a label by quarter: 135 / 90 = 1 gives d_dn and 300 / 90 = 3 gives
			// d_xb. Values from 361 upward give 4 or more and show "--", and in integer division
			// -45 / 90 = 0, which gives d_db.
			int xianxi = num / 90;
			switch (xianxi) {
			case 0:
				mDirect = getString(R.string.d_db);
				break;
			case 1:
				mDirect = getString(R.string.d_dn);
				break;
			case 2:
				mDirect = getString(R.string.d_xn);
				break;
			case 3:
				mDirect = getString(R.string.d_xb);
				break;
			default:
				mDirect = "--";
				break;
			}
		}
		return mDirect;
	}

	/**
	 * @Title: getString
	 * @Description: 简化getString函数
	 * @return String 返回类型
	 * @param txtResId
	 * @return
	 */
	private String getString(int txtResId) {
		return mContext.getString(txtResId);
	}
}
