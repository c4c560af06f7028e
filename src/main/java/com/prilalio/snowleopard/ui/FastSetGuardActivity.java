/*
 * Lets the user set a circular guard fence around one vehicle on a map and send it to the server
 * as an "MG" order. The vehicle record comes from the saved state or the launching intent.
 * handleData places the car marker and a default 200 m circle at the vehicle's GPS position,
 * converted to map coordinates. The vertical seek bar resizes that circle in 50 m steps, the radio
 * group picks the lmd code, and the two check boxes pick notification flags, opening
 * PhoneNumManageActivity while no number is set. Pressing btn_yjsf packs these into one
 * comma-separated value sent by a SetThread, which reports back through mHandler for the progress
 * dialog and result toasts.
 */
package com.prilalio.snowleopard.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.prilalio.snowleopard.ui.widget.VerticalSeekBar;
import com.prilalio.snowleopard.utils.CarMarkerUtils;

public class FastSetGuardActivity extends MapBaseActivity {
    private RadioGroup group;
    private Button btn_yjsf;
    private VerticalSeekBar sb_seekbar;
    private TextView tv_sffw;
    private TextView tv_dxtz;
    private TextView tv_dhtz;
    private CheckBox cb_dxtz;
    private CheckBox cb_dhtz;
    private TextView tv_user;

    /**
     * Set to "1" in initData and passed unchanged as the last argument of every setOrder call.
     */
    private String mUserType;
    /**
     * Sent as the second field of the order value; the radio group listener sets it to 5, 4, 3 or
     * 0.
     */
    private String lmd = "3";

    /**
     * Created by the first drawCircleOverlay call and afterwards only moved and resized, so
     * seek-bar moves reuse one overlay instead of adding new ones.
     */
    private Circle mCircle;
    /**
     * Car position in map coordinates; stays null when mObject is missing or its latitude or
     * longitude does not parse, and then no circle is drawn.
     */
    private LatLng carPos;
    private ObjectData mObject;

