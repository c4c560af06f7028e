package com.prilalio.snowleopard.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.ui.widget.CommonAdapter;
import com.prilalio.snowleopard.ui.widget.ViewHolder;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 离线地图：城市列表点击下载，下载管理显示进度、删除
 */
public class OfflineMapActivity extends BaseActivity implements MKOfflineMapListener {

	private MKOfflineMap mOffline;
	private ArrayList<MKOLSearchRecord> mAllCities;
	private ArrayList<MKOLUpdateElement> mLocalMaps;
	private CommonAdapter<MKOLUpdateElement> mLocalAdapter;
	private View citylist_layout;
	private View localmap_layout;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_offline);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		mOffline = new MKOfflineMap();
		mOffline.init(this);
		mAllCities = mOffline.getOfflineCityList();
		if (mAllCities == null) {
			mAllCities = new ArrayList<MKOLSearchRecord>();
		}
		mLocalMaps = new ArrayList<MKOLUpdateElement>();
	}

	@Override
	public void initViews() {
		super.setupActionBar(getText(R.string.settings_offline_map).toString(), 1, R.drawable.ic_actionbar_back, -1,
				R.drawable.ic_home_actionbar_bg, -1);
		citylist_layout = findViewById(R.id.citylist_layout);
		localmap_layout = findViewById(R.id.localmap_layout);
		findViewById(R.id.clButton).setOnClickListener(this);
		findViewById(R.id.localButton).setOnClickListener(this);

		ListView allcitylist = (ListView) findViewById(R.id.allcitylist);
		allcitylist.setAdapter(new CommonAdapter<MKOLSearchRecord>(mContext, mAllCities, R.layout.layout_offline_list_item) {
			@Override
			public void convert(ViewHolder holder, MKOLSearchRecord item) {
				holder.setText(R.id.tv_city_name, item.cityName);
				holder.setText(R.id.tv_city_size, String.format(Locale.US, "%.1fM", item.size / 1048576f));
			}
		});
		allcitylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mOffline.start(mAllCities.get(position).cityID);
				showLocalMaps(true);
				updateLocalMaps();
			}
		});

		ListView localmaplist = (ListView) findViewById(R.id.localmaplist);
		localmaplist.setAdapter(mLocalAdapter = new CommonAdapter<MKOLUpdateElement>(mContext, mLocalMaps, R.layout.layout_offline_localmap_list) {
			@Override
			public void convert(ViewHolder holder, final MKOLUpdateElement item) {
				holder.setText(R.id.tv_city_name, item.cityName);
				holder.setText(R.id.tv_ratio, item.status == MKOLUpdateElement.WAITING ? getString(R.string.wait_to_download) : item.ratio + "%");
				holder.setOnClickListner(R.id.del, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mOffline.remove(item.cityID);
						updateLocalMaps();
					}
				});
			}
		});
	}

	@Override
	public void handleData() {
		updateLocalMaps();
	}

	private void updateLocalMaps() {
		mLocalMaps.clear();
		ArrayList<MKOLUpdateElement> list = mOffline.getAllUpdateInfo();
		if (list != null) {
			mLocalMaps.addAll(list);
		}
		mLocalAdapter.notifyDataSetChanged();
	}

	private void showLocalMaps(boolean local) {
		citylist_layout.setVisibility(local ? View.GONE : View.VISIBLE);
		localmap_layout.setVisibility(local ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onGetOfflineMapState(int type, int state) {
		// 下载进度更新
		if (type == MKOfflineMap.TYPE_DOWNLOAD_UPDATE) {
			updateLocalMaps();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clButton:
			showLocalMaps(false);
			break;
		case R.id.localButton:
			showLocalMaps(true);
			break;
		case R.id.iv_ab_left_btn:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		mOffline.destroy();
		super.onDestroy();
	}
}
