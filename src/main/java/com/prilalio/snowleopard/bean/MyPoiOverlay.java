/*
 * Extends the Baidu map PoiOverlay so that tapping a search-result marker toggles one shared popup
 * showing the place's name, phone and address. The constructor inflates the popup view once.
 * onPoiClick remembers the tapped PoiInfo and fills the popup, and the route button hands that
 * remembered place to the listener set through setOnClickReqNaviListener. isShow tracks whether
 * the popup is open and is shared by the marker taps and the popup's close image.
 */
package com.prilalio.snowleopard.bean;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.utils.DimenUtils;

public class MyPoiOverlay extends PoiOverlay {

	private BaiduMap mBaiduMap;
	private TextView tx_tishi;
	private TextView tv_phone;
	private Context mContext;
	private InfoWindow mInfoWindow;
	private View mPopView;
	private Boolean isShow = false;
	public Button btn_poi_rout;
	public ProgressBar pb_adress;
	private TextView tv_location_info;

	public MyPoiOverlay(BaiduMap baiduMap, Context context) {
		super(baiduMap);
		mBaiduMap = baiduMap;
		mContext = context;
		initPopView();

	}

	private void initPopView() {
		// The context is cast to Activity to reach its layout inflater, so the constructor needs
		// an Activity.
		mPopView = ((Activity) mContext).getLayoutInflater().inflate(
				R.layout.explore_popview, null);
		pb_adress = (ProgressBar) mPopView.findViewById(R.id.pb_adress);
		tx_tishi = (TextView) mPopView.findViewById(R.id.tx_tishi);
		tv_phone = (TextView) mPopView.findViewById(R.id.tv_phone);
		btn_poi_rout = (Button) mPopView.findViewById(R.id.btn_pop_rout);
		tv_location_info = (TextView) mPopView
				.findViewById(R.id.tv_location_info);
		// Closing through the image also resets isShow, so the next marker tap opens the popup
		// again instead of only hiding it.
		mPopView.findViewById(R.id.map_bubbleImage2).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mBaiduMap.hideInfoWindow();
						isShow = false;
					}
				});
		btn_poi_rout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mClickReqNaviListener != null) {
					mClickReqNaviListener.onReqNavi(mPoiInfo);
				}
				
			}
		});
	}
	

	private PoiInfo mPoiInfo;
	private onClickReqNaviListener mClickReqNaviListener;
	public MyPoiOverlay setOnClickReqNaviListener(onClickReqNaviListener listener){
		mClickReqNaviListener=listener;
		return this;
	}

	@Override
	public boolean onPoiClick(int index) {
		super.onPoiClick(index);
		mPoiInfo = getPoiResult().getAllPoi().get(index);
		// Toggles rather than moves: while the popup is open, any tap hides it, even a tap on
		// another marker. Tapping A opens A, tapping B closes it, and tapping B again opens B.
		if (!isShow) {
			mInfoWindow = new InfoWindow(mPopView, mPoiInfo.location,
					-DimenUtils.dip2px(mContext, 22));
			setPopView(mPoiInfo);
			mBaiduMap.showInfoWindow(mInfoWindow);
			isShow = true;
		} else {
			mBaiduMap.hideInfoWindow();
			isShow = false;
		}
		return true;
	}

	// 设置popView内容
	private void setPopView(PoiInfo poiInfo) {
		tx_tishi.setText(poiInfo.name);
		// An empty phone number shows a placeholder; phoneNum must not be null at this point.
		if (poiInfo.phoneNum.equals("")) {
			tv_phone.setText("暂无电话");
		} else {
			tv_phone.setText(poiInfo.phoneNum);
		}

		tv_location_info.setText(poiInfo.address);
	}
	
	public interface onClickReqNaviListener{
		void onReqNavi(PoiInfo poiInfo);
	}

}
