/*
 * Replays a tracked object's past route on a Baidu map. A settings dialog collects an end date and
 * time, a span and a speed choice, and getTrackData turns them into start and end times for a
 * worker thread that fetches the points. The worker posts numbered messages to PlayBackHandler on
 * the main thread, which shows a loading dialog, fills the summary texts, draws start, end and
 * event markers with a polyline, and then moves the car marker one point per tick. Ticks come
 * every sleeptime milliseconds, first from the fetching thread and, when a finished run is
 * restarted, from ChongxinPlayBackThread. The seek bar and mPlayCount stay in step, and on the
 * last point both threads are flagged to stop and that position's address is looked up in an
 * AsyncTask.
 */
package com.prilalio.snowleopard.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.ObjectList;
import com.prilalio.snowleopard.api.PlayBack;
import com.prilalio.snowleopard.api.UpdatePos;
import com.prilalio.snowleopard.bean.EventPoint;
import com.prilalio.snowleopard.bean.ObjectData;
import com.prilalio.snowleopard.bean.PlayBackData;
import com.prilalio.snowleopard.ui.widget.CarPlayBackMarker;
import com.prilalio.snowleopard.ui.widget.SimpleDialog;
import com.prilalio.snowleopard.ui.widget.SimpleDialogBuilder;
import com.prilalio.snowleopard.utils.DimenUtils;
import com.prilalio.snowleopard.utils.Utils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 轨迹回放Activity
 */
public class TrackPlayBackActivity extends MapBaseActivity {

    private DatePicker mDatePicker;
    private TimePicker mTimePicker;
    private SeekBar seekbar;
    private Button btn_startorstop, btn_sudu;
    private TextView tv_startinfo, tv_endtime, tv_gjlc, tv_pjsd;
    public TextView tv_status, tv_adress, tv_huifangjindu, tv_gpsflag;
    public CheckBox cb_isOpenAdress;
    private View mDatePickerView;
    private View mTimePickerView;
    private SimpleDialog mTrackPickerDialog;
    private SimpleDialog mDateTimePickerDialog;
    private TextView mInputSDate;
    private TextView mInputSTime;
    private Spinner mSelectTime;
    private Spinner mSelectSpeed;
    public PlayBack mPlayBackPos;
    public ObjectData mObject;
    public boolean is_HuiFang;
    public static double mLat;
    public static double mLon;
    /**
     * Progress text written by each step as current/total, so the 3rd of 10 points gives "3/10".
     */
    public static String huifang_jindu;
    public static UpdatePos mUpdatePos = new UpdatePos();
    private SimpleDateFormat mFormatter;
    private CoordinateConverter mCoordinateConverter;

    private CarPlayBackMarker mCarMark;
    private PlayBackThread mPlayBackThread;

