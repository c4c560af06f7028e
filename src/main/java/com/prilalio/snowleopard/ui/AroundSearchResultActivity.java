/*
 * Runs a keyword search for points of interest within 5000 m of a coordinate and shows the results
 * ten to a page, either as a list or as markers on the map. initData reads the coordinate and
 * keyword, handleData fires the first search, and poiListener turns each result into row maps in
 * the static arrayList that PoiAdapter renders. The footer arrows request neighbouring pages, and
 * currentPage only follows requestedPage once a page with rows arrives. Rows can be saved to a
 * JSON array file, which isCellect reads to mark rows already saved.
 */
package com.prilalio.snowleopard.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.DistanceUtil;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.bean.MyPoiOverlay;
import com.prilalio.snowleopard.ui.widget.MGProgressDialog;
import com.prilalio.snowleopard.utils.FileWriteReadCellection;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AroundSearchResultActivity extends MapBaseActivity {
	private PoiSearch mPoiSearch;
	/**
	 * Marker icons indexed by row position; its ten entries cover one page at the page capacity of
	 * ten set in handleData, so a row index of ten or more falls outside it.
	 */
	int[] mark;
	private NumberFormat nf;
	/**
	 * Carried through the intent and the saved state; the code here reads it nowhere else.
	 */
	private boolean isSearchByMyLoc;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_aroundsearch_result);
	}

	/**
	 * Page number on screen; changed only in onGetPoiResult, after a page with rows has arrived.
	 */
	private int currentPage = 1;
	/**
	 * Page number of the latest outgoing request, set by the footer arrows before they search.
	 */
	private int requestedPage = 1;

	/**
	 * Saved state takes priority over the launching intent, so a recreated activity keeps its
	 * search; only the saved-state path defaults the keyword to an empty string, while a missing
	 * intent extra leaves mKeyword null.
	 */
	@Override
	public void initData(Bundle savedInstanceState) {
		currentPage = 1;
		nf = NumberFormat.getNumberInstance(Locale.CHINA);
		nf.setMaximumFractionDigits(1);
		mProgressDialog = new MGProgressDialog(mContext);
		initMark();
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
		if (savedInstanceState != null) {
			mLat = savedInstanceState.getDouble("lat", 0);
			mLng = savedInstanceState.getDouble("lng", 0);
			mKeyword = savedInstanceState.getString("value", "");
			isSearchByMyLoc = savedInstanceState.getBoolean("isSearchByMyLoc",
					false);
		} else {
			Intent intent = getIntent();
			mLat = intent.getDoubleExtra("lat", 0);
			mLng = intent.getDoubleExtra("lng", 0);
			mKeyword = intent.getStringExtra("value");
			isSearchByMyLoc = intent.getBooleanExtra("isSearchByMyLoc", false);
		}
		// Origin used for distances, navigation and the page requests from the footer arrows.
		mReqPos = new LatLng(mLat, mLng);
	}

	/**
	 * Stores the same four keys that initData restores, so the key names in both places must
	 * match.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putDouble("lat", mLat);
		outState.putDouble("lng", mLng);
		outState.putString("value", mKeyword);
		outState.putBoolean("isSearchByMyLoc", isSearchByMyLoc);
		super.onSaveInstanceState(outState);
	}

	private void initMark() {
		mark = new int[] { R.drawable.icon_marka, R.drawable.icon_markb,
				R.drawable.icon_markc, R.drawable.icon_markd,
				R.drawable.icon_marke, R.drawable.icon_markf,
				R.drawable.icon_markg, R.drawable.icon_markh,
				R.drawable.icon_marki, R.drawable.icon_markj };
	}

	private View bottomView;
	private ImageView iv_left;
	private ImageView iv_right;
	private TextView tv_page;
	private ListView lv_searchresult;

	@Override
	public void initViews() {
		// The right button starts as the map icon and onClick swaps it each time the view is
		// toggled.
		super.setupActionBar(R.string.title_around_search_result, 2,
				R.drawable.ic_actionbar_back, R.drawable.ic_actionbar_map,
				R.drawable.ic_carcondtion_actionbar_bg, -1);
		initBaiduMapSettings((MapView) findViewById(R.id.mMapView));
		// Footer with the page arrows and label; inflated once here and attached to the list on
		// the first result with rows.
		bottomView = mInflater
				.inflate(R.layout.layout_as_result_list_bottom, null);
		iv_left = (ImageView) bottomView.findViewById(R.id.iv_left);
		iv_right = (ImageView) bottomView.findViewById(R.id.iv_right);
		tv_page = (TextView) bottomView.findViewById(R.id.tv_page);
		lv_searchresult = (ListView) findViewById(R.id.lv_searchresult);
		iv_left.setOnClickListener(this);
		iv_right.setOnClickListener(this);
		// The overlay takes marker taps on the map, and its navigation request routes from the
		// search origin to the tapped POI.
		mPoiOverlay = new MyPoiOverlay(mBaiduMap, mContext);
		mBaiduMap.setOnMarkerClickListener(mPoiOverlay);
		mPoiOverlay.setOnClickReqNaviListener(new MyPoiOverlay.onClickReqNaviListener() {
			@Override
			public void onReqNavi(PoiInfo info) {
				startBaiduNavi(mReqPos, info.location, "", "");
			}
		});
	}

	@Override
	public void handleData() {
		// The first page is always requested here with page number 1 and capacity 10;
		// requestedPage is already 1 from its initializer, so the result sets currentPage to 1.
		mProgressDialog.setMessage(R.string.load_data_waiting).show();
		mPoiSearch.searchNearby(new PoiNearbySearchOption().keyword(mKeyword)
				.location(new LatLng(mLat, mLng)).pageCapacity(10)
				.radius(5000).pageNum(1));
	}

	/**
	 * Static, so it is held at class level rather than per activity; replaced on every successful
	 * search and reused when switching to the map.
	 */
	public static PoiResult mPoiResult;
	private List<PoiInfo> poilist;
	private PoiAdapter poiAdapter;
	private LatLng mReqPos;
	private MyPoiOverlay mPoiOverlay;
	private double mLat;
	private double mLng;
	private MGProgressDialog mProgressDialog;
	private String mKeyword;

	/**
	 * Binds one row per entry of arrayList; getItem returns the position itself rather than the
	 * row map.
	 */
	private class PoiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder hold;
			if (convertView == null) {
				hold = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_items_aroundsearch_result, null);
				hold.tv_poiname = (TextView) convertView
						.findViewById(R.id.tv_poiname);
				hold.iv_icon = (ImageView) convertView
						.findViewById(R.id.iv_icon);
				hold.tv_poilong = (TextView) convertView
						.findViewById(R.id.tv_poilong);
				hold.tv_poiadress = (TextView) convertView
						.findViewById(R.id.tv_poiadress);

				hold.btn_navigation = (Button) convertView
						.findViewById(R.id.btn_navigation);
				hold.btn_collection = (Button) convertView
						.findViewById(R.id.btn_collection);
				hold.rl_poicontent = (RelativeLayout) convertView
						.findViewById(R.id.rl_poicontent);
				convertView.setTag(hold);
			} else {
				hold = (ViewHolder) convertView.getTag();
			}
			// position must stay below the ten entries of mark.
			hold.iv_icon.setImageResource(mark[position]);
			hold.tv_poiname
					.setText(arrayList.get(position).get("name").toString());

			// howlong holds the distance in metres as text; e.g. "1523.4" exceeds 1000 and is
			// passed to the kilometre format as 1.5234, while "850.0" goes to the metre format
			// unchanged.
			try {
				float howlong = Float.parseFloat(arrayList.get(position)
						.get("howlong").toString());
				if (howlong > 1000) {
					hold.tv_poilong.setText(String.format(
							getString(R.string.poi_how_long_km), howlong / 1000));
				} else {
					hold.tv_poilong.setText(String.format(
							getString(R.string.poi_how_long_m), howlong));
				}

			} catch (NumberFormatException e) {
				// Text that is not a number is shown raw with an "m" suffix.
				e.printStackTrace();
				hold.tv_poilong.setText(arrayList.get(position).get("howlong")
						.toString()
						+ "m");
			}
			hold.tv_poiadress.setText(arrayList.get(position).get("adress")
					.toString());
			// iscellect is stored as an Integer 0 or 1; comparing its string form with "0" picks
			// the unsaved label with black text, and anything else picks the saved label.
			if (arrayList.get(position).get("iscellect").toString().equals("0")) {
				hold.btn_collection.setText(getString(R.string.zb_result_sc));
				hold.btn_collection.setTextColor(Color.rgb(0, 0, 0));
			} else {
				hold.btn_collection.setText(getString(R.string.zb_result_ysc));
				hold.btn_collection.setTextColor(Color.rgb(1, 19, 253));
			}
			hold.btn_navigation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Routes from the search origin to this row's coordinates, which
					// onGetPoiResult stores as boxed Doubles.
					startBaiduNavi(
							mReqPos,
							new LatLng((Double) arrayList.get(position).get(
									"lat"), (Double) arrayList.get(position)
									.get("lon")), "", "");
				}
			});
			hold.btn_collection.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// built with JSONObject so quotes in names are escaped
					JSONObject item = new JSONObject();
					try {
						item.put("name", arrayList.get(position).get("name").toString());
						item.put("adress", arrayList.get(position).get("adress").toString());
						item.put("lat", arrayList.get(position).get("lat").toString());
						item.put("lon", arrayList.get(position).get("lon").toString());
						item.put("uid", arrayList.get(position).get("uid").toString());
						item.put("phoneNum", arrayList.get(position).get("phoneNum").toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String items = item.toString();
					// Only an unsaved row is written, so clicking a saved row does nothing. After
					// a successful write the row is marked saved in memory and the list redrawn so
					// the label changes; on failure a toast is shown and the row stays unsaved.
					if (arrayList.get(position).get("iscellect").toString()
							.equals("0")) {
						if (FileWriteReadCellection.writeFile(mContext,
								fileName, getCellectJson(items))) {
							arrayList.get(position).put("iscellect", 1);
							poiAdapter.notifyDataSetChanged();
						} else {
							mToast.toastMsg(R.string.zb_result_scsb);
						}
					}
				}
			});
			hold.rl_poicontent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Keeps a row from opening details for an index beyond the current POI list.
					if (poilist != null && poilist.size() > position) {
						Intent intent = new Intent(mContext,
								AroundSearchPOIInfoActivity.class);
						// The detail screen gets this screen's launch extras plus the row index.
						intent.putExtras(getIntent());
						intent.putExtra("index", position);
						startActivity(intent);
					}
				}
			});
			return convertView;
		}

		public class ViewHolder {
			public TextView tv_poiadress;
			public ImageView iv_icon;
			public TextView tv_poilong;
			public TextView tv_poiname;
			public Button btn_navigation;
			public Button btn_collection;
			public RelativeLayout rl_poicontent;
		}
	}

	private static final String fileName = "MyCellection.txt";

	/**
	 * Builds the whole array text for writeFile by splicing, assuming the stored text ends with
	 * the closing bracket: e.g. "[{a}]" loses its last character and becomes "[{a}," + item + "]".
	 * Null or empty content starts a new one-element array.
	 */
	public String getCellectJson(String item) {
		String json = FileWriteReadCellection.readFile(this, fileName);
		if (json != null && !json.equals("")) {
			json = json.substring(0, json.length() - 1) + ",";
			json += item + "]";
		} else {
			json = "[";
			json += item + "]";
		}
		return json;
	}

	/**
	 * Parses the saved file as a JSON array and scans it for a matching uid; a missing file or
	 * unparsable text gives false. onGetPoiResult calls it once per POI, so the file is read and
	 * parsed once for each row.
	 */
	public boolean isCellect(String uid) {
		String json = FileWriteReadCellection.readFile(this, fileName);
		try {
			if (json != null) {
				JSONArray array = new JSONArray(json);
				for (int i = 0; i < array.length(); i++) {
					if (((JSONObject) array.get(i)).getString("uid").equals(uid)) {
						return true;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static ArrayList<HashMap<String, Object>> arrayList;
	/**
	 * Only list results are handled; detail results are ignored.
	 */
	OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
		@Override
		public void onGetPoiDetailResult(PoiDetailResult result) {

		}

		@Override
		public void onGetPoiResult(PoiResult result) {
			// Dismissed before any error check, so the dialog closes on every outcome.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			if (result == null
					|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
				mToast.toastMsg(R.string.sorry_no_matched_info);
				return;
			}
			// Errors other than not-found fall through with no message and leave the previous page
			// on screen.
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				mPoiResult = result;
				arrayList = new ArrayList<HashMap<String, Object>>();
				poilist = result.getAllPoi();
				for (PoiInfo info : poilist) {
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put("name", info.name);
					hashMap.put("adress", info.address);
					hashMap.put("uid", info.uid);
					if (isCellect(info.uid)) {
						hashMap.put("iscellect", 1);
					} else {
						hashMap.put("iscellect", 0);
					}
					// An empty phone number is shown as "--".
					if (info.phoneNum.equals("")) {
						hashMap.put("phoneNum", "--");
					} else {
						hashMap.put("phoneNum", info.phoneNum);
					}
					hashMap.put("lat", info.location.latitude);
					hashMap.put("lon", info.location.longitude);
					// Distance from the search origin, stored as the text of a double so the
					// adapter can parse and format it.
					String str = DistanceUtil.getDistance(info.location,
							mReqPos) + "";
					hashMap.put("howlong", str);
					arrayList.add(hashMap);
				}
				mBaiduMap.clear();
				if (arrayList.size() > 0) {
					poiAdapter = new PoiAdapter();
					// The footer count check keeps later pages from adding the footer a second
					// time.
					if (lv_searchresult.getFooterViewsCount() == 0) {
						lv_searchresult.addFooterView(bottomView);
					}
					// Committed only here, so a failed or empty page leaves currentPage unchanged
					// and the arrows keep counting from the last page shown.
					currentPage = requestedPage;
					if (currentPage == 1) {
						iv_left.setVisibility(View.GONE);
					} else {
						iv_left.setVisibility(View.VISIBLE);
					}
					// A full page implies there may be more, so the right arrow is shown; e.g. 10
					// rows at capacity 10 show it, 7 rows hide it.
					if (arrayList.size() == result.getCurrentPageCapacity()) {
						iv_right.setVisibility(View.VISIBLE);
					} else {
						iv_right.setVisibility(View.GONE);
					}
					lv_searchresult.setAdapter(poiAdapter);
					tv_page.setText(String.format(getString(R.string.page_num),
							currentPage));
				} else {
					mToast.toastMsg(R.string.sorry_no_matched_info);
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_ab_left_btn:
			finish();
			break;
		case R.id.iv_ab_right_btn:
			// Switching to the map redraws the overlay from the last successful result and then
			// animates to zoom level 14; switching back only restores the list.
			if (lv_searchresult.getVisibility() == View.VISIBLE) {
				lv_searchresult.setVisibility(View.GONE);
				mMapView.setVisibility(View.VISIBLE);
				mBaiduMap.clear();
				if (mPoiResult != null) {
					mPoiOverlay.setData(mPoiResult);
					mPoiOverlay.addToMap();
					mPoiOverlay.zoomToSpan();
				}
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(14.0f));
				setActionBarRightBtn(R.drawable.ic_actionbar_list);
			} else {
				lv_searchresult.setVisibility(View.VISIBLE);
				mMapView.setVisibility(View.GONE);
				setActionBarRightBtn(R.drawable.ic_actionbar_map);
			}
			break;
		// Counted from currentPage rather than requestedPage, so repeated taps before a response
		// ask for the same page.
		case R.id.iv_left:
			mProgressDialog.setMessage(R.string.loading);
			// The counter moves only when the requested page arrives and is rendered.
			requestedPage = currentPage - 1;
			mPoiSearch.searchNearby(new PoiNearbySearchOption()
					.keyword(mKeyword).location(mReqPos).pageNum(requestedPage)
					.radius(5000));
			break;
		case R.id.iv_right:
			mProgressDialog.setMessage(R.string.loading);
			// Next page, also counted from the page on screen.
			requestedPage = currentPage + 1;
			mPoiSearch.searchNearby(new PoiNearbySearchOption()
					.keyword(mKeyword).location(mReqPos).pageNum(requestedPage)
					.radius(5000));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The search object is released after the superclass teardown.
		mPoiSearch.destroy();
	}
}
