/*
 * Lets the user create a circular geofence on a Baidu map around the current map center and bind
 * it to the current vehicle. The vehicle's last GPS position is converted and shown as a rotated
 * marker, the user pans the map and taps the pin, and a popup then asks for a name, a radius and
 * an alarm type while a circle previews the area. Confirming starts a background thread that
 * creates the fence and then binds it to the vehicle. That thread reports back through a
 * main-thread handler, which shows progress, toasts the server's reason and, on success, returns
 * RESULT_OK and closes. The fields cpoint, radius and type are written by UI callbacks and read by
 * that thread.
 */
package com.prilalio.snowleopard.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.ObjectList;
import com.prilalio.snowleopard.bean.ObjectData;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EFenceAddActivity extends MapBaseActivity {

    private ImageView iv_tuding;// 图钉图标 (point)
    private Button btn_suoxiao;// 缩小 (point)
    private Button btn_fangda;// 放大 (point)
    private View view;// 弹出框
    private EditText et_wlname;// 弹出框围栏名称
    private TextView tv_banjing;// 弹出框半径数值
    private SeekBar sb_radius;// 弹出框半径滑动条
    private Button btn_jwlbj;// 弹出框进围栏报警
    private Button btn_cwlbj;// 弹出框出围栏报警
    private Button btn_jcwlbj;// 弹出框进出围栏报警
    private LinearLayout ll_jwlbj;// 弹出框进围栏报警
    private LinearLayout ll_cwlbj;// 弹出框出围栏报警
    private LinearLayout ll_jcwlbj;// 弹出框进出围栏报警
    private Button btn_ok;// 弹出框完成
    private Button btn_cancel;// 弹出框取消
    private LinearLayout ll_popview;// 弹出框全部布局
    /**
     * One popup instance is built in initViews and reused: each pin tap shows it again, and
     * cancel, a touch on its content or a finished request dismisses it.
     */
    private PopupWindow popupWindow;

    private Circle mCircle;// 实列化范围accurary

    private ObjectData mObject;// 车辆信息(场景保存)

    private double lat, lon;
    private Marker mCarMarker;
    private LatLng mCarPoint;// 当前车辆坐标经纬度
    /**
     * Null until the pin is tapped. After that it is the center of the preview circle and of the
     * fence sent to the server.
     */
    private LatLng cpoint;// 当前地图截取经纬度
    private CoordinateConverter mCoordinateConverter;
    private String mObjectId;// 车辆ID
    private String mUserType;// 用户类型
    private String mUserAndPwd;// 用户帐号密码
    private int type = 1;// 围栏报警类型标识(0:进围栏,1:出围栏,2:进出围栏)
    /**
     * Kept in 50-metre steps by the seek bar; the starting 200 puts the bar at step 4.
     */
    private int radius = 200;// 进出围栏范围数值


    @Override
    public void setContentView() {
        setContentView(R.layout.activity_efence_add);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The user type sent with every request is fixed at "1", as in EFenceActivity.
        mUserType = "1";
        mObjectId = mCurCarObj.getId() + "";
        mUserAndPwd = mCurUser.getUserAndPwd();
        mCoordinateConverter = new CoordinateConverter();

        // A restored state takes precedence over the intent, so the vehicle data survives
        // recreation of the activity.
        if (savedInstanceState != null) {
            mObject = (ObjectData) savedInstanceState
                    .getSerializable("objectData");
        } else {
            mObject = (ObjectData) getIntent().getSerializableExtra("objectData");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under the same key initData reads back.
        outState.putSerializable("objectData", mObject);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initViews() {
        super.setupActionBar(getText(R.string.title_e_fence_add).toString(),
                1, R.drawable.ic_actionbar_back, -1,
                R.drawable.ic_carcondtion_actionbar_bg, -1);

        MapView mv_electronicfence = (MapView) findViewById(R.id.mv_electronicfence);
        initBaiduMapSettings(mv_electronicfence);

        iv_tuding = (ImageView) findViewById(R.id.iv_tuding);
        btn_suoxiao = (Button) findViewById(R.id.btn_suoxiao);
        btn_fangda = (Button) findViewById(R.id.btn_fangda);
        view = mInflater.inflate(R.layout.fence_popview, null);
        et_wlname = (EditText) view.findViewById(R.id.et_wlname);
        tv_banjing = (TextView) view.findViewById(R.id.tv_banjing);
        sb_radius = (SeekBar) view.findViewById(R.id.sb_radius);
        // The change listener is attached further down, so this starting position draws no circle
        // and runs no listener code.
        sb_radius.setProgress(radius / 50);
        btn_jwlbj = (Button) view.findViewById(R.id.btn_jwlbj);
        btn_cwlbj = (Button) view.findViewById(R.id.btn_cwlbj);
        btn_jcwlbj = (Button) view.findViewById(R.id.btn_jcwlbj);
        ll_jwlbj = (LinearLayout) view.findViewById(R.id.ll_jwlbj);
        ll_cwlbj = (LinearLayout) view.findViewById(R.id.ll_cwlbj);
        ll_jcwlbj = (LinearLayout) view.findViewById(R.id.ll_jcwlbj);
        btn_ok = (Button) view.findViewById(R.id.btn_ok);
        btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        ll_popview = (LinearLayout) view.findViewById(R.id.ll_popview);

        // The popup is 40 pixels narrower than the screen. It is focusable so its name field can
        // take keyboard input.
        popupWindow = new PopupWindow(view, getResources()
                .getDisplayMetrics().widthPixels - 40,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        iv_tuding.setOnClickListener(this);
        ll_popview.setOnClickListener(this);
        ll_jwlbj.setOnClickListener(this);
        ll_cwlbj.setOnClickListener(this);
        ll_jcwlbj.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_fangda.setOnClickListener(this);
        btn_suoxiao.setOnClickListener(this);
        sb_radius.setOnSeekBarChangeListener(onSeekBarChangeListener);

        // 弹出框取消
        popupWindow.getContentView().setOnTouchListener(
                new View.OnTouchListener() {
                    // Returns true, so every touch on the popup content is consumed here.
                    public boolean onTouch(View v, MotionEvent event) {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                            // Only the circle goes, as with the cancel button; the car marker stays.
                            if (mCircle != null) {
                                mCircle.remove();
                                mCircle = null;
                            }
                        }
                        return true;
                    }
                });
    }

    @Override
    public void handleData() {
        showCarCenter();
    }

    /**
     * Shows the vehicle from mObject and centers the map on it. Unparseable coordinates show a
     * toast and leave the marker and camera unchanged.
     */
    private void showCarCenter() {
        if (mObjectId == null) {
            mToast.toastMsg(R.string.can_not_get_target_pos);
            return;
        }

        try {
            double clat = Double.parseDouble(mObject.mLat);
            double clon = Double.parseDouble(mObject.mLon);

            // The stored position is treated as raw GPS coordinates and converted to the map's
            // coordinate system before use.
            mCarPoint = mCoordinateConverter.coord(new LatLng(clat, clon))
                    .from(CoordinateConverter.CoordType.GPS).convert();

            // The marker is created only once; later calls only move it.
            if (mCarMarker == null) {
                mCarMarker = (Marker) mBaiduMap.addOverlay(new MarkerOptions()

                        .position(mCarPoint)
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.w_car_icon)).zIndex(5)
                        .anchor(0.5f, 0.5f));
            }
            mCarMarker.setPosition(mCarPoint);

            try {
                // The stored heading is turned into the marker's rotation; for example, a heading
                // of 90 gives a rotation of 270. A bad heading only skips the rotation, and the
                // map still centers on the car.
                mCarMarker.setRotate(360 - Float.parseFloat(mObject.mDirect));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                    .newLatLng(mCarPoint));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            mToast.toastMsg(R.string.wrong_coordinate);
        }
    }

    // 实列化范围
    public void drawCircle(LatLng p, int howlong) {
        if (mCircle == null) {
            mCircle = (Circle) mBaiduMap
                    .addOverlay(new CircleOptions().fillColor(0xAAAFD5DE)
                            .center(p).stroke(new Stroke(1, 0xAAAFD5DE))
                            .radius(radius));

        } else {
            mCircle.setCenter(p);
            mCircle.setRadius(radius);
        }
    }

    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // Steps 0 and 1 both give 50 metres and step n otherwise gives n × 50. For example,
            // step 3 gives 150 and step 1 gives 50. The label set here is the value btn_ok sends.
            if (i != 0 && i != 1) {
                radius = i * 50;
            } else {
                radius = 50;
            }
            tv_banjing.setText(radius + "");
            drawCircle(cpoint, radius);
        }
    };

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_tuding:// 图钉
                // The map's current center becomes the fence center.
                cpoint = mBaiduMap.getMapStatus().target;
                drawCircle(cpoint, sb_radius.getProgress() * 50);
                // The default name is a fixed prefix followed by a 12-digit timestamp to the
                // second.
                et_wlname.setText("围栏-"
                        + new SimpleDateFormat("yyMMddHHmmss")
                                .format(new Date()));
                popupWindow.showAtLocation(iv_tuding, Gravity.CENTER, 0, 0);
                break;
            case R.id.btn_suoxiao:// 缩小
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomOut());
                break;
            case R.id.btn_fangda:// 放大
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomIn());
                break;
            // The action bar's left button closes the screen without creating a fence.
            case R.id.iv_ab_left_btn:
                finish();
                break;
            case R.id.btn_cancel:
                // Cancel hides the popup and drops the preview circle. A later pin tap then adds a
                // fresh circle.
                popupWindow.dismiss();
                if (mCircle != null) {
                    mCircle.remove();
                    mCircle = null;
                }
                break;

            case R.id.ll_jwlbj:
                // The selected option is highlighted and the other two are reset to white. The
                // type value is sent with the binding request.
                type = 0;
                btn_jwlbj.setBackgroundColor(Color.rgb(0, 186, 255));
                btn_cwlbj.setBackgroundColor(Color.rgb(255, 255, 255));
                btn_jcwlbj.setBackgroundColor(Color.rgb(255, 255, 255));
                break;

            case R.id.ll_cwlbj:
                type = 1;
                btn_jwlbj.setBackgroundColor(Color.rgb(255, 255, 255));
                btn_cwlbj.setBackgroundColor(Color.rgb(0, 186, 255));
                btn_jcwlbj.setBackgroundColor(Color.rgb(255, 255, 255));
                break;

            case R.id.ll_jcwlbj:
                type = 2;
                btn_jwlbj.setBackgroundColor(Color.rgb(255, 255, 255));
                btn_cwlbj.setBackgroundColor(Color.rgb(255, 255, 255));
                btn_jcwlbj.setBackgroundColor(Color.rgb(0, 186, 255));
                break;
            case R.id.btn_ok:

                // The radius comes from the label text, which onProgressChanged writes. The center
                // is not taken from these arguments; the thread reads cpoint itself.
                AddFence addFence = new AddFence(mUserType, mObjectId,
                        et_wlname.getText().toString(), lon, lat,
                        Integer.parseInt(tv_banjing.getText().toString()));
                // Both network calls run on this thread so the UI thread is not blocked.
                addFence.start();
                break;

            default:
                break;
        }
    }

    private ProgressDialog progressDialog;

    /**
     * Created as a field while the activity is built, so it runs on the main thread. Message 0
     * opens the progress dialog; message 1 closes it and the popup and shows the result.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The dialog is indeterminate and cancelable with back, but touches outside it
                    // do not close it.
                    progressDialog = ProgressDialog.show(mContext, "",
                            getString(R.string.creating), true, true);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    break;
                case 1:
                    if (progressDialog != null)
                        progressDialog.dismiss();

                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }

                    Bundle bundle = msg.getData();
                    // A result of "0" is a failure: the reason is shown and the popup closes, but
                    // the screen stays open for another try. Any other result is taken as success:
                    // the caller gets RESULT_OK and the screen closes.
                    if (bundle.getString("Result").equals("0")) {
                        Toast.makeText(mContext, bundle.getString("Reason"),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, bundle.getString("Reason"),
                                Toast.LENGTH_SHORT).show();
                        Intent intent = getIntent();
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * Makes the two-step request. Only the type, name and radius are kept from the constructor.
     * The center, vehicle id and alarm type are read from the activity when the thread runs.
     */
    private class AddFence extends Thread {
        String logintype;
        String name;
        int radius;

        public AddFence(String logintype, String objectid, String name,
                double lon, double lat, int radius) {
            this.logintype = logintype;
            this.name = name;
            this.radius = radius;
        }

        @Override
        public void run() {
            // The progress dialog is requested before the blocking calls start.
            handler.sendEmptyMessage(0);
            Bundle bundle = ObjectList.createFence(mUserAndPwd, logintype,
                    name, cpoint.longitude, cpoint.latitude, radius);

            // "1" means the fence was created. The returned areaid is then bound to the vehicle
            // with the chosen alarm type, and the binding's bundle decides what the handler shows.
            if (bundle.getString("Result").equals("1")) {
                Bundle bundle1 = ObjectList.binding(mUserAndPwd, logintype,
                        mObjectId, bundle.getString("areaid"), type + "");
                Message msg = new Message();
                msg.what = 1;
                msg.setData(bundle1);
                handler.sendMessage(msg);
            } else {
                // When creation fails, its own bundle is forwarded so the handler shows the
                // creation error.
                Message msg = new Message();
                msg.what = 1;
                msg.setData(bundle);
                handler.sendMessage(msg);
            }

        }
    }

}
