package com.prilalio.snowleopard.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.prilalio.snowleopard.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的4S店：预约维修/洗车/保养/代驾、道路救援、4S资讯、常用电话...
 */
public class My4SStoreActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_my4s_store);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
	}

	@Override
	public void initViews() {
		super.setupActionBar(getText(R.string.title_4s_default).toString(), 1, R.drawable.ic_actionbar_back, -1, R.drawable.ic_4s_actionbar_bg, -1);
		GridView gv = (GridView) findViewById(R.id.gv_my_4s_app);
		gv.setAdapter(getAppAdapter(mContext, R.array.my_4s_app_label, R.array.my_4s_app_icon));
		gv.setOnItemClickListener(this);
	}

	/**
	 * 图标+名称的宫格适配器，两个数组下标一一对应
	 */
	static SimpleAdapter getAppAdapter(Context context, int labelArrId, int iconArrId) {
		String[] labels = context.getResources().getStringArray(labelArrId);
		TypedArray icons = context.getResources().obtainTypedArray(iconArrId);
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < labels.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("icon", icons.getResourceId(i, 0));
			item.put("label", labels[i]);
			data.add(item);
		}
		icons.recycle();
		return new SimpleAdapter(context, data, R.layout.grid_item_internal_app_icon, new String[] { "icon", "label" },
				new int[] { R.id.iv_icon, R.id.tv_app_label });
	}

	@Override
	public void handleData() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 代驾(3)不需要车辆，其余预约、救援、资讯都针对当前车辆
		if (position < 6 && position != 3 && getCurCarObj() == null) {
			mToast.toastMsg(R.string.alert_you_hava_no_cars_2);
			return;
		}
		Intent intent = new Intent();
		switch (position) {
		case 0: // 预约维修、洗车、保养、代驾: position 1..4
		case 1:
		case 2:
		case 3:
			intent.setClass(mContext, PreArrangementActivity.class);
			intent.putExtra("position", position + 1);
			break;
		case 4:
			intent.setClass(mContext, CallRescueActivity.class);
			break;
		case 5:
			intent.setClass(mContext, My4SNewsActivity.class);
			break;
		case 7:
			intent.setClass(mContext, CarServiceQuickDailNumsActivity.class);
			break;
		default:
			mToast.toastMsg(R.string.func_not_supported_yet);
			return;
		}
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_ab_left_btn) {
			finish();
		}
	}
}