    /**
     * Delay in milliseconds between playback ticks. The speed button switches it between 1000 and
     * 500, and both tick threads read it before each sleep, so a change applies from the next
     * tick.
     */
    private int sleeptime = 1000;
    /**
     * Index into the loaded point list of the point the next step draws. The handler advances it,
     * the seek bar listener overwrites it, and the start button may reset it to 0.
     */
    private int mPlayCount;
    private boolean mIsFromDate = false;
    /**
     * Both hold -1 until the first query, when getTrackData overwrites them from the two spinners.
     */
    private int mSpeed = -1;
    private int mTime = -1;
    /**
     * True while a playback run is in progress: set when a fetch or replay starts and cleared when
     * the last point is drawn. The start/stop button uses it to choose between pausing and
     * restarting.
     */
    private boolean mStartPlayBack;
    /**
     * Created during field initialisation on the main thread, so messages posted to it from the
     * worker threads are handled on that thread, where the map and views can be touched.
     */
    private PlayBackHandler mPlayHandler = new PlayBackHandler();
    /**
     * Number of loaded points, or 0 when none are loaded; while it is 0 the seek bar listener
     * ignores progress changes.
     */
    private int countSeekMax = 0;
    private ChongxinPlayBackThread chongxinPlayBackThread;
    /**
     * Used once per successful fetch to zoom the map; like mPlayHandler it is bound to the main
     * thread's looper.
     */
    private Handler mZoomMapHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // zoomBy takes a relative amount, so this raises the current zoom level by 16 rather
            // than setting it to 16.
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomBy(16));
            return true;
        }
    });

    /**
     * Mileage of the point at index 1, recorded while stepping and copied onto the car marker on
     * each step.
     */
    private double startMeliage;
    /**
     * Message code for one playback tick. Both tick threads send it, and the handler turns it into
     * a step by way of the seek bar.
     */
    private static final int XCGJ = 5;//显示行车轨迹
    private LinearLayout ll__buttom_menu, rl_control_bottom;

    /**
     * Holds the address lookup task while it runs. It is reset to null when the task finishes, and
     * the last-point step only launches a lookup while it is null.
     */
    private AsyncTaskShowInMapUpdateLocationMiaoShu asyncTaskShowInMapUpdateLocationMiaoShu;
    /**
     * Address text written by the lookup's background step and read in its completion step; an
     * empty value makes the completion show raw coordinates instead.
     */
    private String newPos = "";

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_track_playback);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // One converter is shared by every GPS-to-map conversion in this class; each use sets its
        // source type and coordinate before calling convert.
        mCoordinateConverter = new CoordinateConverter();
        mObject = new ObjectData();
        // The object to replay comes from LocServiceActivity's static field. Its mObjectID selects
        // the track to fetch, and its name heads each marker info string.
        mObject = LocServiceActivity.mObject;

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initViews() {

        super.setupActionBar(getText(R.string.title_track_playback).toString(),
                1, R.drawable.ic_actionbar_back,
                -1, R.drawable.ic_carcondtion_actionbar_bg,
                -1);
        MapView mapView = (MapView) findViewById(R.id.dingweiMapView);
        initBaiduMapSettings(mapView);
        tv_adress = (TextView) findViewById(R.id.tv_adress);

        tv_status = (TextView) findViewById(R.id.tv_status);

        cb_isOpenAdress = (CheckBox) findViewById(R.id.cb_isOpenAdress);
        tv_startinfo = (TextView) findViewById(R.id.tv_startinfo);
        tv_endtime = (TextView) findViewById(R.id.tv_endtime);
        tv_gjlc = (TextView) findViewById(R.id.tv_gjlc);
        tv_pjsd = (TextView) findViewById(R.id.tv_pjsd);

        btn_startorstop = (Button) findViewById(R.id.btn_startorstop);
        seekbar = (SeekBar) findViewById(R.id.seekbar);
        btn_sudu = (Button) findViewById(R.id.btn_speed_factor);

        ll__buttom_menu = (LinearLayout) findViewById(R.id.ll__buttom_menu);

        rl_control_bottom = (LinearLayout) findViewById(R.id.rl_control_bottom);

        // The bottom menu stays hidden until the route overview is drawn, which makes it visible;
        // the playback controls are shown from the start.
        ll__buttom_menu.setVisibility(View.GONE);

        rl_control_bottom.setVisibility(View.VISIBLE);

        // 日期选择
        mDatePickerView = mInflater.inflate(R.layout.layout_dialog_date_picker, null);
        mDatePicker = (DatePicker) mDatePickerView.findViewById(R.id.datePicker);
        // The date picker starts on today's date, and the time picker below starts on the current
        // hour and minute in 24-hour form.
        mDatePicker.init(Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH), null);

        // 时间选择
        mTimePickerView = mInflater.inflate(R.layout.layout_dialog_time_picker, null);
        mTimePicker = (TimePicker) mTimePickerView.findViewById(R.id.timerPicker);
        mTimePicker.setCurrentHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(Calendar.getInstance().get(Calendar.MINUTE));
        mTimePicker.setIs24HourView(true);

        // 日期选择框
        mDateTimePickerDialog = new SimpleDialogBuilder(mContext).setContentView(mDatePickerView)
                .setTitle(R.string.prompt)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @SuppressLint("SimpleDateFormat")
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // One dialog serves both pickers. The date click sets this flag, the time
                        // click clears it, and it is reset after a date is confirmed.
                        if (mIsFromDate) {
                            // The calendar keeps the current time of day, but only its date part
                            // is formatted into the field.
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(mDatePicker.getYear(), mDatePicker.getMonth(),
                                    mDatePicker.getDayOfMonth());
                            mInputSDate.setText(new SimpleDateFormat("yyyy-MM-dd")
                                    .format(calendar.getTime()));
                            mIsFromDate = false;
                        } else {
                            // Hours and minutes below 10 get a leading zero and seconds are always
                            // 00, so 9:05 becomes "09:05:00". This matches the HH:mm:ss part of
                            // the parse pattern in getTrackData.
                            mInputSTime.setText(new StringBuilder()
                                    .append(mTimePicker.getCurrentHour() < 10 ? "0"
                                            + mTimePicker.getCurrentHour() : mTimePicker
                                            .getCurrentHour())
                                    .append(":")
                                    .append(mTimePicker.getCurrentMinute() < 10 ? "0"
                                            + mTimePicker.getCurrentMinute() : mTimePicker
                                            .getCurrentMinute()).append(":00").toString());

                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        // The load-rule view holds the end date and time fields and the span and speed spinners
        // that getTrackData reads.
        View trackPicker = mInflater.inflate(R.layout.layout_track_load_rule, null);

        // 结束日期选择
        mInputSDate = (TextView) trackPicker.findViewById(R.id.InputSDate);
        mInputSDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields reuse one dialog by swapping its title and content view; the flag
                // tells the confirm handler which picker to read.
                mIsFromDate = true;
                mDateTimePickerDialog.setTitle(R.string.end_date);
                mDateTimePickerDialog.setContentView(mDatePickerView);
                mDateTimePickerDialog.show();
            }
        });
        // 结束时间选择
        mInputSTime = (TextView) trackPicker.findViewById(R.id.InputSTime);
        mInputSTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsFromDate = false;
                mDateTimePickerDialog.setTitle(R.string.end_time);
                mDateTimePickerDialog.setContentView(mTimePickerView);
                mDateTimePickerDialog.show();
            }
        });

        // Spinner positions, not their labels, drive the query: getTrackData maps the span
        // position to hours and the speed position to a speed value.
        mSelectTime = (Spinner) trackPicker.findViewById(R.id.SelectTime);
        mSelectSpeed = (Spinner) trackPicker.findViewById(R.id.SelectSpeed);

        // 请求轨迹数据窗口
        mTrackPickerDialog = new SimpleDialogBuilder(mContext)
                .setTitle(R.string.dialog_title_load_track_settings)
                .setContentView(trackPicker)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Confirming starts a new fetch; cancelling leaves any current playback as
                        // it is.
                        getTrackData();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        // Defaults: the end is the current moment, span position 3 (4 hours back, per
        // getTrackData) and speed position 1 (value 5).
        Date date = new Date();
        mInputSDate.setText(new SimpleDateFormat("yyyy-MM-dd").format(date));
        mInputSTime.setText(new SimpleDateFormat("HH:mm:ss").format(date));
        mSelectTime.setSelection(3);
        mSelectSpeed.setSelection(1);

        // The settings dialog opens with the screen, so no fetch runs until the user confirms it.
        mTrackPickerDialog.show();

    }

    @Override
    public void handleData() {
    }

    /**
     *
     * 获取轨迹数据参数设置
     */
    @SuppressLint("SimpleDateFormat")
    protected void getTrackData() {
        // Date and time are joined with an underscore. This pattern therefore parses the combined
        // field text and formats the start time sent with it.
        mFormatter = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
        // Clearing the map removes the previous route and markers. Dropping mCarMark makes the
        // next step build a fresh marker on the cleared map.
        mBaiduMap.clear();// 清除地图信息
        mCarMark = null;
        btn_startorstop.setBackgroundResource(R.drawable.btn_pause_xml_bg);// 开关设置成暂停状态

        Date date = null;
        String tt = new StringBuilder(mInputSDate.getText().toString()).append("_")
                .append(mInputSTime.getText().toString()).toString();
        try {
            // Field text that does not fit the pattern stops here with a toast, before any running
            // thread is touched.
            date = mFormatter.parse(tt);
        } catch (ParseException e) {
            e.printStackTrace();
            Toast.makeText(mContext, getString(R.string.end_time_wrong), Toast.LENGTH_SHORT).show();
            return;
        }
        // Span positions 0 to 3 give 1 to 4 hours, position 4 gives 6 and position 5 gives 12. An
        // end of 10:00:00 at position 3 yields a start of 06:00:00 on the same day.
        mTime = mSelectTime.getSelectedItemPosition() + 1;
        String startTime1 = "";
        if (mTime == 5) {
            startTime1 = mFormatter.format(new Date(date.getTime() - (6 * 60 * 60 * 1000)));
        } else if (mTime == 6) {
            startTime1 = mFormatter.format(new Date(date.getTime() - (12 * 60 * 60 * 1000)));

        } else {
            startTime1 = mFormatter.format(new Date(date.getTime() - (mTime * 60 * 60 * 1000)));// 减去一定的小时数
        }
        // Speed positions 0 to 4 map to -1, 5, 30, 60 and 80; any other position passes through
        // unchanged. The value is only handed to the fetch as its speed argument.
        mSpeed = mSelectSpeed.getSelectedItemPosition();

        switch (mSpeed) {
            case 0:
                mSpeed = -1;
                break;
            case 1:
                mSpeed = 5;
                break;
            case 2:
                mSpeed = 30;
                break;
            case 3:
                mSpeed = 60;
                break;
            case 4:
                mSpeed = 80;
                break;
        }

        if (startTime1.equals("")) {
            Toast.makeText(mContext, getString(R.string.end_time_empty), Toast.LENGTH_SHORT).show();
        } else {
            // Without a tracked object nothing is fetched, although any replay thread below is
            // still stopped.
            if (mObject != null) {
                if (mPlayBackThread != null) {
                    // Setting the stop flag and then resuming wakes an old thread paused in wait()
                    // so it can see the flag and end. An old thread still inside its fetch returns
                    // right after it.
                    mPlayBackThread.mStop = true;
                    mPlayBackThread.myresume();
                }
                // 开始获取历史数据
                mPlayBackThread = new PlayBackThread(mObject.mObjectID, startTime1, tt, mSpeed);
                mPlayBackThread.start();
                mStartPlayBack = true;
            }

            // 关闭重新执行的线程
            if (chongxinPlayBackThread != null) {
                chongxinPlayBackThread.cmStop = true;
                chongxinPlayBackThread.myresume();
            }
            isChongXin = false;
        }
    }

    /**
     * 更新汽车描述信息
     */
    private void updateCarMark(String direct) {

        // Builds the marker info strings from the live tracked object and creates the marker only
        // if none exists; an existing marker is left unchanged. The branches differ only in the
        // status string and one separator. With no alarm text, status is the status description
        // with its first comma removed. Otherwise it is the alarm text followed by the status.
        if (mObject.mAlarmDesc.equals("")) {

            String timesInfo = "";
            if (!mObject.mGPSTime.equals("")) {
                // The first five characters of the GPS time are dropped before the flag and a
                // comma are appended.
                if (mObject.mGPSTime.length() > 5) {
                    timesInfo += mObject.mGPSTime.substring(5, mObject.mGPSTime.length())
                            + mObject.mGPSFlag + ",";
                }
            }
            if (!mObject.mRcvTime.equals("")) {
                String[] rectime = mObject.mGPSTime.split(" ");
                if (rectime.length > 1) {
                    timesInfo += rectime[1] + "[接收]";
                }
            }
            // Fields are positional: name, status, time with flag, time summary, speed, longitude,
            // latitude, mileage, flag, direction.
            String[] InfoString = {mObject.mObjectName,
                    new StringBuilder(String.valueOf(mObject.mStatusDes.replaceFirst(",", "")))
                            .append(" ").toString(),
                    new StringBuilder(String.valueOf(mObject.mGPSTime)).append(", ")
                            .append(mObject.mGPSFlag).toString(), timesInfo, // 时间信息
                    new StringBuilder(String.valueOf(mObject.mSpeed)).append(" km/h").toString(),
                    mObject.mLon, mObject.mLat, mObject.mMileage, mObject.mGPSFlag, mObject.mDirect};

            if (mCarMark == null) {
                mCarMark = new CarPlayBackMarker(mBaiduMap, mContext, InfoString);
            }
        } else {
            String timesInfo = "";
            if (!mObject.mGPSTime.equals("")) {
                if (mObject.mGPSTime.length() > 5) {
                    timesInfo += mObject.mGPSTime.substring(5, mObject.mGPSTime.length())
                            + mObject.mGPSFlag + ",";
                }
            }
            if (!mObject.mRcvTime.equals("")) {
                String[] rectime = mObject.mGPSTime.split(" ");
                if (rectime.length > 1) {
                    timesInfo += rectime[1] + "[接收]";
                }
            }
            String[] InfoString = {
                    mObject.mObjectName,
                    new StringBuilder(String.valueOf(mObject.mAlarmDesc)).append(" ")
                            .append(mObject.mStatusDes).toString(),
                    new StringBuilder(String.valueOf(mObject.mGPSTime)).append(",")
                            .append(mObject.mGPSFlag).toString(), timesInfo, // 时间信息
                    new StringBuilder(String.valueOf(mObject.mSpeed)).append(" km/h").toString(),
                    mObject.mLon, mObject.mLat, mObject.mMileage, mObject.mGPSFlag, mObject.mDirect};
            if (mCarMark == null) {
                mCarMark = new CarPlayBackMarker(mBaiduMap, mContext, InfoString);
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ab_left_btn:// 返回
                finish();
                break;
            case R.id.iv_rechoice_track_time:// 重新设置时间段
                mTrackPickerDialog.show();
                break;
            case R.id.iv_travel_record:// 行程记录
                mToast.toastMsg(R.string.func_not_supported_yet);
                break;

            case R.id.btn_map_zoomin:// 放大
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomIn());

                break;

            case R.id.btn_map_zoomout:// 缩小
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomOut());
                break;
            case R.id.btn_startorstop:
                // While a run is active, the button only pauses or resumes the thread currently
                // sending ticks: the fetching thread, or the replay thread when isChongXin is set.
                // A pause takes effect at that thread's next loop check.
                if (mStartPlayBack) {
                    if (!isChongXin) {
                        if (mPlayBackThread.suspendFlag) {
                            mPlayBackThread.myresume();
                            btn_startorstop.setBackgroundResource(R.drawable.btn_pause_xml_bg);
                        } else {
                            mPlayBackThread.mysuspend();
                            btn_startorstop.setBackgroundResource(R.drawable.btn_start_xml_bg);
                        }
                    } else {
                        if (chongxinPlayBackThread != null) {
                            if (chongxinPlayBackThread.csuspendFlag) {
                                chongxinPlayBackThread.myresume();
                                btn_startorstop.setBackgroundResource(R.drawable.btn_pause_xml_bg);
                            } else {
                                chongxinPlayBackThread.mysuspend();
                                btn_startorstop.setBackgroundResource(R.drawable.btn_start_xml_bg);
                            }
                        }
                    }
                } else {
                    // After a finished run, the button starts a replay of the list mPlayHandler
                    // already holds; no new fetch is made.
                    mStartPlayBack = true;
                    btn_startorstop.setBackgroundResource(R.drawable.btn_pause_xml_bg);
                    if (mPlayCount == countSeekMax - 1) {// 如果回放到最后一步，再次点击会到从头播放
                        mPlayCount = 0;
                    }

                    // Playback resumes from mPlayCount, so a seek bar position chosen after the
                    // end is kept unless it is the last point. Any older replay thread is stopped
                    // first so only one thread sends ticks.
                    isChongXin = true;
                    if (chongxinPlayBackThread != null) {
                        chongxinPlayBackThread.cmStop = true;
                        chongxinPlayBackThread.myresume();
                    }
                    chongxinPlayBackThread = new ChongxinPlayBackThread();
                    chongxinPlayBackThread.start();// 开始线程，重新执行轨迹回放
                }

                break;
            case R.id.btn_speed_factor:
                // Toggles between normal and double rate; the new delay applies from the ticking
                // thread's next sleep.
                if (sleeptime == 1000) {
                    btn_sudu.setBackgroundResource(R.drawable.two_speed_xml_bg);
                    sleeptime = 500;
                } else {
                    btn_sudu.setBackgroundResource(R.drawable.one_speed_xml_bg);
                    sleeptime = 1000;
                }

                break;

            default:
                break;
        }
    }

    /**
     * True while ChongxinPlayBackThread, not the fetching thread, is sending ticks; it decides
     * which thread the start/stop button pauses.
     */
    private boolean isChongXin = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stop flags plus a resume end both worker threads even if one is paused, so no further
        // ticks reach the handler; a running address lookup is cancelled too.
        if (chongxinPlayBackThread != null) {
            chongxinPlayBackThread.cmStop = true;
            chongxinPlayBackThread.myresume();
            chongxinPlayBackThread = null;
            isChongXin = false;
        }
        if (asyncTaskShowInMapUpdateLocationMiaoShu != null) {
            if (asyncTaskShowInMapUpdateLocationMiaoShu.getStatus() == AsyncTask.Status.RUNNING) {
                asyncTaskShowInMapUpdateLocationMiaoShu.cancel(true); // 如果正在开始执行异步线程，将它取消掉。
            }
        }
        if (mPlayBackThread != null) {
            mPlayBackThread.mStop = true;
            mPlayBackThread.myresume();
            mPlayBackThread = null;
        }

    }

    /**
     * 异步线程，定位地址
     */
    public class AsyncTaskShowInMapUpdateLocationMiaoShu extends AsyncTask<String, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The address line is hidden while a lookup runs. It is shown again on completion only
            // if the car marker still exists.
            if (tv_adress != null) {
                tv_adress.setVisibility(View.GONE);
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            LatLng geoPoint = null;
            try {
                // params holds longitude then latitude, as passed by the last-point step, so they
                // are swapped into LatLng's latitude-first order. A value that cannot be parsed
                // leaves geoPoint null and skips the lookup.
                geoPoint = mCoordinateConverter
                        .from(CoordinateConverter.CoordType.GPS)
                        .coord(new LatLng(Double.parseDouble(params[1]), Double.parseDouble(params[0])))
                        .convert();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (geoPoint != null) {
                // The address lookup runs on this background thread, and its result reaches
                // onPostExecute through the shared newPos field.
                newPos = ObjectList.getAddrDescByCoordinate(geoPoint);
            }
            return null;
        }

        /**
         * Keeps up to six decimal places without trailing zeros, so 116.3974123 prints as
         * 116.397412 and 39.5 as 39.5.
         */
        DecimalFormat df = new DecimalFormat("#.######");
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (mCarMark != null) {
                if (tv_adress != null) {
                    tv_adress.setVisibility(View.VISIBLE);
                }
                // An empty address falls back to the tracked object's own longitude and latitude,
                // comma separated, rather than the replayed point's.
                if ("".equals(newPos)) {

                    try {
                        String mLon2 = df.format(Double.parseDouble(mObject.mLon)).toString();
                        String mLat2 = df.format(Double.parseDouble(mObject.mLat)).toString();
                        tv_adress.setText(new StringBuilder(String.valueOf(mLon2)).append(",").append(mLat2).toString());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (tv_adress != null)
                        tv_adress.setText(newPos);
                }
            }
            // Clearing the reference lets the next finished run start another lookup.
            if (asyncTaskShowInMapUpdateLocationMiaoShu != null) {
                asyncTaskShowInMapUpdateLocationMiaoShu = null;
            }
        }

    }

    /**
     * 轨迹回放线程，循环发送消息，切换汽车位置显示与更新状态
     *
     */
    private class ChongxinPlayBackThread extends Thread {
        /**
         * Replays the already loaded points by sending one tick every sleeptime milliseconds until
         * cmStop is set; it never fetches data. Both flags are volatile so changes made on the UI
         * thread are seen by the loop.
         */
        public volatile boolean csuspendFlag = false;
        public volatile boolean cmStop;// 是否停止

        /**
         * Only raises the flag; the loop notices it at its next check and then waits on this
         * thread's monitor.
         */
        public synchronized void mysuspend() {
            csuspendFlag = true;
        }

        /**
         * Clears the flag and wakes the loop if it is in wait(). Stop requests call this after
         * setting cmStop so a paused thread can exit.
         */
        public synchronized void myresume() {
            csuspendFlag = false;
            notify();
        }

        @Override
        public void run() {
            while (!cmStop) {
                while (csuspendFlag) {
                    try {
                        synchronized (this) {
                            // The flag is checked again inside the synchronized block, so a resume
                            // that lands between the outer check and wait() is not missed.
                            if (csuspendFlag) {
                                wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Re-checking after the pause keeps a thread that was resumed only to be stopped
                // from sending one last tick.
                if (!cmStop) {
                    mPlayHandler.sendEmptyMessage(XCGJ);
                }

                try {
                    // The sleep follows every tick, so a stop can take up to one interval before
                    // the thread ends.
                    sleep(sleeptime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 历史轨迹线程，获取历史记录
     *
     */
    private class PlayBackThread extends Thread {
        /**
         * Query values copied from getTrackData; this class's mSpeed shadows the activity field of
         * the same name.
         */
        private String mObjectId;
        private String mStartTime;
        private String mEndTime;
        private int mSpeed;
        /**
         * Filled by the fetch and then handed to mPlayHandler, which steps through the same list
         * objects.
         */
        private ArrayList<PlayBackData> mPlayBackList;
        private ArrayList<EventPoint> geopointlist;
        /**
         * Pause and stop flags, used the same way as in ChongxinPlayBackThread.
         */
        public volatile boolean suspendFlag = false;
        public volatile boolean mStop;

        public PlayBackThread(String objectId, String startTime, String endTime, int speed) {
            mObjectId = objectId;
            mStartTime = startTime;
            mEndTime = endTime;
            mSpeed = speed;
        }

        public synchronized void mysuspend() {
            suspendFlag = true;
        }

        public synchronized void myresume() {
            suspendFlag = false;
            notify();
        }

        @Override
        public void run() {
            // Message 1 makes the handler open the loading dialog on the main thread before the
            // blocking fetch starts.
            mPlayHandler.sendEmptyMessage(1);
            mPlayBackList = new ArrayList<PlayBackData>();
            geopointlist = new ArrayList<EventPoint>();
            // Both lists go in empty and are read afterwards, so any points and event points come
            // from this call. The returned bundle carries the summary shown by message 2.
            Bundle bundle = PlayBack.getPlayBackListJson(mCurUser.getUserAndPwd(), mObjectId,
                    mStartTime, mEndTime, mSpeed, mPlayBackList, geopointlist);
            // A thread replaced by a newer query, or stopped by onDestroy while fetching, exits
            // here without posting its results.
            if (mStop) {
                return;
            }
            Message msg = new Message();
            // Message 2 closes the loading dialog and fills the start, end, mileage and speed
            // texts when the bundle's Result is "1".
            msg.what = 2;
            msg.setData(bundle);
            mPlayHandler.sendMessage(msg);// 发送获取历史轨迹消息

            if (mPlayBackList != null) {
                if (mPlayBackList.size() > 0) {
                    countSeekMax = mPlayBackList.size();// 回放的进度
                    // setPlayBackList is called directly rather than by message. It resets
                    // mPlayCount to 0, sizes the seek bar and attaches its listener.
                    mPlayHandler.setPlayBackList(mPlayBackList, geopointlist);
                    mZoomMapHandler.sendEmptyMessage(0);
                    try {
                        // Message 3 draws the whole route and its markers, and stepping starts
                        // after a 2-second pause.
                        mPlayHandler.sendEmptyMessage(3);
                        sleep(2000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    // From here this thread is the tick source, running the same loop as
                    // ChongxinPlayBackThread until the last-point step or a new query sets mStop.
                    while (!mStop) {
                        while (suspendFlag) {
                            try {
                                synchronized (this) {
                                    if (suspendFlag) {
                                        wait();
                                    }
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        if (!mStop) {
                            mPlayHandler.sendEmptyMessage(XCGJ);
                        }

                        try {
                            sleep(sleeptime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // An empty result zeroes the point count, which disables the seek bar
                    // listener, and message 4 reports that no track was found.
                    countSeekMax = 0;
                    mPlayHandler.sendEmptyMessage(4);
                }
            } else {
                // Message 6 resets the controls like message 4 but shows no toast.
                countSeekMax = 0;
                mPlayHandler.sendEmptyMessage(6);
            }
        }

    }

    /**
     *
     * 处理回放消息：加载进度、轨迹绘制、汽车位置更新
     */
    private class PlayBackHandler extends Handler {
        /**
         * Message codes: 0 draws one step, 1 opens the loading dialog, 2 shows the summary, 3
         * draws the whole route, 4 and 6 reset after no data, and XCGJ is a tick. The list fields
         * are set by setPlayBackList and hold the current run's data.
         */
        private ArrayList<PlayBackData> mPlayBackList;
        /**
         * A rolling window of the most recently stepped map points. It keeps at most 15 because
         * the oldest is dropped once the size reaches 16.
         */
        private ArrayList<LatLng> mGeoPointList;
        private int mListCount;
        private ArrayList<EventPoint> eventPointList;
        /**
         * Opened by message 1 and dismissed by message 2.
         */
        private ProgressDialog progressDialog;

        public void setPlayBackList(ArrayList<PlayBackData> playBackList,
                                    ArrayList<EventPoint> geopointlist) {
            mPlayBackList = playBackList;
            mGeoPointList = new ArrayList<LatLng>();
            // With 10 points the seek bar runs from 0 to 9, one position per point. A single point
            // still gets a maximum of 1, and a drag to 1 is ignored by the step because that index
            // is past the list.
            mListCount = mPlayBackList.size();
            eventPointList = geopointlist;
            mPlayCount = 0;
            countSeekMax = mListCount;// 回放的进度条最大值
            if (mListCount > 1) {
                seekbar.setMax(mListCount - 1);
            } else {
                seekbar.setMax(1);
            }
            // The listener is attached only once data exists, so earlier seek bar moves do
            // nothing.
            seekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);

        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:// 移动汽车以及更新汽车状态、轨迹
                    // Skips the step when the activity is finishing or the index is past the list.
                    if (!isFinishing() && mPlayCount < mListCount) {
                        huifang_jindu = String.valueOf(mPlayCount + 1) + "/"
                                + String.valueOf(mListCount);
                        Log.i("huifang", huifang_jindu);
                        PlayBackData playBackData = mPlayBackList.get(mPlayCount);
                        // Point coordinates are stored as text; a value that does not parse as a
                        // number throws here on the main thread.
                        LatLng latLng = mCoordinateConverter
                                .coord(new LatLng(Double.parseDouble(playBackData.Lat), Double
                                        .parseDouble(playBackData.Lon)))
                                .from(CoordinateConverter.CoordType.GPS).convert();

                        mGeoPointList.add(latLng);
                        if (mGeoPointList.size() >= 16) {
                            mGeoPointList.remove(0);
                        }
                        // updateCarMark creates the marker from the live object when none exists.
                        // The marker is therefore normally present below and receives this point's
                        // data through update.
                        updateCarMark(playBackData.Direct);

                        // The flag is overwritten on the stored list entry itself: any value
                        // containing "30" becomes "[GPS]", and anything else becomes the base
                        // station label.
                        if (playBackData.GPSFlag.contains("30")) {
                            playBackData.GPSFlag = "[GPS]";
                        } else {
                            playBackData.GPSFlag = Utils.getString(R.string.base_station);
                        }

                        // Same time summary as in updateCarMark, except that the receive part
                        // comes from RevTime's second space-separated token.
                        String timesInfo = "";
                        if (!playBackData.GPSTime.equals("")) {
                            if (playBackData.GPSTime.length() > 5) {
                                timesInfo += playBackData.GPSTime.substring(5,
                                        playBackData.GPSTime.length()) + playBackData.GPSFlag
                                        + ",";
                            }
                        }
                        if (!playBackData.RevTime.equals("")) {
                            String[] rectime = playBackData.RevTime.split(" ");
                            if (rectime.length > 1) {
                                timesInfo += rectime[1] + getString(R.string.recevie);
                            }
                        }

                        // Same positional layout as updateCarMark, with the progress text inserted
                        // at index 7 before the mileage.
                        String[] InfoString = {mObject.mObjectName, playBackData.Status,
                                new StringBuilder(String.valueOf(playBackData.GPSTime))
                                        .append(", ").append(playBackData.GPSFlag).toString(), timesInfo,
                                new StringBuilder(String.valueOf(playBackData.Speed))
                                        .append("km/h").toString(), playBackData.Lon,
                                playBackData.Lat, huifang_jindu, playBackData.Mileage,
                                playBackData.GPSFlag, playBackData.Direct};
                        if (mCarMark == null) {
                            mCarMark = new CarPlayBackMarker(mBaiduMap, mContext, InfoString);
                            // startMeliage is only read from the point at index 1. Other steps
                            // reuse the last recorded value, which starts at 0 before any such
                            // step.
                            if (mPlayCount == 1) {
                                startMeliage = Double.parseDouble(playBackData.Mileage);
                            }
                            mCarMark.startMeliage = startMeliage;
                        } else {
                            if (mPlayCount == 1) {
                                startMeliage = Double.parseDouble(playBackData.Mileage);
                            }
                            mCarMark.startMeliage = startMeliage;

                            // The second update argument is true only for the final point.
                            if (mPlayCount == (mListCount - 1)) {
                                mCarMark.update(InfoString,true);
                            } else {
                                mCarMark.update(InfoString,false);
                            }
                        }
                        // showInfo places the marker and its info at this step's converted
                        // position.
                        mCarMark.showInfo(latLng);
                        // Reaching the last point ends the run: the fetching thread and any replay
                        // thread are flagged to stop and the start icon returns. mPlayCount stays
                        // on the last index, so the button restarts from 0.
                        if (mPlayCount == (mListCount - 1)) {
                            btn_startorstop.setBackgroundResource(R.drawable.btn_start_xml_bg);// 停止重新执行回放线程
                            Toast.makeText(mContext, getString(R.string.playback_over), Toast.LENGTH_SHORT)
                                    .show();
                            if (mPlayBackThread != null) {
                                mPlayBackThread.mStop = true;
                            }
                            // Looks up the last point's address, passing longitude first as the
                            // task expects.
                            if (asyncTaskShowInMapUpdateLocationMiaoShu == null) {// 定位中心点
                                asyncTaskShowInMapUpdateLocationMiaoShu = new AsyncTaskShowInMapUpdateLocationMiaoShu();
                                asyncTaskShowInMapUpdateLocationMiaoShu.execute(playBackData.Lon,
                                        playBackData.Lat);
                            }
                            if (chongxinPlayBackThread != null) {
                                chongxinPlayBackThread.cmStop = true;
                            }
                            mStartPlayBack = false;
                            isChongXin = false;
                        } else {
                            // Otherwise the index advances. The next tick moves the seek bar to
                            // it, and the bar's listener sends message 0 to draw it.
                            ++mPlayCount;
                        }
                    }
                    break;
                case 1:// 开始刷新进度
                    // The dialog can be cancelled with back but not by a touch outside; cancelling
                    // it does not stop the fetch.
                    progressDialog = ProgressDialog.show(mContext, null,
                            Utils.getString(R.string.getting_trajectory_data), false, true);
                    progressDialog.setCanceledOnTouchOutside(false);
                    break;
                case 2:// 播放轨迹查询结果
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Bundle tjBundle = msg.getData();
                    if (tjBundle != null) {
                        // Only a Result of "1" updates the texts; any other result leaves the
                        // previous run's texts on screen. A missing Result key makes getString
                        // return null and this comparison throw.
                        if (tjBundle.getString("Result").equals("1")) {
                            String startime = "--", endtime = "--";
                            // Times longer than 8 characters lose their first five and last three
                            // characters, so a 19-character value keeps characters 5 to 15.
                            // Shorter ones show "--".
                            if (tjBundle.getString("StartTime").length() > 8) {
                                startime = tjBundle.getString("StartTime").substring(5,
                                        tjBundle.getString("StartTime").length() - 3);
                            }
                            if (tjBundle.getString("EndTime").length() > 8) {
                                endtime = tjBundle.getString("EndTime").substring(5,
                                        tjBundle.getString("EndTime").length() - 3);
                            }
                            // Addresses and values from the bundle are concatenated into the HTML
                            // unchanged and then rendered by Html.fromHtml.
                            tv_startinfo.setText(Html.fromHtml("<p><font size=\"4\" color=#118ee9>"
                                    + getString(R.string.start) + ":</font><font size=\"3\" color=#6d6d6d>"
                                    + startime + "</font><font size=\"2\" color=#108215> "
                                    + tjBundle.getString("StartAddress") + "</font></p>"));
                            tv_endtime.setText(Html.fromHtml("<font size=\"4\" color=#118ee9>"
                                    + getString(R.string.end) + ":</font><font size=\"3\" color=#6d6d6d>"
                                    + endtime + "</font><font size=\"2\" color=#108215> "
                                    + tjBundle.getString("EndAddress") + "</font>"));
                            tv_gjlc.setText(Html.fromHtml("<font size=\"2\" color=#118ee9>"
                                    + getString(R.string.mileage_2) + "</font><font size=\"2\" color=#6d6d6d>"
                                    + tjBundle.getString("TotalMileage") + "</font>"));
                            tv_pjsd.setText(Html.fromHtml("<font size=\"2\" color=#118ee9>"
                                    + getString(R.string.speed_2) + "</font><font size=\"2\" color=#6d6d6d>"
                                    + tjBundle.getString("AveSpeed") + "</font>"));
                        }

                    }
                    break;
                case 3:// 画停留点和轨迹点
                    List<LatLng> geoPoint = new ArrayList<LatLng>();
                    LatLng point = null;
                    // Every point is converted again for the polyline. The start marker goes on
                    // index 0 and the end marker on the last index, so a one-point list gets only
                    // a start marker.
                    for (int i = 0; i < mListCount; i++) {
                        PlayBackData playBackData = mPlayBackList.get(i);
                        point = mCoordinateConverter.from(CoordinateConverter.CoordType.GPS)
                                .coord(new LatLng(Double.parseDouble(playBackData.Lat), Double
                                        .parseDouble(playBackData.Lon))).convert();
                        geoPoint.add(point);
                        if (i == 0) {// 起点
                            mBaiduMap.addOverlay(new MarkerOptions()
                                    .position(point)
                                    .icon(BitmapDescriptorFactory
                                            .fromResource(R.drawable.start_point)).zIndex(5)
                                    .anchor(0.5f, 0.5f).title("起点"));
                        } else if (i == (mListCount - 1)) {// 终点
                            mBaiduMap.addOverlay(new MarkerOptions()
                                    .position(point)
                                    .icon(BitmapDescriptorFactory
                                            .fromResource(R.drawable.end_point)).zIndex(5)
                                    .anchor(0.5f, 0.5f).title("终点"));
                        }
                    }

                    // Event points with type "1" get the stop icon, type "0" gets the alarm icon,
                    // and anything else gets the other-point icon.
                    if (eventPointList != null) {
                        LatLng[] stopPoint = new LatLng[eventPointList.size()];
                        for (int i = 0; i < stopPoint.length; i++) {
                            EventPoint eventPoint = eventPointList.get(i);
                            point = mCoordinateConverter.from(CoordinateConverter.CoordType.GPS)
                                    .coord(new LatLng(Double.parseDouble(eventPoint.Lat), Double
                                            .parseDouble(eventPoint.Lon))).convert();

                            stopPoint[i] = point;

                            if (eventPoint.PointType.equals("1")) {// 停留点
                                mBaiduMap.addOverlay(new MarkerOptions()
                                        .position(point)
                                        .icon(BitmapDescriptorFactory
                                                .fromResource(R.drawable.stop_point)).zIndex(5)
                                        .anchor(0.5f, 0.5f).title("停留"));
                            } else if (eventPoint.PointType.equals("0")) {// 报警点
                                mBaiduMap.addOverlay(new MarkerOptions()
                                        .position(point)
                                        .icon(BitmapDescriptorFactory
                                                .fromResource(R.drawable.baojing_point)).zIndex(5)
                                        .anchor(0.5f, 0.5f).title("报警"));
                            } else {
                                mBaiduMap.addOverlay(new MarkerOptions()
                                        .position(point)
                                        .icon(BitmapDescriptorFactory
                                                .fromResource(R.drawable.other_point)).zIndex(5)
                                        .anchor(0.5f, 0.5f).title("报警"));
                            }
                        }
                    }
                    // The route line is 2 dp wide in semi-transparent blue and joins every point
                    // in list order.
                    mBaiduMap.addOverlay(new PolylineOptions().width(DimenUtils.dip2px(mContext, 2))
                            .color(0xaa0000ff).points(geoPoint));

                    // Shows the bottom menu and returns the seek bar to 0 for the new run.
                    ll__buttom_menu.setVisibility(View.VISIBLE);
                    seekbar.setProgress(0);
                    break;
                case 4:// 无轨迹数据
                    // With no points, the menu is hidden, both tick threads are flagged to stop,
                    // the start icon is shown and a toast reports the empty result.
                    ll__buttom_menu.setVisibility(View.GONE);
                    rl_control_bottom.setVisibility(View.VISIBLE);
                    if (chongxinPlayBackThread != null) {
                        chongxinPlayBackThread.cmStop = true;
                    }
                    if (mPlayBackThread != null) {
                        mPlayBackThread.mStop = true;
                    }

                    btn_startorstop.setBackgroundResource(R.drawable.btn_start_xml_bg);
                    Toast.makeText(mContext, getString(R.string.no_trajectory_data), Toast.LENGTH_SHORT)
                            .show();
                    break;

                case XCGJ:// 更新进度条
                    // When the bar already matches mPlayCount, the tick sends message 0 directly,
                    // because setting an unchanged progress would not notify the listener.
                    // Otherwise setProgress fires the listener, which sends message 0, so each
                    // tick draws exactly one step.
                    if (seekbar.getProgress() == mPlayCount) {
                        mPlayHandler.sendEmptyMessage(0);
                    } else {
                        seekbar.setProgress(mPlayCount);
                    }

                    break;
                // Sent when the fetch left the point list null; it resets the controls like
                // message 4, without a toast.
                case 6:
                    ll__buttom_menu.setVisibility(View.GONE);
                    rl_control_bottom.setVisibility(View.VISIBLE);
                    if (chongxinPlayBackThread != null) {
                        chongxinPlayBackThread.cmStop = true;
                    }
                    if (mPlayBackThread != null) {
                        mPlayBackThread.mStop = true;
                    }
                    btn_startorstop.setBackgroundResource(R.drawable.btn_start_xml_bg);

                    break;

                default:
                    break;
            }

        }

    }

    /**
     * Drives the step index from the seek bar; both user drags and setProgress calls from the
     * handler arrive here.
     */
    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Each change moves mPlayCount to the bar position and draws that point, so dragging
            // jumps the car marker and stepping continues from there. Changes are ignored while no
            // points are loaded.
            if (countSeekMax != 0) {
                mPlayCount = progress;
                mPlayHandler.sendEmptyMessage(0);
            }
        }
    };
}