    private SetThread setThread;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_set_guard);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mUserType = "1";
        // A restored state wins over the intent, so the same vehicle is shown after the activity
        // is recreated; onSaveInstanceState writes it under the same key.
        if (savedInstanceState != null) {
            mObject = (ObjectData) savedInstanceState
                    .getSerializable("objectData");
        } else {
            mObject = (ObjectData) getIntent().getSerializableExtra(
                    "objectData");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 保存当前终端对象
        outState.putSerializable("objectData", mObject);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initViews() {
        super.setupActionBar(getText(R.string.title_setup_fence).toString(), 1,
                R.drawable.ic_actionbar_back, -1,
                R.drawable.ic_carcondtion_actionbar_bg, -1);
        initBaiduMapSettings((MapView) findViewById(R.id.sfMapView));

        sb_seekbar = (VerticalSeekBar) findViewById(R.id.sb_seekbar);
        tv_sffw = (TextView) findViewById(R.id.tv_sffw);
        tv_user = (TextView) findViewById(R.id.tv_user);
        tv_dxtz = (TextView) findViewById(R.id.tv_dxtz);
        tv_dhtz = (TextView) findViewById(R.id.tv_dhtz);
        cb_dxtz = (CheckBox) findViewById(R.id.cb_dxtz);
        cb_dhtz = (CheckBox) findViewById(R.id.cb_dhtz);
        group = (RadioGroup) findViewById(R.id.rg_group);
        btn_yjsf = (Button) findViewById(R.id.btn_yjsf);

        sb_seekbar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        // Each step is 50 m on top of a 50 m base, so step 0 gives 50 m and step 3
                        // gives 200 m; btn_yjsf builds the sent radius with the same formula.
                        tv_sffw.setText("设防范围：" + ((progress * 50) + 50) + "m");
                        // 通知mapview中圆圈变化
                        if (null != carPos) {
                            drawCircleOverlay(carPos, (progress * 50) + 50);
                        }
                    }
                });
        // Moving the bar to step 3 runs the listener above, so the label starts at 3*50+50 = 200
        // m; the circle is drawn only once carPos is known.
        sb_seekbar.setProgress(3);// 默认范围200m

        cb_dxtz.setOnClickListener(this);
        cb_dhtz.setOnClickListener(this);
        tv_dhtz.setOnClickListener(this);
        tv_dxtz.setOnClickListener(this);
        btn_yjsf.setOnClickListener(this);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int radioButtonId = group.getCheckedRadioButtonId();
                switch (radioButtonId) {
                    case R.id.rb_lmdg:
                        lmd = "5";
                        break;
                    case R.id.rb_lmdz:
                        lmd = "4";
                        break;
                    case R.id.rb_lmdd:
                        lmd = "3";
                        break;
                    // Choosing the close button sends "0" in the lmd field; an unknown id leaves
                    // the previous value.
                    case R.id.rb_close:
                        lmd = "0";
                        break;
                    default:
                        break;
                }

            }
        });
    }

    @Override
    public void handleData() {
        // 获取车辆当前位置
        setCarLocation();
        // 绘制默认圆圈
        if (null != carPos) {
            // 200 matches the seek bar's starting step 3 (3*50+50), so circle and label agree
            // until the bar is moved.
            drawCircleOverlay(carPos, 200);
        }

    }

    /**
     * Fills the notification labels and car name from mObject, then parses its stored coordinates
     * to place the marker and centre the map; carPos is set only when both coordinates parse.
     */
    private void setCarLocation() {
        if (null != mObject) {// mObject不为空，判断其经纬度值是否合法
            // Checking rb_lmdg fires the group listener, so each opening of the screen starts with
            // lmd = "5" rather than the field's initial "3".
            RadioButton checkRadio = (RadioButton) findViewById(R.id.rb_lmdg);
            checkRadio.setChecked(true);
            // A close value of "-1" marks SMS notification unsupported, and the disabled box can't
            // be toggled.
            if (mObject.close.equals("-1")) {// 不支持短信通知
                cb_dxtz.setEnabled(false);
            } else {
                // The SMS and call labels both show the same Num; an empty Num means no number has
                // been set yet.
                if (mObject.Num.equals("")) {
                    tv_dxtz.setText("未设置");
                } else {
                    tv_dxtz.setText("(" + mObject.Num + ")");
                }
                cb_dxtz.setEnabled(true);
            }
            if (mObject.dh.equals("-1")) {// 不支持电话通知
                cb_dhtz.setEnabled(false);
            } else {
                if (mObject.Num.equals("")) {
                    tv_dhtz.setText("未设置");
                } else {
                    tv_dhtz.setText("(" + mObject.Num + ")");
                }
                cb_dhtz.setEnabled(true);
            }
            tv_user.setText("当前车辆:" +mObject.mObjectName);

            // An unparsable latitude or longitude skips the marker and the camera move, shows the
            // can't-locate toast and leaves carPos null.
            try {
                double clat = Double.parseDouble(mObject.mLat);
                double clon = Double.parseDouble(mObject.mLon);
                // The stored values are GPS coordinates and are converted to the map's coordinate
                // system before any overlay uses them.
                carPos = new CoordinateConverter().
                        from(CoordinateConverter.CoordType.GPS).
                        coord(new LatLng(clat, clon)).
                        convert();
                Marker mCarMarker = (Marker) mBaiduMap.addOverlay(new MarkerOptions()
                        .position(carPos)
                        .icon(CarMarkerUtils.getCarMarkerIcon(mObject)));
                // A bad heading only leaves the marker unrotated; the position is still used.
                try {
                    // The heading is subtracted from 360 before rotating; for example, heading 90
                    // gives a rotation of 270.
                    mCarMarker.setRotate(360 - (Float.parseFloat(mObject.mDirect)));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(carPos));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Toast.makeText(mContext, getString(R.string.can_not_get_target_pos), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext, getString(R.string.can_not_get_target_pos), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds the circle overlay on the first call and afterwards only moves and resizes it; radius
     * is in metres, as set by the seek bar.
     */
    private void drawCircleOverlay(LatLng centerPos, int radius) {
        if (mCircle == null) {
            mCircle = (Circle) mBaiduMap.addOverlay(new CircleOptions().fillColor(0x80AFD5DE)
                    .center(centerPos).stroke(new Stroke(1, 0x80AFD5DE)).radius(radius));
        } else {
            mCircle.setCenter(centerPos);
            mCircle.setRadius(radius);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从手机号码设置返回，判断手机号码设置情况，刷新界面
        if (resultCode == RESULT_OK) {
            // requestCode is not checked; on any OK result both labels are rebuilt from the number
            // that PhoneNumManageActivity saved on the map's object, as this mObject is a copy.
            mObject.Num = LocServiceActivity.mObject.Num;
            if (mObject.Num.equals("")) {
                tv_dxtz.setText("未设置");
                tv_dhtz.setText("未设置");
            } else {
                tv_dxtz.setText("(" + mObject.Num + ")");
                tv_dhtz.setText("(" + mObject.Num + ")");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ab_left_btn:
                finish();
                break;
            // Tapping a label opens number setup directly unless that channel is marked "-1"; the
            // chosen number comes back through onActivityResult.
            case R.id.tv_dxtz:
                if (!mObject.close.equals("-1")) {
                    Intent intent = new Intent(mContext,
                            PhoneNumManageActivity.class);
                    intent.putExtra("mObjectInfo", mObject);
                    intent.putExtra("yjsf", true);
                    startActivityForResult(intent, 1);
                }
                break;

            case R.id.cb_dxtz:
                if (!mObject.close.equals("-1")) {
                    // With no number set, the click is undone by flipping the box back before
                    // number setup opens; once a number exists, the toggle stands.
                    if (mObject.Num.equals("")) {
                        cb_dxtz.setChecked(!cb_dxtz
                                .isChecked());
                        Toast.makeText(mContext, "请先设置短信通知号码",
                                Toast.LENGTH_SHORT).show();
                        // 跳转手机号码设置并刷新界面
                        Intent intent = new Intent(mContext,
                                PhoneNumManageActivity.class);
                        intent.putExtra("mObjectInfo", mObject);
                        intent.putExtra("yjsf", true);
                        startActivityForResult(intent, 1);
                    }
                } else {
                    Toast.makeText(mContext, "设备不支持短信通知", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.tv_dhtz:
                if (!mObject.dh.equals("-1")) {
                    Intent intent = new Intent(mContext,
                            PhoneNumManageActivity.class);
                    intent.putExtra("mObjectInfo", mObject);
                    intent.putExtra("yjsf", true);
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.cb_dhtz:
                if (!mObject.dh.equals("-1")) {
                    if (mObject.Num.equals("")) {
                        cb_dhtz.setChecked(!cb_dhtz
                                .isChecked());
                        // 刷新界面，提示设置通知手机
                        Toast.makeText(mContext, "请先设置电话通知号码",
                                Toast.LENGTH_SHORT).show();
                        // 跳转手机号码设置并刷新界面
                        Intent intent = new Intent(mContext,
                                PhoneNumManageActivity.class);
                        intent.putExtra("mObjectInfo", mObject);
                        intent.putExtra("yjsf", true);
                        startActivityForResult(intent, 1);
                    }
                } else {
                    Toast.makeText(mContext, "设备不支持电话通知", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.btn_yjsf:
                String zdsf = "1";
                // Step 0 (50 m) is rejected before any request is sent.
                if (sb_seekbar.getProgress() == 0) {
                    Toast.makeText(mContext, "设防距离不能为0", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The value is zdsf,lmd,SMS flag,call flag,1*radius*lon*lat; for example, step 3,
                // lmd 5, both boxes unchecked and a position of 30.1/120.2 give
                // "1,5,1,0,1*200*120.2*30.1". Lon and lat are the raw stored strings, not the
                // converted carPos.
                setThread = new SetThread(mObject.mObjectID,
                        "MG", zdsf + "," + lmd + ","
                        + (cb_dxtz.isChecked() ? "0" : "1") + "," + (cb_dhtz.isChecked() ? "1" : "0") + "," + "1*" + ((sb_seekbar.getProgress() * 50) + 50) + "*" + mObject.mLon + "*" + mObject.mLat);
                setThread.start();
                break;
            default:
                break;
        }
    }

    /**
     * Runs one setOrder request off the UI thread, sending message 3 first to show the progress
     * dialog and then a result message carrying the response bundle.
     */
    private class SetThread extends Thread {
        String objectid = "";
        String pname = "";
        String pvalue = "";

        public SetThread(String objectid, String pname, String pvalue) {
            this.objectid = objectid;
            this.pname = pname;
            this.pvalue = pvalue;
        }

        @Override
        public void run() {
            mHandler.sendEmptyMessage(3);
            Message msg = new Message();
            Bundle b = ObjectList.setOrder(mCurUser.getUserAndPwd(), objectid,
                    pname, pvalue, mUserType);
            // The message code depends only on the sent value, not on the response: MG with first
            // field "1" gives 4, another first field gives 7, and a value without a comma gives
            // 11. This screen always sends "1", so it gets 4.
            if (pname.equals("MG")) {
                String[] value = pvalue.split(",");
                if (value.length > 1) {
                    if (value[0].equals("1")) {
                        msg.what = 4;
                    } else {
                        msg.what = 7;
                    }
                } else {
                    msg.what = 11;
                }
            } else {
                msg.what = 11;
            }
            msg.setData(b);
            mHandler.sendMessage(msg);
        }
    }

    // handler
    private Handler mHandler = new Handler(new Handler.Callback() {
        // Shared between messages: created on 3 and dismissed on 0, 4, 7 or 11, though only 0 also
        // clears the reference.
        ProgressDialog progressDialog;

        @Override
        public boolean handleMessage(Message msg) {
            Bundle b = msg.getData();
            switch (msg.what) {
                case 0:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    break;
                case 3:
                    progressDialog = ProgressDialog.show(
                            FastSetGuardActivity.this.mContext, "", "正在设置...",
                            false, true);
                    progressDialog.setCanceledOnTouchOutside(true);
                    break;
                case 4:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Result "0" keeps the screen open with the server's Reason so the user can
                    // try again; any other result returns RESULT_OK to the caller, closes the
                    // screen and still shows Reason.
                    if (b.getString("Result").equals("0")) {
                        Toast.makeText(FastSetGuardActivity.this.mContext,
                                b.getString("Reason"), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        setResult(RESULT_OK);
                        finish();
                        Toast.makeText(FastSetGuardActivity.this.mContext,
                                b.getString("Reason"), Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                case 7:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (b.getString("Result").equals("0")) {
                        Toast.makeText(FastSetGuardActivity.this.mContext,
                                b.getString("Reason"), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // Before closing, this path also takes the fence circle off the map.
                        if (mCircle != null)
                            mCircle.remove();
                        Toast.makeText(FastSetGuardActivity.this.mContext,
                                b.getString("Reason"), Toast.LENGTH_SHORT)
                                .show();
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;
                // Shows the server's Reason without closing the screen.
                case 11:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    b = msg.getData();
                    Toast.makeText(FastSetGuardActivity.this.mContext,
                            b.getString("Reason"), Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
            return true;
        }
    });
}
