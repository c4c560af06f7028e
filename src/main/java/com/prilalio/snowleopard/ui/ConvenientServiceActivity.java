package com.prilalio.snowleopard.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.RequestUtils;
import com.prilalio.snowleopard.api.URLs;
import com.prilalio.snowleopard.api.UpdatePos;
import com.prilalio.snowleopard.bean.ObjectData;
import com.prilalio.snowleopard.ui.widget.MGProgressDialog;

/**
 * 便民服务：在线充值、周边服务、违章查询
 */
public class ConvenientServiceActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private MGProgressDialog mProgressDialog;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_convenience_service);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		mProgressDialog = new MGProgressDialog(mContext);
	}

	@Override
	public void initViews() {
		super.setupActionBar(getText(R.string.title_convenient_service).toString(), 1, R.drawable.ic_actionbar_back, -1,
				R.drawable.ic_convenient_service_actionbar_bg, -1);
		GridView gv = (GridView) findViewById(R.id.gv_convenient_service_app);
		gv.setAdapter(My4SStoreActivity.getAppAdapter(mContext, R.array.convenient_app_label, R.array.convenient_app_icon));
		gv.setOnItemClickListener(this);
	}

	@Override
	public void handleData() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 充值和周边服务需要当前车辆
		if (position < 2 && getCurCarObj() == null) {
			mToast.toastMsg(R.string.alert_you_hava_no_cars_2);
			return;
		}
		switch (position) {
		case 0: // 在线充值，同MainActivity
			Intent intent = new Intent(mContext, WebActivity.class);
			intent.putExtra("title", getString(R.string.service_app_label_recharge_online));
			intent.putExtra("url", URLs.MOBILE_PAY + "?userid=" + mCurUser.getUserId() + "&token=" + mCurUser.getAuthToken()
					+ "&objectid=" + mCurCarObj.getId() + "&appkey=" + RequestUtils.getAppKey(mContext));
			intent.putExtra("fromFlag", 3);
			startActivity(intent);
			break;
		case 1: // 周边服务：先取车辆位置
			mProgressDialog.setMessage(R.string.locating).show();
			final ObjectData obj = new ObjectData();
			obj.mObjectID = mCurCarObj.getId() + "";
			new Thread() {
				@Override
				public void run() {
					final boolean ok = UpdatePos.UpdataObjectData(obj);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							startAroundSearch(ok ? obj : null);
						}
					});
				}
			}.start();
			break;
		case 2:
			startActivity(new Intent(mContext, ViolationQueryActivity.class).putExtra("carObject", getCurCarObj()));
			break;
		default:
			mToast.toastMsg(R.string.func_not_supported_yet);
			break;
		}
	}

	private void startAroundSearch(ObjectData obj) {
		mProgressDialog.dismiss();
		LatLng pos = null;
		if (obj != null) {
			try {
				pos = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS)
						.coord(new LatLng(Double.parseDouble(obj.mLat), Double.parseDouble(obj.mLon))).convert();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		if (pos == null) {
			mToast.toastMsg(R.string.car_pos_not_exist);
			return;
		}
		Intent intent = new Intent(mContext, AroundSearchActivity.class);
		intent.putExtra("isFromService", true);
		intent.putExtra("lat", pos.latitude);
		intent.putExtra("lng", pos.longitude);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_ab_left_btn) {
			finish();
		}
	}
}
