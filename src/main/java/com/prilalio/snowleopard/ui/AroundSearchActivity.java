/*
 * Shows a menu of nearby-search categories and opens a search for whichever one is tapped. Each
 * button maps to a label held in one of six string arrays at a fixed index. onClick puts that
 * label into a new Intent as the "value" extra, and startIntent then sends it to
 * AroundSearchResultActivity along with every extra this activity was launched with. The
 * isFromService flag is read in initData from the saved state or the launching intent, and its
 * only use is to swap the action-bar background in initViews. That means initViews relies on
 * initData having run first. The right action-bar button opens AroundSearchCollectActivity with
 * the same forwarded extras.
 */
package com.prilalio.snowleopard.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prilalio.snowleopard.R;

/**
 * 周边搜索首页
 * 
 */
public class AroundSearchActivity extends BaseActivity {
	/**
	 * Index 0 of each array is the label for the group's header button, and later indices map in
	 * order to that group's sub-buttons in onClick. Adding a label therefore also needs a button
	 * id, a listener registration in initViews and a case in onClick.
	 */
	private String[] qcfwList = { "汽车服务", "加油站", "停车场", "服务区", "汽车美容店", "汽车租赁", "4S店" };
	private String[] msList = { "美食", "中餐", "小吃快餐", "自助餐", "西餐", "火锅", "肯德基" };
	private String[] jdList = { "酒店", "星级酒店", "快捷酒店", "青年旅社", "旅馆", "招待所" };
	private String[] xxylList = { "休闲娱乐", "电影院", "KTV", "咖啡馆", "酒吧", "网吧",
			"商城", "丽人", "洗浴" };
	private String[] shfwList = { "生活服务", "超市", "药店", "ATM", "银行", "医院",
			"厕所" };
	/**
	 * Indices 2 and 3 hold the same labels as qcfwList[1] and qcfwList[2], so the two matching
	 * buttons in different groups send identical search text.
	 */
	private String[] jtList = { "交通", "公交站", "加油站", "停车场", "长途汽车站", "火车站",
			"火车票代售点" };
	/**
	 * Replaced on every click in onClick and then finished by startIntent, which depends on this
	 * field already holding the Intent built for the current click.
	 */
	private Intent intent;
	//标识，是否显示为便捷应用专用背景栏
	private boolean isFromService;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.prilalio.snowleopard.ui.BaseActivity#setContentView()
	 */
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_around_search);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.prilalio.snowleopard.ui.BaseActivity#initData(android.os.Bundle)
	 */
	@Override
	public void initData(Bundle savedInstanceState) {
		//获取启动方式
		if (null != savedInstanceState) {
			// Restored state takes precedence over the launching intent, so the flag survives
			// recreation through the key written in onSaveInstanceState.
			isFromService = savedInstanceState
					.getBoolean("isFromService", false);
		} else {
			// Defaults to false when the launcher did not supply the extra, which keeps the
			// default action-bar background.
			isFromService = getIntent().getBooleanExtra("isFromService", false);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the same key that initData reads back.
		outState.putBoolean("isFromService", isFromService);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.prilalio.snowleopard.ui.BaseActivity#initViews()
	 */
	@Override
	public void initViews() {
		// This call passes the default background, and the branch below overrides it only for the
		// isFromService launch.
		super.setupActionBar(getText(R.string.title_around_search).toString(),
				2, R.drawable.ic_actionbar_back,
				R.drawable.ic_actionbar_cellect,
				R.drawable.ic_carcondtion_actionbar_bg, -1);
		
		if (isFromService) {
			setActionBarBg(R.drawable.ic_convenient_service_actionbar_bg);
		}
		// Every header and sub-button routes to this activity's onClick. An id that is missing
		// from the layout makes findViewById return null, and the call on it then throws.
		findViewById(R.id.btn_qcfw).setOnClickListener(this);
		findViewById(R.id.btn_qcfw_jyz).setOnClickListener(this);
		findViewById(R.id.btn_qcfw_tcc).setOnClickListener(this);
		findViewById(R.id.btn_qcfw_fwq).setOnClickListener(this);
		findViewById(R.id.btn_qcfw_qcmrd).setOnClickListener(this);
		findViewById(R.id.btn_qcfw_qczl).setOnClickListener(this);
		findViewById(R.id.btn_qcfw_ssd).setOnClickListener(this);

		findViewById(R.id.btn_ms).setOnClickListener(this);
		findViewById(R.id.btn_ms_zc).setOnClickListener(this);
		findViewById(R.id.btn_ms_xckc).setOnClickListener(this);
		findViewById(R.id.btn_ms_zzc).setOnClickListener(this);
		findViewById(R.id.btn_ms_xic).setOnClickListener(this);
		findViewById(R.id.btn_ms_huog).setOnClickListener(this);
		findViewById(R.id.btn_ms_kdj).setOnClickListener(this);

		findViewById(R.id.btn_jd).setOnClickListener(this);
		findViewById(R.id.btn_jd_xjjd).setOnClickListener(this);
		findViewById(R.id.btn_jd_kjjd).setOnClickListener(this);
		findViewById(R.id.btn_jd_qnls).setOnClickListener(this);
		findViewById(R.id.btn_jd_xc).setOnClickListener(this);
		findViewById(R.id.btn_jd_zds).setOnClickListener(this);

		findViewById(R.id.btn_xxyl).setOnClickListener(this);
		findViewById(R.id.btn_xxyl_dyy).setOnClickListener(this);
		findViewById(R.id.btn_xxyl_ktv).setOnClickListener(this);
		findViewById(R.id.btn_xxyl_kfg).setOnClickListener(this);
		findViewById(R.id.btn_xxyl_jb).setOnClickListener(this);
		findViewById(R.id.btn_xxyl_wb).setOnClickListener(this);
		findViewById(R.id.btn_xxyl_sc).setOnClickListener(this);
		findViewById(R.id.btn_xxyl_lr).setOnClickListener(this);
		findViewById(R.id.btn_xxyl_xy).setOnClickListener(this);

		findViewById(R.id.btn_shfw).setOnClickListener(this);
		findViewById(R.id.btn_shfw_cs).setOnClickListener(this);
		findViewById(R.id.btn_shfw_yd).setOnClickListener(this);
		findViewById(R.id.btn_shfw_atm).setOnClickListener(this);
		findViewById(R.id.btn_shfw_yh).setOnClickListener(this);
		findViewById(R.id.btn_shfw_yy).setOnClickListener(this);
		findViewById(R.id.btn_shfw_cesuo).setOnClickListener(this);

		findViewById(R.id.btn_jt).setOnClickListener(this);
		findViewById(R.id.btn_jt_gjz).setOnClickListener(this);
		findViewById(R.id.btn_jt_jyz).setOnClickListener(this);
		findViewById(R.id.btn_jt_tcc).setOnClickListener(this);
		findViewById(R.id.btn_jt_ctqcz).setOnClickListener(this);
		findViewById(R.id.btn_jt_hcz).setOnClickListener(this);
		findViewById(R.id.btn_jt_hcpdsd).setOnClickListener(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.prilalio.snowleopard.ui.BaseActivity#handleData()
	 */
	@Override
	public void handleData() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.prilalio.snowleopard.ui.BaseActivity#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// A fresh Intent per click keeps the "value" extra and the target class from an earlier
		// click from leaking into this one.
		intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_qcfw:
			intent.putExtra("value", qcfwList[0]);
			startIntent();
			break;
		case R.id.btn_qcfw_jyz:
			intent.putExtra("value", qcfwList[1]);
			startIntent();
			break;
		case R.id.btn_qcfw_tcc:
			intent.putExtra("value", qcfwList[2]);
			startIntent();
			break;
		case R.id.btn_qcfw_fwq:
			// Only this case alters its label, prefixing 高速公路 to the array entry; every other case
			// sends the entry unchanged.
			intent.putExtra("value", "高速公路" + qcfwList[3]);
			startIntent();
			break;
		case R.id.btn_qcfw_qcmrd:
			intent.putExtra("value", qcfwList[4]);
			startIntent();
			break;
		case R.id.btn_qcfw_qczl:
			intent.putExtra("value", qcfwList[5]);
			startIntent();
			break;
		case R.id.btn_qcfw_ssd:
			intent.putExtra("value", qcfwList[6]);
			startIntent();
			break;
		case R.id.btn_ms:
			intent.putExtra("value", msList[0]);
			startIntent();
			break;
		case R.id.btn_ms_zc:
			intent.putExtra("value", msList[1]);
			startIntent();
			break;
		case R.id.btn_ms_xckc:
			intent.putExtra("value", msList[2]);
			startIntent();
			break;
		case R.id.btn_ms_zzc:
			intent.putExtra("value", msList[3]);
			startIntent();
			break;
		case R.id.btn_ms_xic:
			intent.putExtra("value", msList[4]);
			startIntent();
			break;
		case R.id.btn_ms_huog:
			intent.putExtra("value", msList[5]);
			startIntent();
			break;
		case R.id.btn_ms_kdj:
			intent.putExtra("value", msList[6]);
			startIntent();
			break;
		case R.id.btn_jd:
			intent.putExtra("value", jdList[0]);
			startIntent();
			break;
		case R.id.btn_jd_xjjd:
			intent.putExtra("value", jdList[1]);
			startIntent();
			break;
		case R.id.btn_jd_kjjd:
			intent.putExtra("value", jdList[2]);
			startIntent();
			break;
		case R.id.btn_jd_qnls:
			intent.putExtra("value", jdList[3]);
			startIntent();
			break;
		case R.id.btn_jd_xc:
			intent.putExtra("value", jdList[4]);
			startIntent();
			break;
		case R.id.btn_jd_zds:
			intent.putExtra("value", jdList[5]);
			startIntent();
			break;
		case R.id.btn_xxyl:
			intent.putExtra("value", xxylList[0]);
			startIntent();
			break;
		case R.id.btn_xxyl_dyy:
			intent.putExtra("value", xxylList[1]);
			startIntent();
			break;
		case R.id.btn_xxyl_ktv:
			intent.putExtra("value", xxylList[2]);
			startIntent();
			break;
		case R.id.btn_xxyl_kfg:
			intent.putExtra("value", xxylList[3]);
			startIntent();
			break;
		case R.id.btn_xxyl_jb:
			intent.putExtra("value", xxylList[4]);
			startIntent();
			break;
		case R.id.btn_xxyl_wb:
			intent.putExtra("value", xxylList[5]);
			startIntent();
			break;
		case R.id.btn_xxyl_sc:
			intent.putExtra("value", xxylList[6]);
			startIntent();
			break;
		case R.id.btn_xxyl_lr:
			intent.putExtra("value", xxylList[7]);
			startIntent();
			break;
		case R.id.btn_xxyl_xy:
			intent.putExtra("value", xxylList[8]);
			startIntent();
			break;
		case R.id.btn_shfw:
			intent.putExtra("value", shfwList[0]);
			startIntent();
			break;
		case R.id.btn_shfw_cs:
			intent.putExtra("value", shfwList[1]);
			startIntent();
			break;
		case R.id.btn_shfw_yd:
			intent.putExtra("value", shfwList[2]);
			startIntent();
			break;
		case R.id.btn_shfw_atm:
			intent.putExtra("value", shfwList[3]);
			startIntent();
			break;
		case R.id.btn_shfw_yh:
			intent.putExtra("value", shfwList[4]);
			startIntent();
			break;
		case R.id.btn_shfw_yy:
			intent.putExtra("value", shfwList[5]);
			startIntent();
			break;
		case R.id.btn_shfw_cesuo:
			intent.putExtra("value", shfwList[6]);
			startIntent();
			break;
		case R.id.btn_jt:
			intent.putExtra("value", jtList[0]);
			startIntent();
			break;
		case R.id.btn_jt_gjz:
			intent.putExtra("value", jtList[1]);
			startIntent();
			break;
		case R.id.btn_jt_jyz:
			intent.putExtra("value", jtList[2]);
			startIntent();
			break;
		case R.id.btn_jt_tcc:
			intent.putExtra("value", jtList[3]);
			startIntent();
			break;
		case R.id.btn_jt_ctqcz:
			intent.putExtra("value", jtList[4]);
			startIntent();
			break;
		case R.id.btn_jt_hcz:
			intent.putExtra("value", jtList[5]);
			startIntent();
			break;
		case R.id.btn_jt_hcpdsd:
			intent.putExtra("value", jtList[6]);
			startIntent();
			break;
		case R.id.iv_ab_left_btn:
			finish();
			break;
		case R.id.iv_ab_right_btn:
			// The collection page receives the same extras this page was launched with, just as
			// the result page does in startIntent.
			intent.setClass(mContext, AroundSearchCollectActivity.class);
			intent.putExtras(getIntent());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * putExtras copies the launching intent's extras after "value" has been set. If the launching
	 * intent itself carried a "value" extra, it would overwrite the label chosen in onClick.
	 */
	private void startIntent() {
		intent.setClass(mContext, AroundSearchResultActivity.class);
		intent.putExtras(getIntent());
		startActivity(intent);
	}
}
