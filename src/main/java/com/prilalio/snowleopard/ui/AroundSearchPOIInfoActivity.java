/*
 * Shows the details of one place, taken from a list of nearby search results or from saved places,
 * and marks it on the Baidu map with a numbered icon. handleData picks the list and starting
 * position from the intent, and setValue fills the views and the marker for that position. The
 * arrow buttons move through the same list, and the navigation button routes from the search
 * origin to the current place. Saving appends the place as a JSON object to a JSON array kept in a
 * local file, and flags the entry in the shared list. setValue relies on the views and mBaiduMap
 * being set up in initViews first.
 */
package com.prilalio.snowleopard.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.bean.MyPoiOverlay;
import com.prilalio.snowleopard.ui.widget.SimpleDialogBuilder;
import com.prilalio.snowleopard.utils.FileWriteReadCellection;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * 周边搜索详情
 * 
 */
public class AroundSearchPOIInfoActivity extends MapBaseActivity {
	/**
	 * Position of the shown place in poiarraylist. handleData sets it from the "index" extra, and
	 * the arrow clicks keep it between 0 and size-1.
	 */
	private int index = 0;
	/**
	 * Marker drawable ids filled in initData. setValue uses the same entry for the map marker and
	 * for iv_icon.
	 */
	int[] mark;
	/**
	 * Formats distances over 1000 m as kilometres with at most one decimal digit, so 1234 m shows
	 * as "1.2km".
	 */
	private NumberFormat nf;
	/**
	 * Search origin. It defaults to 0 when the extra is missing and is saved in
	 * onSaveInstanceState so a recreated activity keeps it.
	 */
	private double mLat, mLng;
	private Bundle bundle;
	/**
	 * Same list object as a static field of the calling activity, so the "iscellect" flag written
	 * here is visible there too.
	 */
	private ArrayList<HashMap<String, Object>> poiarraylist;
	private ImageView iv_icon;
	private TextView tv_poiname, tv_poilong, tv_poiadress, tv_phone;
	private Button btn_collection;// 收藏按钮
	private static final String fileName = "MyCellection.txt";
	private MyPoiOverlay mPoiOverlay;
	/**
	 * mReqPos is built once in initData. mPoiPos follows the shown place and is replaced on every
	 * setValue call.
	 */
	private LatLng mReqPos, mPoiPos;
	private String mPoiName;
	/**
	 * Only marker for the current place; setValue removes it before adding the next one so one
	 * marker shows at a time.
	 */
	private Overlay mPoiMarker;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_aroundsearch_poi);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		mark = new int[10];
		int frist = R.drawable.icon_marka;
		for (int i = 0; i < 10; i++) {
			// Assumes the ten marker drawables have consecutive resource ids starting at
			// icon_marka. setValue indexes this array with the list position modulo 10, so the
			// icons repeat from the eleventh place on.
			mark[i] = frist + i;
		}
		nf = NumberFormat.getNumberInstance(Locale.CHINA);
		nf.setMaximumFractionDigits(1);
		// A restored state takes priority over the intent, so rotation keeps the saved
		// coordinates.
		if (savedInstanceState != null) {
			mLat = savedInstanceState.getDouble("lat", 0);
			mLng = savedInstanceState.getDouble("lng", 0);
		} else {
			Intent intent = getIntent();
			mLat = intent.getDoubleExtra("lat", 0);
			mLng = intent.getDoubleExtra("lng", 0);
		}
		mReqPos = new LatLng(mLat, mLng);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putDouble("lat", mLat);
		outState.putDouble("lng", mLng);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initViews() {
		super.setupActionBar(getText(R.string.title_detail).toString(),
				1,
				R.drawable.ic_actionbar_back, -1,
				R.drawable.ic_carcondtion_actionbar_bg, -1);
		initBaiduMapSettings((MapView) findViewById(R.id.mMapView));

		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		tv_poiname = (TextView) findViewById(R.id.tv_poiname);
		tv_poilong = (TextView) findViewById(R.id.tv_poilong);
		tv_poiadress = (TextView) findViewById(R.id.tv_poiadress);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		btn_collection = (Button) findViewById(R.id.btn_collection);

		findViewById(R.id.iv_left).setOnClickListener(this);

		findViewById(R.id.iv_right).setOnClickListener(this);
		findViewById(R.id.btn_navigation).setOnClickListener(this);

		mPoiOverlay = new MyPoiOverlay(mBaiduMap, mContext);
		mBaiduMap.setOnMarkerClickListener(mPoiOverlay);

	}

	@Override
	public void handleData() {
		bundle = getIntent().getExtras();
		// getInt gives 0 when the key is absent, so the first entry is shown by default.
		index = bundle.getInt("index");

		// "issc" true means the caller was the saved-places screen. The static list is read at
		// this moment, not copied.
		if (bundle.getBoolean("issc")) {
			poiarraylist = AroundSearchCollectActivity.arraylist;
		} else {
			poiarraylist = AroundSearchResultActivity.arrayList;
		}
		setValue(index, poiarraylist);

	}

	// 拨打电话
	public void callPhone(View v) {
		// "--" is treated as "no number", and no dialog is shown for it.
		if (!tv_phone.getText().toString().equals("--")) {
			TextView alertView = (TextView) mInflater.inflate(
					R.layout.layout_alert_dialog_view, null);
			alertView.setText(String.format(getString(R.string.call_or_not),
					tv_phone.getText().toString()));
			SimpleDialogBuilder builder = new SimpleDialogBuilder(mContext);

			builder.setContentView(alertView)
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// The CALL action places the call directly rather than opening
									// the dialer.
									Intent phoneIntent = new Intent(
											"android.intent.action.CALL", Uri
													.parse("tel:"
															+ tv_phone
																	.getText()
																	.toString()));
									startActivity(phoneIntent);
								}
							})
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							}).create().show();
		}
	}

	// 收藏
	public void sCellection() {
		// Builds the JSON object by concatenation. Only name and address are escaped; lat, lon,
		// uid and phoneNum are inserted raw, and every value is written as a quoted string.
		String items = "{\"name\":\""
				+ escapeJson(poiarraylist.get(index).get("name").toString())
				+ "\",\"adress\":\""
				+ escapeJson(poiarraylist.get(index).get("adress").toString())
				+ "\",\"lat\":\""
				+ poiarraylist.get(index).get("lat").toString()
				+ "\",\"lon\":\""
				+ poiarraylist.get(index).get("lon").toString()
				+ "\",\"uid\":\""
				+ poiarraylist.get(index).get("uid").toString()
				+ "\",\"phoneNum\":\""
				+ poiarraylist.get(index).get("phoneNum").toString() + "\"}";
		// Saves only while the flag is "0". After a successful write the flag becomes Integer 1,
		// whose toString is "1", so a second press does nothing.
		if (poiarraylist.get(index).get("iscellect").toString().equals("0")) {
			// writeFile receives the whole merged array. The flag and button change only when it
			// reports success; otherwise a toast is shown.
			if (FileWriteReadCellection.writeFile(this, fileName,
					getCellectJson(items))) {
				poiarraylist.get(index).put("iscellect", 1);
				btn_collection.setText(getString(R.string.zb_result_ysc));
				btn_collection.setTextColor(Color.rgb(1, 19, 253));
			} else {
				Toast.makeText(this, getString(R.string.zb_result_scsb),
						Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * Backslashes are doubled before quotes are escaped, so the backslashes added for quotes are
	 * not doubled again: a"b becomes a\"b.
	 */
	private static String escapeJson(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	// 从原有数据添加收藏
	public String getCellectJson(String item) {

		String nativeJson = FileWriteReadCellection.readFile(this, fileName);
		if (nativeJson == null || nativeJson.equals("")) {
			nativeJson = "[" + item + "]";
		} else {
			// Drops the last character, expected to be "]", then appends the new item and closes
			// the array: "[{a}]" plus {b} gives "[{a},{b}]".
			nativeJson = nativeJson.substring(0, nativeJson.length() - 1) + ","
					+ item + "]";
		}
		return nativeJson;
	}

	/**
	 * 设置界面数据
	 */
	private void setValue(int index, ArrayList<HashMap<String, Object>> list) {
		// An index past the end leaves every view and the marker unchanged.
		if (list.size() > index) {
			HashMap<String, Object> map = list.get(index);
			// "lat" and "lon" must be stored as Double objects for these casts to succeed.
			mPoiPos = new LatLng((Double) map.get("lat"), (Double) map
					.get("lon"));
			if (mPoiMarker != null) {
				mPoiMarker.remove();
			}
			mPoiMarker = mBaiduMap.addOverlay(new MarkerOptions().position(mPoiPos).icon(
					BitmapDescriptorFactory.fromResource(mark[index % mark.length])));
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory
					.newLatLng(mPoiPos));
			iv_icon.setImageResource(mark[index % mark.length]);

			mPoiName = map.get("name").toString();
			tv_poiname.setText(mPoiName);

			try {
				// Example: "1500" shows "1.5km". "800" and exactly "1000" keep the raw text plus
				// "m".
				float howlong = Float.parseFloat(map.get("howlong").toString());
				if (howlong > 1000) {
					tv_poilong.setText(nf.format(howlong / 1000) + "km");
				} else {
					tv_poilong.setText(map.get("howlong").toString() + "m");

				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				// Non-numeric distance text is still shown, followed by "M".
				tv_poilong.setText(map.get("howlong").toString() + "M");
			}
			tv_phone.setText(map.get("phoneNum").toString());
			tv_poiadress.setText(map.get("adress").toString());
			// The flag is compared as text, so a stored "0" and an Integer 0 both count as not
			// saved.
			if (map.get("iscellect").toString().equals("0")) {
				btn_collection.setText(getString(R.string.zb_result_sc));
				btn_collection.setTextColor(Color.rgb(0, 0, 0));
			} else {
				btn_collection.setText(getString(R.string.zb_result_ysc));
				btn_collection.setTextColor(Color.rgb(1, 19, 253));
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_navigation:
			// Routes from the search origin to the place currently shown, passing empty strings
			// for the two remaining arguments.
			startBaiduNavi(mReqPos, mPoiPos, "", "");
			break;

		case R.id.btn_collection:
			sCellection();
			break;

		case R.id.iv_left:
			// The arrows stop at either end of the list instead of wrapping around.
			if (index > 0) {
				index--;
				setValue(index, poiarraylist);
			}
			return;// 从方法返回，不关闭窗口

		case R.id.iv_right:
			if (index < poiarraylist.size() - 1) {
				index++;
				setValue(index, poiarraylist);
			}
			return;// 从方法返回，不关闭窗口
		// The action bar back button closes the screen.
		case R.id.iv_ab_left_btn:
			finish();
			break;
		}
	}

}
