/*
 * Lists saved favourite places and lets the user navigate to one or clear them all. handleData
 * reads a JSON array from MyCellection.txt into the shared static arraylist. For each entry it
 * adds the distance from the origin point mLat/mLng, which comes from the saved state or the
 * launching intent. The adapter binds rows by position, and a row tap forwards that position as
 * "index" to AroundSearchPOIInfoActivity. Tapping a row's navigate view stores the target and
 * calls reqMyLoc. The location listener then starts navigation from the fresh fix, but only while
 * isReqLoc is set.
 */
package com.prilalio.snowleopard.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.utils.FileWriteReadCellection;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 周边搜索收藏页
 * 
 */
public class AroundSearchCollectActivity extends MapBaseActivity {
	/**
	 * Public and static, so other classes can reach these rows. It is rebuilt on each handleData,
	 * and row positions match list indices.
	 */
	public static ArrayList<HashMap<String, Object>> arraylist;
	/**
	 * The same file is both read in handleData and overwritten with an empty string in clearSC.
	 */
	private static final String fileName = "MyCellection.txt";
	private ListView lv_sc;
	private TextView tv_nosc;
	private SCAdatper sAdatper;
	// 保存定位点坐标
	private LatLng mMyPos;
	// 存储目的地坐标
	private LatLng mTargetPos;
	//标识，是否是自己定位
	private boolean isSearchByMyLoc;
	//标识，是否正在为导航请求位置
	private boolean isReqLoc = false;
	/**
	 * Together with mLng this is the origin for every distance. If the key is absent it defaults
	 * to 0, so distances are then measured from latitude 0, longitude 0.
	 */
	private double mLat;
	private double mLng;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.prilalio.snowleopard.ui.BaseActivity#setContentView()
	 */
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_aroundsearch_collect);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.prilalio.snowleopard.ui.BaseActivity#initData(android.os.Bundle)
	 */
	@Override
	public void initData(Bundle savedInstanceState) {
		//初始化位置客户端
		initLocClient(new MyLocationListener());
		// The saved-state keys match those written in onSaveInstanceState.
		if (null != savedInstanceState) {
			isSearchByMyLoc = savedInstanceState.getBoolean("isSearchByMyLoc",
					false);
			mLat = savedInstanceState.getDouble("lat", 0);
			mLng = savedInstanceState.getDouble("lng", 0);
		} else {
			Intent i = getIntent();
			isSearchByMyLoc = i.getBooleanExtra("isSearchByMyLoc", false);
			mLat = i.getDoubleExtra("lat", 0);
			mLng = i.getDoubleExtra("lng", 0);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("isSearchByMyLoc", isSearchByMyLoc);
		outState.putDouble("lat", mLat);
		outState.putDouble("lng", mLng);
		super.onSaveInstanceState(outState);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.prilalio.snowleopard.ui.BaseActivity#initViews()
	 */
	@Override
	public void initViews() {
		super.setupActionBar(getText(R.string.title_around_search_collect)
				.toString(), 2,
				R.drawable.ic_actionbar_back, R.drawable.ic_actionbar_clearall,
				R.drawable.ic_carcondtion_actionbar_bg, -1);
		lv_sc = (ListView) findViewById(R.id.lv_sc);
		tv_nosc = (TextView) findViewById(R.id.tv_nosc);
		lv_sc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				Intent intent = new Intent(mContext,
						AroundSearchPOIInfoActivity.class);
				// The position equals the entry's index in arraylist because the adapter reads
				// arraylist by position.
				intent.putExtra("index", pos);
				intent.putExtra("issc", true);
				//传递参数
				intent.putExtras(getIntent());
				startActivity(intent);
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.prilalio.snowleopard.ui.BaseActivity#handleData()
	 */
	@Override
	public void handleData() {
		arraylist = new ArrayList<HashMap<String, Object>>();
		String json = FileWriteReadCellection.readFile(AroundSearchCollectActivity.this,
				fileName);
		// A null read shows the empty-state text instead of the list.
		if (json != null) {
			try {
				tv_nosc.setVisibility(View.GONE);
				lv_sc.setVisibility(View.VISIBLE);
				JSONArray array = new JSONArray(json);
				for (int i = 0; i < array.length(); i++) {
					JSONObject ob = (JSONObject) array.get(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					// ob.get throws JSONException for a missing key. A single incomplete entry
					// therefore abandons the whole load and falls through to the empty-state view.
					map.put("name", ob.get("name"));
					map.put("adress", ob.get("adress"));
					map.put("uid", ob.get("uid"));
					// Every entry loaded from this file is marked with 1.
					map.put("iscellect", 1);
					map.put("phoneNum", ob.get("phoneNum"));
					// Going through toString accepts lat and lon whether they are stored as JSON
					// numbers or strings. A non-numeric value throws NumberFormatException, which
					// this catch does not handle.
					double lat = Double.parseDouble(ob.get("lat").toString());
					double lon = Double.parseDouble(ob.get("lon").toString());
					map.put("lat", lat);
					map.put("lon", lon);
					// 得到两点距离【单位：米】
					String m = DistanceUtil
							.getDistance(new LatLng(mLat, mLng),
									new LatLng(lat, lon)) + "";
					// Kept as the double's default text form with no rounding, for example
					// "1234.5678".
					map.put("howlong", m);
					arraylist.add(map);
				}
				sAdatper = new SCAdatper();
				lv_sc.setAdapter(sAdatper);
			} catch (JSONException e) {
				e.printStackTrace();
				tv_nosc.setVisibility(View.VISIBLE);
				lv_sc.setVisibility(View.GONE);
			}
		} else {
			tv_nosc.setVisibility(View.VISIBLE);
			lv_sc.setVisibility(View.GONE);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.prilalio.snowleopard.ui.BaseActivity#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_ab_left_btn:
			finish();
			break;
		case R.id.iv_ab_right_btn:
			// The in-memory list and the views are cleared only after the file write reports
			// success. On failure both stay as they were.
			if (clearSC()) {
				mToast.toastMsg(R.string.clear_all_success);
				arraylist.clear();
				if (sAdatper != null) {
					sAdatper.notifyDataSetChanged();
				}
				tv_nosc.setVisibility(View.VISIBLE);
				lv_sc.setVisibility(View.GONE);
			} else {
				mToast.toastMsg(R.string.zb_collect_failed);
			}
			break;
		}
	}

	/**
	 * 请求我的位置信息
	 */
	private void reqMyLoc() {
		//标识，正在请求位置
		isReqLoc = true;
		//判断位置客户端是否启动，已经启动通过请求位置，未启动则启动客户端
		if (mLocClient.isStarted()) {
			// A started client is asked for a new fix, while starting a stopped client produces
			// its first fix; in both cases the result arrives in MyLocationListener.
			mLocClient.requestLocation();
		} else {
			mLocClient.start();
		}
	}

	/**
	 * 导航接收位置回调
	 *
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// 页面关闭后不再处理新接收的位置
			if (location == null || isFinishing()) {
				return;
			}
			Log.d("latitude", location.getLatitude() + "");
			Log.d("longitude", location.getLongitude() + "");
			
			// Any fix that arrives while no navigation request is pending is only logged.
			if(isReqLoc){
				// 保存我的位置并开始导航
				mMyPos = new LatLng(location.getLatitude(),
						location.getLongitude());
				startBaiduNavi(mMyPos, mTargetPos, "", "");
				// Clearing the flag after starting navigation keeps later fixes from the same
				// client from launching it again.
				isReqLoc = false;
			}

		}
	}

	/**
	 * 清空我的收藏
	 * 
	 * @return
	 */
	public boolean clearSC() {
		// Clearing works by overwriting the file with an empty string. The result is whatever
		// writeFile reports.
		return FileWriteReadCellection.writeFile(AroundSearchCollectActivity.this,
				fileName, "");
	}

	private class SCAdatper extends BaseAdapter {
		@Override
		public int getCount() {
			return arraylist.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row's map, so callers must index
			// arraylist directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder v;
			// Inflates and caches the child views only for a new row; recycled rows reuse the
			// holder stored in the tag.
			if (null == convertView) {
				v = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.list_item_aroundsearch_collect, null);
				v.tv_poiname = (TextView) convertView
						.findViewById(R.id.tv_poiname);
				v.tv_poiadress = (TextView) convertView
						.findViewById(R.id.tv_poiadress);
				v.tv_dh = (TextView) convertView.findViewById(R.id.tv_dh);
				convertView.setTag(v);
			} else {
				v = (ViewHolder) convertView.getTag();
			}
			v.tv_poiname.setText(arraylist.get(position).get("name")
					.toString());
			v.tv_poiadress.setText(arraylist.get(position).get("adress")
					.toString());
			// The listener is set again on every bind so that a recycled view captures its current
			// position rather than the one it was first built for.
			v.tv_dh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The target must be set before reqMyLoc, because the location callback reads
					// mTargetPos when it starts navigation.
					mTargetPos = new LatLng((Double) arraylist.get(position)
							.get("lat"), (Double) arraylist.get(position).get(
							"lon"));
					reqMyLoc();
				}
			});
			return convertView;
		}

		public class ViewHolder {
			public TextView tv_poiname;
			public TextView tv_poiadress;
			public TextView tv_dh;
		}
	}
}
