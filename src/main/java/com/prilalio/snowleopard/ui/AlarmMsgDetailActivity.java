/*
 * Shows one alarm message with a map centred on the device's current position. The message comes
 * from saved state or the launching Intent under the key "msg", and it fills the title, content
 * and time fields only when present. initViews sets up the map and a location client from
 * MapBaseActivity, sets isReqLoc and starts the client. MyLocationListener then draws each fix as
 * the user's location and pans the map only for the first fix after isReqLoc was set.
 */
package com.prilalio.snowleopard.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.bean.Message;

import java.text.SimpleDateFormat;

/**
 * 警报消息详情Activity
 * 
 */
public class AlarmMsgDetailActivity extends MapBaseActivity {

    /**
     * Null when neither source carries "msg"; the text views then keep their layout defaults.
     */
    private Message message;

    private boolean isFirstReqLoc = true;
    /**
     * Set just before the client starts and cleared after the first pan, so only one fix moves the
     * camera.
     */
    private boolean isReqLoc = false;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_msg_detail_alarm);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            message = (Message) savedInstanceState.getSerializable("msg");
        }
        else {
            message = (Message) getIntent().getSerializableExtra("msg");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("msg", message);
        super.onSaveInstanceState(outState);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void initViews() {
        super.setupActionBar(getText(R.string.title_msg_detail).toString(), 1,
                R.drawable.ic_actionbar_back, -1, R.drawable.ic_home_actionbar_bg, -1);
        if (message != null) {
            ((TextView) findViewById(R.id.tv_msg_title)).setText(message.getMsgTitle());
            ((TextView) findViewById(R.id.tv_msg_content)).setText(message.getMsgContent());
            ((TextView) findViewById(R.id.tv_msg_time)).setText(new SimpleDateFormat("yyyy.MM.dd HH:mm").format(message.getMsgTime()));
        }
        initBaiduMapSettings((MapView) findViewById(R.id.bmapView));
        initLocClient(new MyLocationListener());
        // Set before start so the first callback already sees it true.
        isReqLoc = true;
        mLocClient.start();
    }

    @Override
    public void handleData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ab_left_btn:
                finish();
                break;
            default:
                break;
        }
    }

    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Fixes with no location, or arriving after the map view is gone, are skipped.
            if (location == null || mMapView == null) {
                return;
            }

            Log.d("latitude", location.getLatitude() + "");
            Log.d("longitude", location.getLongitude() + "");
            // Accuracy radius and heading are drawn along with the position on the map's location
            // layer.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(location.getDirection()).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);

            if (isReqLoc) {
                // 第一次定位时，将地图位置移动到当前位置
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(
                        location.getLatitude(), location.getLongitude()));
                mBaiduMap.animateMapStatus(u);
                // Cleared so later fixes only move the location marker and leave the map where the
                // user put it.
                isReqLoc = false;
            }

        }
    }

}
