package com.prilalio.snowleopard.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.bean.ViolationQueryParcelable;
import com.prilalio.snowleopard.ui.widget.CommonAdapter;
import com.prilalio.snowleopard.ui.widget.ViewHolder;

import java.util.ArrayList;

/**
 * 违章查询结果，记录由ViolationQueryActivity通过"wzcxlist"传入
 */
public class ViolationQueryResultActivity extends BaseActivity {

	private ArrayList<ViolationQueryParcelable> mRecords;

	@Override
	public void setContentView() {
		setContentView(R.layout.layout_list_generic);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		Bundle bundle = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
		if (bundle != null) {
			mRecords = bundle.getParcelableArrayList("wzcxlist");
		}
		if (mRecords == null) {
			mRecords = new ArrayList<ViolationQueryParcelable>();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelableArrayList("wzcxlist", mRecords);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initViews() {
		super.setupActionBar(getText(R.string.title_violation_query).toString(), 1, R.drawable.ic_actionbar_back, -1,
				R.drawable.ic_convenient_service_actionbar_bg, -1);
		ListView lv = (ListView) findViewById(R.id.lv_listview);
		TextView tips = new TextView(mContext);
		tips.setText(R.string.violation_qenalty_private_tips);
		tips.setPadding(0, 20, 0, 0);
		lv.addFooterView(tips, null, false);
		lv.setAdapter(new CommonAdapter<ViolationQueryParcelable>(mContext, mRecords, R.layout.list_item_violation_query_record) {
			@Override
			public void convert(ViewHolder holder, ViolationQueryParcelable item) {
				holder.setText(R.id.tv_peccancy_time, item.peccancyTime);
				holder.setText(R.id.tv_peccancy_location, item.peccancyProvince + item.peccancyCity + item.peccancyLocation);
				holder.setText(R.id.tv_peccancy_reason, item.peccancyReason);
				holder.setText(R.id.tv_violation_qenalty, getString(R.string.violation_qenalty, item.penalty, item.lateFee));
			}
		});
		findViewById(R.id.tv_no_records).setVisibility(mRecords.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void handleData() {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_ab_left_btn) {
			finish();
		}
	}
}
