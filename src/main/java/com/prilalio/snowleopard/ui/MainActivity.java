/*
 * Home screen of a car-owner app: it loads the user's cars, shows per-car banners, service phone
 * numbers and an unread-message badge in a left drawer, and blocks the car-condition and
 * remote-control screens based on the car's recharge and lock state. On start, initData registers
 * for EventBus events and the shared ApiClient callbacks, initViews builds the pager, drawer and
 * popups, and handleData runs refreshMainUI, which requests the car list, the profile, the push
 * subscription and the password-protection check. The car list reply in onResponse picks the
 * current car, and refreshMain then starts the banner, phone-number, unread-count and
 * version-check requests. A version-check thread reports to mDownLoadHandler. Accepting an update
 * starts a download thread that saves the APK, compares its signature with the installed app and
 * offers to install it.
 */
package com.prilalio.snowleopard.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.ApiClient;
import com.prilalio.snowleopard.api.GlobalNetErrorHandler;
import com.prilalio.snowleopard.api.MyVolley;
import com.prilalio.snowleopard.api.Network2;
import com.prilalio.snowleopard.api.ObjectList;
import com.prilalio.snowleopard.api.RequestUtils;
import com.prilalio.snowleopard.api.URLs;
import com.prilalio.snowleopard.bean.Banner;
import com.prilalio.snowleopard.bean.CarObject;
import com.prilalio.snowleopard.bean.MsgUpdateEvent;
import com.prilalio.snowleopard.bean.NoCarEvent;
import com.prilalio.snowleopard.bean.ServiceTel;
import com.prilalio.snowleopard.bean.UnreadMsgCount;
import com.prilalio.snowleopard.bean.User;
import com.prilalio.snowleopard.bean.UserInfo;
import com.prilalio.snowleopard.ui.widget.AutoScrollViewPager;
import com.prilalio.snowleopard.ui.widget.CircleImageView;
import com.prilalio.snowleopard.ui.widget.CirclePageIndicator;
import com.prilalio.snowleopard.ui.widget.MGProgressDialog;
import com.prilalio.snowleopard.ui.widget.MyBannerAdapter;
import com.prilalio.snowleopard.ui.widget.SimpleDialog;
import com.prilalio.snowleopard.ui.widget.SimpleDialogBuilder;
import com.prilalio.snowleopard.utils.DoubleClickExitHelper;
import com.prilalio.snowleopard.utils.StringUtils;
import com.prilalio.snowleopard.utils.Utils;
import com.prilalio.snowleopard.utils.VersionUtils;
import com.testin.agent.TestinAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements several callback interfaces so that ApiClient's shared listeners, the sliding menu,
 * touches on the call popup and car changes from BaseActivity all come back to this one instance.
 */
public class MainActivity extends BaseActivity implements SlidingMenu.OnClosedListener,
        Response.ErrorListener, Response.Listener<JSONObject>,
        ApiClient.onReqStartListener, View.OnTouchListener, BaseActivity.onCarChangeListener {
    /**
     * Static reference to this activity, set in setContentView, so other code can reach the live
     * instance.
     */
    public static Context pThis;
    /**
     * Filled from getCurUser in initData. Most request methods here read it without a null check,
     * so they depend on initData having stored a user first.
     */
    public static User mCurUser;

    private PullToRefreshScrollView pull_refresh_scrollview;

    private AutoScrollViewPager vPager_banner;
    private MyBannerAdapter mBannerAdapter;
    private CirclePageIndicator indicator;

    private LinearLayout ll_call_wrapper;//电话菜单容器
    /**
     * Banner image views shared with mBannerAdapter. refreshBanner clears and refills this same
     * list object and then notifies the adapter, so the list must stay the one the adapter was
     * built with.
     */
    private ArrayList<View> adList;

    private SlidingMenu mSlidingMenu;
    private View mMenuView;
    private TextView tv_wearer_nickname, tv_cur_ver_num;
    private ImageView iv_msg_has_unread_tips;
    private CircleImageView civ_avatar;

    /**
     * Null until the first phone-number response and cleared at the start of each getServiceTelNum
     * call. The quick service button treats null or empty as no numbers and shows mReason instead.
     */
    private List<ServiceTel> mServiceTelList;
    private String mReason;//对电话列表查询失败的描述

    private String current_version;// 当前版本号
    /**
     * Filled by GetSoftVersion from the server reply: index 0 is used as the version string, index
     * 1 as the download URL, and indexes 2 and 3 as the release time and feature text in the
     * update dialog.
     */
    private String[] versionInfo;// 新版本信息
    private GetSoftVersion getSoftVersion;// 检测版本号
    private View moreFuncView;// 更多布局 加
    private PopupWindow moreFuncPopWindow;// 更多 加

    private DoubleClickExitHelper mDoubleClickExitHelper;

    private View popupView, popupMainView;
    private PopupWindow callPickerPopupWindow;
    private Animation footerApperAnim, footerDisapperAnim;

    /**
     * Tags which request is pending for the shared onReqStart and onResponse callbacks. Only
     * REQ_OBJECT_LIST is ever assigned here, so those callbacks act only for the car list request.
     */
    private int mReqCode = -1;
    private final int REQ_OBJECT_LIST = 800;

    /**
     * Last fetched profile. It is passed as is to the user center and settings screens, even if
     * the profile request has not answered yet.
     */
    private UserInfo mUserInfo;
    private MGProgressDialog mProgressDialog;
    private UnreadMsgCount mUnreadMsgCount;
    private SimpleDialog mNoCarAlertDialog;

    /**
     * Main-thread handler that acts only on message 7777. That message is sent when the slide-out
     * animation ends, so the call popup is dismissed only after its content has finished animating
     * away.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 7777) {
                if (null != callPickerPopupWindow && callPickerPopupWindow.isShowing())
                    callPickerPopupWindow.dismiss();
            }
            return true;
        }
    });

    /**
     * Set by pull-to-refresh so the next car list response keeps the currently selected car
     * instead of jumping back to the first one. onResponse clears it again.
     */
    private boolean mIsFromPullRefresh = false;
    private int mFuncFlag = -1;

    private AyncGetTotalMessage ayncGetTotalMessage;
    private View mRootView;

    @Override
    public void setContentView() {
        // Kept in mRootView because the call popup is later anchored to it through showAtLocation.
        mRootView = mInflater.inflate(R.layout.activity_main, null);
        pThis = this;
        setContentView(mRootView);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy. The onEventMainThread overloads below
        // receive CarObject, NoCarEvent, UserInfo and MsgUpdateEvent posts on the main thread.
        EventBus.getDefault().register(this);
        // Resumes push delivery if it was stopped, so notifications arrive while the app is in
        // use.
        if (JPushInterface.isPushStopped(mContext))
            JPushInterface.resumePush(mContext);
        mDoubleClickExitHelper = new DoubleClickExitHelper(this);
        mCurUser = getCurUser();
        if (null != mCurUser)
            TestinAgent.setUserInfo(mCurUser.getUserMobile());
        mProgressDialog = new MGProgressDialog(this);
        // Registers this activity as ApiClient's start and response listener, paired with the
        // shared network error handler. onReqStart and onResponse below check mReqCode before
        // acting.
        ApiClient.setListeners(this, this, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
        adList = new ArrayList<View>();
        setOnCarChangedListenr(this);
        footerApperAnim = AnimationUtils.loadAnimation(mContext, R.anim.bottom_slide_in);
        footerDisapperAnim = AnimationUtils.loadAnimation(mContext, R.anim.bottom_slide_out);
        // When the slide-out animation finishes, message 7777 goes to mHandler, which dismisses
        // the call popup. Dismissing any earlier would cut the animation off.
        footerDisapperAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                mHandler.sendEmptyMessage(7777);
            }
        });
    }

    /**
     * 选车
     */
    public void onEventMainThread(CarObject carObject) {
        // Reacts to a posted CarObject by setting the title to brand and name, then reloading
        // banners and service numbers for that car id. Unlike refreshMain, it does not re-evaluate
        // the recharge or lock flags.
        setTitle(carObject.getVehbrand() + " " + carObject.getVehname());
        refreshBanner(carObject.getId());
        getServiceTelNum(carObject.getId());
    }

    /**
     * 无车
     */
    public void onEventMainThread(NoCarEvent noCarEvent) {
        // With no car, the title switches to the add-car prompt, and refreshMainNoCar shows the
        // dialog and loads the default banners.
        setTitle(R.string.title_add_car_2);
        refreshMainNoCar();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initViews() {
        super.setupActionBar(R.string.title_my_car, 4, R.drawable.ic_menu,
                R.drawable.ic_actionbar_add,
                R.drawable.ic_home_actionbar_bg, R.drawable.shape_car_box);
        vPager_banner = (AutoScrollViewPager) findViewById(R.id.vPager_banner);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);

        pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);

        // 设置下拉刷新监听器
        pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                mIsFromPullRefresh = true;
                refreshMainUI();
            }
        });

        mBannerAdapter = new MyBannerAdapter(mContext, adList);
        vPager_banner.setAdapter(mBannerAdapter);
        // Banners advance every 5000 ms. Auto scroll is stopped in onPause and restarted in
        // onResume, so it does not run while the screen is hidden.
        vPager_banner.setInterval(5000);
        vPager_banner.startAutoScroll();
        vPager_banner.setCurrentItem(0);
        // The adapter starts with an empty adList. Pages appear once refreshBanner fills the list
        // and calls notifyDataSetChanged.
        indicator.setViewPager(vPager_banner);

        initSlideMenu();

        //快速服务菜单
        popupView = mInflater.inflate(R.layout.layout_buttom_popup_picker, null);
        // Touches on the full-screen backdrop reach onTouch, which plays the slide-out animation
        // to close the phone menu.
        popupView.setOnTouchListener(this);

        ll_call_wrapper = (LinearLayout) popupView.findViewById(R.id.ll_buttom_popup_content_wrapper);
        popupMainView = popupView.findViewById(R.id.ll_buttom_popup_wrapper);
        // Full-screen size lets the whole backdrop catch touches. Focusable, outside-touchable and
        // a background drawable together let the popup take the back key and outside touches on
        // older PopupWindow versions.
        callPickerPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        callPickerPopupWindow.setFocusable(true);
        callPickerPopupWindow.setOutsideTouchable(true);
        callPickerPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        // +功能列表
        moreFuncView = mInflater.inflate(R.layout.layout_overflow_popview_plus, null);
        // Wraps its content and is shown as a drop-down under the tapped action bar button in
        // onClick.
        moreFuncPopWindow = new PopupWindow(moreFuncView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        moreFuncPopWindow.setFocusable(true);
        moreFuncPopWindow.setOutsideTouchable(true);
        moreFuncPopWindow.setBackgroundDrawable(new BitmapDrawable());

        TextView alertView = (TextView) mInflater.inflate(R.layout.layout_alert_dialog_view, null);
        alertView.setText(R.string.alert_you_hava_no_cars);
        // Built once and reused by refreshMainNoCar. The positive button opens the add-car guide,
        // and the negative button only dismisses.
        mNoCarAlertDialog = new SimpleDialogBuilder(mContext).setContentView(alertView).setNegativeButton(R.string.dialog_btn_negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).setPositiveButton(R.string.dialog_btn_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                startActivity(new Intent(mContext, AddCarGuideActivity.class));
            }
        }).create();
    }

    @Override
    protected void onPause() {
        super.onPause();
        vPager_banner.stopAutoScroll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        vPager_banner.startAutoScroll();
    }

    /**
     * Builds the left drawer from its layout and keeps references to the nickname, avatar, unread
     * dot and version label, which later profile and unread-count updates write to.
     */
    private void initSlideMenu() {
        mMenuView = mInflater.inflate(R.layout.layout_sliding_menu, null);
        tv_wearer_nickname = (TextView) mMenuView.findViewById(R.id.tv_wearer_nickname);
        iv_msg_has_unread_tips = (ImageView) mMenuView.findViewById(R.id.iv_msg_has_unread_tips);
        civ_avatar = (CircleImageView) mMenuView.findViewById(R.id.civ_avatar);
        tv_cur_ver_num = (TextView) mMenuView.findViewById(R.id.tv_cur_ver_num);
        tv_cur_ver_num.setText(VersionUtils.getVersionName());

        mSlidingMenu = new SlidingMenu(this);
        mSlidingMenu.setSlidingEnabled(true);

        mSlidingMenu.setMode(SlidingMenu.LEFT);
        // 设置触摸屏幕的模式
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

        // 设置slidingmenu滑动时的阴影
        mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);// 阴影宽度
        mSlidingMenu.setShadowDrawable(R.drawable.slide_shadow_left);// 阴影图片

        mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);// 留在屏幕边缘的宽度
        mSlidingMenu.setFadeDegree(0.666f);// 颜色变化范围0.0f-1.0f

        // SLIDING_WINDOW attaches the menu to the whole window, so the action bar slides together
        // with the content.
        mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
        mSlidingMenu.setMenu(mMenuView);
        mSlidingMenu.setOnClosedListener(this);

    }

    @Override
    public void handleData() {
        refreshMainUI();
    }

    @Override
    public void onCarChanged(CarObject curCarObj) {
        refreshMain(curCarObj);
    }

    /**
     * Starts four independent steps: the car list (answered in onResponse), the profile, the push
     * subscription and the password protection check. They are not chained, so their responses can
     * arrive in any order.
     */
    private void refreshMainUI() {
        requestObjectList();
        reqUserInfo();
        subMsgJpushToServer();
        checkPwdProtection();
    }

    private void checkPwdProtection() {
        // A passwordtip of 0 means protection is not set. The dialog is not cancelable, so one of
        // its two buttons must be pressed. Because pull-to-refresh also runs this method, the
        // prompt returns on every refresh while the value stays 0.
        if (0 == mCurUser.getPasswordtip()) {
            TextView alertTextView = (TextView) mInflater.inflate(R.layout.layout_alert_dialog_view, null);
            alertTextView.setText(R.string.set_pwd_protection_alert);
            final SimpleDialog pwdProctionTipDialog = new SimpleDialogBuilder(mContext)
                    .setTitle(R.string.prompt)
                    .setContentView(alertTextView)
                    .setPositiveButton(R.string.set_pwd_protection_alert_right_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            startActivity(new Intent(mContext, SetPwdProtectionActivity.class));
                            overridePendingTransition(R.anim.push_bottom_in, R.anim.appear_prompt);
                        }
                    })
                    .setNegativeButton(R.string.set_pwd_protection_alert_left_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(false)
                    .create();
            pwdProctionTipDialog.show();
        }
    }

    /**
     * 修改用户资料
     */
    public void onEventMainThread(UserInfo userInfo) {
        // The profile is fetched again from the server rather than taken from the event object.
        reqUserInfo();
    }

    /**
     * 获取个人资料
     */
    private void reqUserInfo() {
        // The profile is parsed with fastjson only when error equals 0. The pull-to-refresh
        // spinner is stopped whatever the outcome, including when parsing throws a JSONException.
        ApiClient.getUserInfo(mCurUser.getUserId(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.has("error") && 0 == response.getInt("error")) {
                                String result = response.getJSONObject("result").toString();
                                mUserInfo = JSON.parseObject(result, UserInfo.class);
                                updateUserInfoUI(mUserInfo);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (pull_refresh_scrollview.isRefreshing()) {
                            pull_refresh_scrollview.onRefreshComplete();
                        }
                    }
                }, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
    }

    /**
     * 更新用户资料UI
     */
    private void updateUserInfoUI(UserInfo mUserInfo) {
        if (null != mUserInfo) {
            tv_wearer_nickname.setText(mUserInfo.getName());//昵称
            // The avatar is requested only when its URL is non-empty. The same placeholder is used
            // while loading and on failure.
            if (!StringUtils.isEmpty(mUserInfo.getAvatar()))
                MyVolley.getImageLoader().get(mUserInfo.getAvatar(), ImageLoader.getImageListener(civ_avatar,
                        R.drawable.ic_avatar_holder, R.drawable.ic_avatar_holder));
        }
    }

    /***
     * 获取车辆列表
     */
    private void requestObjectList() {
        // Set before the call so that onReqStart, fired by ApiClient, knows to show the loading
        // dialog for this request.
        mReqCode = REQ_OBJECT_LIST;
        ApiClient.getObjectList(mCurUser.getUserId());
    }

    /**
     * 获取维修电话
     */
    private void getServiceTelNum(int bindId) {
        // Clearing first means a quick-service tap during the new request finds an empty list and
        // shows mReason, instead of the previous car's numbers.
        if (null != mServiceTelList)
            mServiceTelList.clear();
        // The start listener does nothing, so this request shows no loading dialog.
        ApiClient.getServiceTelNum(bindId, new ApiClient.onReqStartListener() {
            @Override
            public void onReqStart() {
            }
        }, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.has("error") && 0 == response.getInt("error")) {
                        // On success, the list is replaced and the menu rebuilt. Otherwise the
                        // server's reason is kept for the toast in onClick, and the list stays
                        // empty.
                        String result = response.getJSONArray("result").toString();
                        mServiceTelList = JSON.parseArray(result, ServiceTel.class);
                        updateServiceTelUI();
                    } else {
                        mReason = response.getString("reason");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
    }

    protected void updateServiceTelUI() {
        if (null != mServiceTelList) {
            // Rebuilds the menu from scratch. Each row reads name(tel); for example, name A with
            // tele 123 reads A(123). Each row also carries its ServiceTel in the view tag.
            ll_call_wrapper.removeAllViews();
            for (ServiceTel serviceTel : mServiceTelList) {
                TextView itemTextView = (TextView) mInflater.inflate(R.layout.layout_servicetel_item, null);
                itemTextView.setText(serviceTel.getName() + "(" + serviceTel.getTele() + ")");
                itemTextView.setTag(serviceTel);
                ll_call_wrapper.addView(itemTextView);
            }
            // Click handlers are attached in a second pass that reads each ServiceTel back from
            // the child's tag. Tapping a row starts the slide-out animation and dials that number
            // with ACTION_CALL.
            for (int i = 0; i < ll_call_wrapper.getChildCount(); i++) {
                View view = ll_call_wrapper.getChildAt(i);
                final ServiceTel serviceTel = (ServiceTel) view.getTag();
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupMainView.startAnimation(footerDisapperAnim);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + serviceTel.getTele()));
                        startActivity(intent);
                    }
                });
            }
        }
    }

    @Override
    public void onClosed() {
    }

    @Override
    public void onClick(View view) {
        // The shared intent is filled only by the avatar and settings cases, which both pass
        // mUserInfo. Every other case builds its own intent.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.tv_quick_service: // 快速服务
                // Quick service needs a selected car and at least one service number. Otherwise a
                // toast explains why the menu does not open.
                if (null == mCurCarObj) {
                    mToast.toastMsg(R.string.alert_you_hava_no_cars_2);
                    break;
                }
                if (null == mServiceTelList || (mServiceTelList.size() == 0 && null != mServiceTelList)) {
                    mToast.toastMsg(mReason);
                    break;
                }
                // The popup opens from the bottom edge, and its content slides in with
                // footerApperAnim.
                callPickerPopupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
                popupMainView.startAnimation(footerApperAnim);
                break;

            case R.id.hbv_car_condition_query: //车况查询
                // Lock-up takes priority over overdue. A locked device gets a dialog with only an
                // acknowledge button, and an overdue one gets a recharge offer. Only when neither
                // flag is set does the car condition screen open.
                if (isDeviceOverdue || isDeviceLockUp) {
                    TextView alertView = (TextView) mInflater.inflate(R.layout.layout_alert_dialog_view, null);
                    SimpleDialog alertDialog = null;
                    if (isDeviceLockUp) {
                        alertView.setText(R.string.dialog_arrearage_alert);
                        alertDialog = new SimpleDialogBuilder(mContext).setContentView(alertView).setPositiveButton(R.string.button_iknow, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                    } else if (isDeviceOverdue) {
                        alertView.setText(R.string.dialog_recharge_alert);
                        alertDialog = new SimpleDialogBuilder(mContext).setContentView(alertView).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(R.string.dialog_btn_recharge, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The payment page URL carries the user id, token, current car id
                                // and app key as query parameters; for example, userid 5 and car 9
                                // give ?userid=5&token=…&objectid=9&appkey=…. WebActivity is
                                // opened with fromFlag 3.
                                String mHandCtrlRecordsURL = URLs.MOBILE_PAY + "?userid=" + mCurUser.getUserId()
                                        + "&token=" + mCurUser.getAuthToken()
                                        + "&objectid=" + mCurCarObj.getId()
                                        + "&appkey=" + RequestUtils.getAppKey(mContext);
                                Intent forwardIntent = new Intent();
                                forwardIntent.setClass(mContext, WebActivity.class);
                                forwardIntent.putExtra("title", getString(R.string.service_app_label_recharge_online));
                                forwardIntent.putExtra("url", mHandCtrlRecordsURL);
                                forwardIntent.putExtra("fromFlag", 3);
                                startActivity(forwardIntent);
                            }
                        }).create();
                    }
                    if (null != alertDialog)
                        alertDialog.show();
                } else {
                    startActivity(new Intent(mContext, CarConditionActivity.class));
                }
                break;

            case R.id.hbv_hand_control://手机遥控
                // Uses the same checks as car condition: the remote control screen opens only when
                // the device is neither locked nor overdue.
                if (isDeviceOverdue || isDeviceLockUp) {
                    TextView alertView = (TextView) mInflater.inflate(R.layout.layout_alert_dialog_view, null);
                    SimpleDialog alertDialog = null;
                    if (isDeviceLockUp) {
                        alertView.setText(R.string.dialog_arrearage_alert);
                        alertDialog = new SimpleDialogBuilder(mContext).setContentView(alertView).setPositiveButton(R.string.button_iknow, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                    } else if (isDeviceOverdue) {
                        alertView.setText(R.string.dialog_recharge_alert);
                        alertDialog = new SimpleDialogBuilder(mContext).setContentView(alertView).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(R.string.dialog_btn_recharge, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                String mHandCtrlRecordsURL = URLs.MOBILE_PAY + "?userid=" + mCurUser.getUserId()
                                        + "&token=" + mCurUser.getAuthToken()
                                        + "&objectid=" + mCurCarObj.getId()
                                        + "&appkey=" + RequestUtils.getAppKey(mContext);
                                Intent forwardIntent = new Intent();
                                forwardIntent.setClass(mContext, WebActivity.class);
                                forwardIntent.putExtra("title", getString(R.string.service_app_label_recharge_online));
                                forwardIntent.putExtra("url", mHandCtrlRecordsURL);
                                forwardIntent.putExtra("fromFlag", 3);
                                startActivity(forwardIntent);
                            }
                        }).create();
                    }
                    if (null != alertDialog)
                        alertDialog.show();
                } else {
                    startActivity(new Intent(mContext, HandCtrlActivity.class));
                }
                break;
            case R.id.hbv_service://便民服务
                startActivity(new Intent(mContext, ConvenientServiceActivity.class));
                break;
            case R.id.hbv_4s://4S店活动
                startActivity(new Intent(mContext, My4SStoreActivity.class));
                break;

            case R.id.iv_ab_left_btn://抽屉menu
                if (null != mSlidingMenu) {
                    if (mSlidingMenu.isMenuShowing()) {
                        mSlidingMenu.showContent();
                    } else {
                        mSlidingMenu.showMenu();
                    }
                }
                break;

            case R.id.iv_ab_right_btn://+ 功能
                moreFuncPopWindow.showAsDropDown(view, 0, 0);
                break;

            case R.id.ll_scan://+功能（扫一扫）
                if (null != moreFuncPopWindow && moreFuncPopWindow.isShowing()) {
                    moreFuncPopWindow.dismiss();
                }
                startActivity(new Intent(mContext, QRCodeScanActivity.class));
                break;
            case R.id.ll_share://+功能（邀请分享）
                if (null != moreFuncPopWindow && moreFuncPopWindow.isShowing()) {
                    moreFuncPopWindow.dismiss();
                }
                startActivity(new Intent(mContext, ShareAppActivity.class));
                break;

            case R.id.tv_ab_title:// 选车
                // A title tap opens the car picker when the list has cars, or the add-car guide
                // when the list is empty.
                if (mCarObjList.size() != 0)
                    getCarObjListDialog().show();
                else {
                    startActivity(new Intent(mContext, AddCarGuideActivity.class));
                }
                break;
            case R.id.civ_avatar://头像
                intent.setClass(mContext, UserCenterActivity.class);
                intent.putExtra("userInfo", mUserInfo);
                startActivity(intent);
                overridePendingTransition(R.anim.push_bottom_in, R.anim.appear_prompt);
                break;
            case R.id.rl_menu_settings://设置
                intent.setClass(mContext, SettingsActivity.class);
                intent.putExtra("userInfo", mUserInfo);
                startActivity(intent);
                overridePendingTransition(R.anim.push_bottom_in, R.anim.appear_prompt);
                break;
            case R.id.rl_menu_my_car://我的车辆
                startActivity(new Intent(mContext, MyCarListActivity.class));
                break;

            case R.id.rl_menu_my_msg://消息中心
                startActivity(new Intent(mContext, MessageActivity.class));
                break;
            case R.id.rl_menu_feedback://意见反馈
                startActivity(new Intent(mContext, FeedbackActivity.class));
                break;

            case R.id.rl_menu_about://关于
                startActivity(new Intent(mContext, AboutActivity.class).putExtra("isFromMain", true));
                overridePendingTransition(R.anim.push_bottom_in, R.anim.appear_prompt);
                break;
        }
    }


    @Override
    public void onReqStart() {
        if (mReqCode == REQ_OBJECT_LIST) {
            mProgressDialog.setMessage(R.string.load_data_waiting).show();
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        // The dialog is dismissed before mReqCode is checked, so it closes for any response
        // delivered here.
        if (null != mProgressDialog && mProgressDialog.isShowing())
            mProgressDialog.dismiss();

        if (mReqCode == REQ_OBJECT_LIST) {
            try {
                // On error 0, the parsed list replaces the car list. A normal load selects the
                // first car, while a pull-to-refresh keeps the current car and clears the flag.
                // Any other error shows the server's reason or a network message and falls back to
                // the no-car screen.
                if (response.has("error") && 0 == response.getInt("error")) {
                    JSONArray arr = response.getJSONArray("result");
                    List<CarObject> list = JSON.parseArray(arr.toString(), CarObject.class);
                    updateCarObjList(list);
                    if (!mIsFromPullRefresh)
                        setCurCarObj(mCarObjList.get(0));
                    else
                        mIsFromPullRefresh = false;
                    // Reloads everything for whichever car is now current, whether it was just
                    // selected or kept.
                    refreshMain(mCurCarObj);
                } else {
                    mToast.toastMsg(response.has("reason") ? response.getString("reason") : getText(R.string.bad_network));
                    setTitle(R.string.title_add_car_2);
                    refreshMainNoCar();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (pull_refresh_scrollview.isRefreshing()) {
                pull_refresh_scrollview.onRefreshComplete();
            }
        }
    }

    private void refreshMain(CarObject curCarObj) {
        // Ends the pull spinner first, so it stops even when curCarObj is null and nothing else
        // runs.
        if (pull_refresh_scrollview.isRefreshing()) {
            pull_refresh_scrollview.onRefreshComplete();
        }
        if (null != curCarObj) {
            //判断续费状态
            if (0 != curCarObj.getOperatstate()) {
                showReChargeMsg();
            } else {
                cancelRechargeMsg();
                isDeviceOverdue = false;
            }
            //判断锁车或解锁状态
            if (4 == curCarObj.getCanstate()) {
                showLockUpMsg();
            } else {
                cancelDeviceLockUpMsg();
                isDeviceLockUp = false;
            }
            // Then the title, banners, service numbers, unread count and an update check are all
            // started for this car. Each runs asynchronously.
            setTitle(curCarObj.getVehbrand() + " " + curCarObj.getVehname());
            refreshBanner(curCarObj.getId());
            getServiceTelNum(curCarObj.getId());
            regetMessageTotal();
            // Each refresh starts a new GetSoftVersion thread, so the update dialog can appear
            // after any car change or pull-to-refresh while a newer version exists.
            checkUpdate();// 检查最新版本
        }
    }

    private void refreshMainNoCar() {
        mNoCarAlertDialog.show();
        // With no car, car id 0 is sent to the banner request.
        refreshBanner(0);
        checkUpdate();// 检查最新版本
    }

    /**
     * Both branches clear adList first and notify the adapter afterwards, which keeps the pager in
     * step with the list. On error 0, one ImageView is inflated per Banner, with the Banner kept
     * in its tag. Otherwise a single fixed banner replaces them.
     */
    private void refreshBanner(int carObjId) {
        ApiClient.getBannerList(mCurUser.getUserId(), carObjId, 0, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.has("error") && 0 == response.getInt("error")) {
                                String result = response.getJSONArray("result").toString();
                                List<Banner> list = JSON.parseArray(result, Banner.class);
                                adList.clear();
                                for (Banner banner : list) {
                                    ImageView imageView = (ImageView) mInflater.inflate(R.layout.layout_banner_img, null);
                                    imageView.setTag(banner);
                                    MyVolley.getImageLoader().get(banner.getImgurl(), ImageLoader.getImageListener(imageView,
                                            R.drawable.ic_loading_common, R.drawable.ic_loading_common));
                                    adList.add(imageView);
                                }
                            } else {
                                adList.clear();
                                Banner banner = new Banner();
                                banner.setHtmlurl("http://www.vendor.example/");
                                banner.setImgurl("http://img.vendor.example/img/home/banner3.jpg");
                                ImageView imageView = (ImageView) mInflater.inflate(R.layout.layout_banner_img, null);
                                imageView.setTag(banner);
                                MyVolley.getImageLoader().get(banner.getImgurl(), ImageLoader.getImageListener(imageView,
                                        R.drawable.ic_loading_common, R.drawable.ic_loading_common));
                                adList.add(imageView);
                            }
                            mBannerAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
    }


    public void onEventMainThread(MsgUpdateEvent msgUpdateEvent) {//侧滑菜单tips状态
        // Only events whose isNeedUpdate is true trigger a recount.
        if (null != msgUpdateEvent && msgUpdateEvent.isNeedUpdate()) {
            regetMessageTotal();
        }
    }

    public void regetMessageTotal() {
        // A new AsyncTask is created for each call because an AsyncTask instance can execute only
        // once. The field keeps only the latest one.
        ayncGetTotalMessage = new AyncGetTotalMessage();
        ayncGetTotalMessage.execute((Void) null);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Default error listener registered in initData: any failure that reaches it shows a
        // generic network toast.
        mToast.toastMsg(getText(R.string.bad_network));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // result starts true, so keys other than back and menu are reported as handled. Back
        // closes the drawer first, then the call popup through its slide-out animation, and only
        // otherwise goes to the double-click exit helper, whose return value is passed on.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (null != mSlidingMenu && mSlidingMenu.isMenuShowing()) {
                mSlidingMenu.showContent();
            } else
                //call的popupwindow还是showing状态
                if (null != popupMainView && null != callPickerPopupWindow && callPickerPopupWindow.isShowing()) {
                    popupMainView.startAnimation(footerDisapperAnim);
                } else {
                    result = mDoubleClickExitHelper.onKeyDown(keyCode, event);
                }

        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (null != mSlidingMenu) {
                if (mSlidingMenu.isMenuShowing()) {
                    mSlidingMenu.showContent();
                } else {
                    mSlidingMenu.showMenu();
                }
            }
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_MSGCOUNT returning with RESULT_OK triggers a recount of unread messages.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_MSGCOUNT:
                    regetMessageTotal();
                    break;
            }
        }
    }

    /**
     * 点空白处时收起电话菜单
     */
    @Override
    public boolean onTouch(View touchView, MotionEvent event) {
        // Returns false so the touch continues to normal handling. The animation's end then
        // dismisses the window through mHandler.
        mFuncFlag = -1;
        if (null != popupMainView && callPickerPopupWindow.isShowing()) {
            popupMainView.startAnimation(footerDisapperAnim);
        }
        return false;
    }

    public void subMsgJpushToServer() {
        // Sends the mobile number, password, user id and app version to the server's push
        // subscription endpoint, and hands the reply to handleSubscribSuccess.
        ApiClient.regJPushSrvToServer(mCurUser.getUserMobile(),
                mCurUser.getUserPwd(), mCurUser.getUserId() + "",
                VersionUtils.getVersionName(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleSubscribSuccess(response);
                    }
                }, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
    }

    protected void handleSubscribSuccess(JSONObject response) {
        // The alias is built from the user id, and the tag from the version name with dots
        // removed. For example, user 12345 and version 2.1.0 give alias mg_xb_12345 and tag
        // mg_xb_210.
        String appverWithoutPoint = Utils.getVersionName(mContext).replace(".", "");
        String jPushPreStr = "mg_xb_";
        String alias = jPushPreStr + mCurUser.getUserId();//"mg_xb_12345";
        String tag = jPushPreStr + appverWithoutPoint;
        try {
            if (response != null) {
                Log.d("response", response.toString());
                JSONObject object = response;
                try {
                    // The reply is read as MG[0].Status[0]. A missing array throws a
                    // JSONException, caught just below. A missing element comes back as null from
                    // opt and fails on the next call, which the outer catch handles.
                    JSONObject status_0_object = (JSONObject) ((JSONObject) (object.getJSONArray("MG").opt(0))).getJSONArray("Status").opt(0);
                    // A Result other than "0" registers with the push SDK. A Result of "0"
                    // registers only when Reason is the exact already-subscribed text, and any
                    // other reason is just logged.
                    if (status_0_object.getString("Result").equals("0")) {
                        if (status_0_object.getString("Reason").equals("订阅信息请求无效,或许原先已经订阅过!")) {
                            if (!alias.equals("") && !tag.equals("")) {
                                reg2JPushSDK(alias, tag);
                            } else {
                                Log.e("极光推送注册", "推送注册失败");
                            }
                        } else {
                            Log.e("极光推送注册", status_0_object.getString("Reason"));
                        }
                    } else {
                        if (!alias.equals("") && !tag.equals("")) {
                            reg2JPushSDK(alias, tag);
                        } else {
                            Log.e("极光推送注册", "推送注册失败");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("JPUSH注册", "JSON解析异常");
                }
            } else {
                Log.d("JPUSH注册", "服务器返回错误");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("JPUSH注册", "JSON转字符串异常");
        }
    }

    public void reg2JPushSDK(String alias, String tag) {
        // Registers one alias and a single-tag set with the push SDK. On responseCode 0, push is
        // resumed if it was stopped and the result logged; any other code is logged as an error.
        Set<String> tagSet = new HashSet<>();
        tagSet.add(tag);
        JPushInterface.setAliasAndTags(mContext, alias, tagSet, new TagAliasCallback() {
            @Override
            public void gotResult(int responseCode, String alias, Set<String> tags) {
                if (responseCode == 0) {
                    if (JPushInterface.isPushStopped(mContext))
                        JPushInterface.resumePush(mContext);
                    Log.d("JPUSH注册", "APP的JPUSH注册成功, alias和tag分别为：" + alias + ", " + tags.iterator().next());
                } else {
                    Log.d("JPUSH注册", "JPUSH注册异常 responseCode = " + responseCode);
                }
            }

        });
    }

    /**
     * 异步获取消息列表中的各类别未读总数信息,如果包含未读信息,则显示红点
     */
    private class AyncGetTotalMessage extends AsyncTask<Void, Void, Boolean> {

        private Bundle bundle;

        @Override
        protected Boolean doInBackground(Void... params) {
            // bundle is a field of this task, so onPostExecute reads the same object that this
            // task's background step stored.
            bundle = ObjectList.getTotalMessageV4(mCurUser.getAuthToken(), mAction, "", mCurUser.getUserId() + "");
            // Returns true only when a bundle came back with Result 1, which carries the Entity.
            return null != bundle && bundle.getInt("Result", 0) == 1;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // Runs on the main thread. A non-zero unread total switches the menu icon to the
                // badged one and shows the dot in the drawer, and zero restores both. When the
                // request failed nothing changes, so the previous badge state stays.
                mUnreadMsgCount = (UnreadMsgCount) bundle.getSerializable("Entity");
                if (0 != mUnreadMsgCount.getUnreadMsgTotalCount()) {
                    setActionBarLeftBtn(R.drawable.ic_menu_has_tips);
                    iv_msg_has_unread_tips.setVisibility(View.VISIBLE);
                } else {
                    setActionBarLeftBtn(R.drawable.ic_menu);
                    iv_msg_has_unread_tips.setVisibility(View.GONE);
                }
            }
        }
    }

    //获取未读消息信息的参数
    private String mAction = "unread";
    public Bundle bundle = null;
    /**
     * Request code matched in onActivityResult to trigger an unread recount.
     */
    private final int REQUEST_MSGCOUNT = 900;

    /**
     * Version-check thread. A Result beginning with error: has those six characters removed
     * (error:timeout becomes timeout) and is toasted through message 4. A Result of "0" only
     * clears isLoaded. Any other Result stores versionInfo, takes the download URL from index 1
     * and sends message 3.
     */
    private class GetSoftVersion extends Thread {
        @Override
        public void run() {
            mDownLoadHandler.sendEmptyMessage(0);
            Bundle bundle = Network2.getSoftVersion(Network2.VersionType);
            if (bundle != null) {
                if (bundle.getString("Result").startsWith("error:")) {
                    result = bundle.getString("Result").substring(6);
                    mDownLoadHandler.sendEmptyMessage(4);
                } else if (bundle.getString("Result").equals("0")) {
                    isLoaded = false;
                } else {
                    versionInfo = bundle.getStringArray("versionInfo");
                    URL = versionInfo[1];
                    mDownLoadHandler.sendEmptyMessage(3);
                    isLoaded = true;
                }
            }
        }
    }

    private boolean isLoaded = false;// 版本是否已被加载
    private String result = "";
    /**
     * True only after a download whose APK passes hasSameSignature. It is reset at the start of
     * each download and in onDestroy.
     */
    boolean readyToInstall = false;
    private ProgressDialog mmProgressDialog;
    private File file;
    private String URL;
    /**
     * Loop guard for the download, volatile because another thread writes it. onDestroy sets it to
     * 101, so the read loop, which runs while count is at most 100, stops at its next check.
     */
    volatile double count;
    String fileName;
    private DecimalFormat df;

    // 判断sd卡状态
    private boolean ExistSDCard() {
        // True only when the external storage state is MEDIA_MOUNTED. douwnload refuses to start
        // otherwise.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED))
            return true;
        else
            return false;
    }

    private Runnable downloadRunnable = new Runnable() {

        // Runs on its own thread. Looper.prepare() is needed because the Toast and the dialogs in
        // offerInstall are created on this thread, and both need a Looper on the calling thread.
        @Override
        public void run() {
            Looper.prepare();
            // Message 2 opens the progress dialog on the main thread.
            mDownLoadHandler.sendEmptyMessage(2);
            readyToInstall = false;
            df = new DecimalFormat("#.#");
            // Each download gets a new file name; for example, app name X, version 1.2 and time t
            // give X_V1.2_t.apk.
            fileName = getString(R.string.app_name) + "_V" + versionInfo[0]
                    + "_" + System.currentTimeMillis() + ".apk";
            File tmpFile = new File("//sdcard//" + getString(R.string.app_name)
                    + "//download");
            if (!tmpFile.exists()) {
                tmpFile.mkdirs();
            }
            file = new File(tmpFile.getAbsolutePath() + "//" + fileName);
            URL url;
            try {
                url = new URL(URL);
                HttpURLConnection conn = null;
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    conn = (HttpURLConnection) url
                            .openConnection();
                    is = conn.getInputStream();
                    int length = conn.getContentLength();
                    float countLoadFile = 0;
                    int j = 0;
                    fos = new FileOutputStream(file);
                    byte[] buf = new byte[1024];
                    conn.connect();
                    count = 0;
                    // A status of 400 or more shows a toast and writes nothing. The empty file
                    // then fails the signature check below and is deleted.
                    if (conn.getResponseCode() >= 400) {
                        Toast.makeText(mContext, "连接超时", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // Reads 1 KB blocks until the end of the stream, or until count rises
                        // above 100 from onDestroy.
                        while (count <= 100 && is != null) {
                            int numRead = is.read(buf);
                            if (numRead <= 0) {
                                break;
                            } else {
                                fos.write(buf, 0, numRead);
                            }
                            countLoadFile += numRead;
                            j++;
                            // Progress is posted every 100 reads, only when the length is known.
                            // For example, 512000 of 1024000 bytes gives 50, which #.# formats as
                            // 50. An unknown length of -1 posts no progress.
                            if (j == 100 && length > 0) {
                                j = 0;
                                Message msg = new Message();
                                msg.what = 6;
                                Bundle bundle = new Bundle();
                                float value = countLoadFile / length * 100;
                                bundle.putString("size", df.format(value));
                                msg.setData(bundle);
                                mDownLoadHandler.sendMessage(msg);
                            }
                        }
                    }
                    conn.disconnect();
                    fos.close();
                    is.close();
                    // Keeps only an APK with this app's package name and matching signatures.
                    // Anything else is deleted, so it is never offered for install.
                    readyToInstall = hasSameSignature(file);
                    if (!readyToInstall) {
                        file.delete();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    readyToInstall = false;
                } finally {
                    // Closing quietly here covers the exception path. On success the streams were
                    // already closed above.
                    Utils.closeQuietly(fos);
                    Utils.closeQuietly(is);
                    if (conn != null)
                        conn.disconnect();
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
                readyToInstall = false;
            } finally {
                // This always runs, whether the download succeeded, failed or hit an exception. It
                // hides the progress dialog, then shows either the install prompt or the failure
                // prompt, depending on readyToInstall.
                mDownLoadHandler.sendEmptyMessage(8);
                offerInstall(readyToInstall);
                // This keeps the thread in its message loop until the prompt is dismissed, so the
                // Toast and dialog created here can still be handled.
                Looper.loop();
            }
        }
    };

    /**
     * Records the current version name for the comparison in message 3, then starts the check
     * thread.
     */
    private void checkUpdate() {
        // 获取当前版本号
        current_version = VersionUtils.getVersionName();
        checkUpdateStart();
    }

    private void checkUpdateStart() {
        getSoftVersion = new GetSoftVersion();
        getSoftVersion.start();
    }

    /**
     * Runs on the download thread inside its Looper. It shows the install or failure prompt if the
     * activity is not finishing, and each dismissal quits that Looper so the thread can end. If
     * the activity is finishing, the Looper is quit at once.
     */
    private void offerInstall(boolean ready) {
        DialogInterface.OnDismissListener quitOnDismiss = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Looper.myLooper().quit();
            }
        };
        if (!((Activity) mContext).isFinishing() & ready) {// 已保存，是否安装

            new AlertDialog.Builder(mContext)
                    .setTitle("提示")
                    .setMessage(
                            "下载完成，已保存为" + file.getAbsolutePath() + "，是否安装?")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Installing goes through openFile, which checks the signature again
                            // before launching.
                            openFile(file);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface DialogInterface,
                                            int id) {
                            DialogInterface.dismiss();
                        }
                    }).show().setOnDismissListener(quitOnDismiss);
        } else if (!((Activity) mContext).isFinishing())
            new AlertDialog.Builder(mContext).setTitle("提示")
                    .setMessage("下载失败，请重新下载")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface DialogInterface,
                                            int id) {
                            DialogInterface.dismiss();
                        }
                    }).show().setOnDismissListener(quitOnDismiss);
        else
            Looper.myLooper().quit();
    }

    // 通过handle发送消息--更新UI
    private Handler mDownLoadHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Message codes: 2 opens the progress dialog, 6 updates it with the percent, 8
            // dismisses it, 3 compares versions and may offer an update, and 4 and 5 toast the
            // stored result.
            switch (msg.what) {
                case 2:
                    mmProgressDialog = ProgressDialog.show(mContext, "温馨提示",
                            "正在下载新版...", false, true);
                    mmProgressDialog.setCanceledOnTouchOutside(false);
                    break;
                case 6:
                    Bundle bundle = msg.getData();// 获取消息放在bundle中
                    String percent = bundle.getString("size");
                    if (mmProgressDialog != null)
                        mmProgressDialog.setMessage("正在下载新版本..." + "("
                                + percent + "%)");
                    break;
                case 3:
                    // Versions are compared as integers with the dots removed. For example, 1.2.3
                    // becomes 123 and 1.3.0 becomes 130, so 130 > 123 offers the update. The
                    // dialog is skipped while the activity is finishing.
                    int cv = Integer.parseInt(current_version.replace(".", ""));// 当前版本
                    int nv = Integer.parseInt(versionInfo[0].replace(".", ""));// 更新版本
                    if (nv > cv && !isFinishing())// 更新版本 （根据服务器返回的更新版本和本地当前版本比较）
                        new AlertDialog.Builder(mContext)
                                .setTitle("温馨提示")
                                .setMessage(
                                        "最新版本号：" + versionInfo[0] + "\n发布时间："
                                                + versionInfo[2] + "\n新版特性："
                                                + versionInfo[3])
                                .setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Choosing update starts the download thread, which relies
                                        // on versionInfo already being filled by GetSoftVersion.
                                        douwnload();
                                    }
                                }).show();
                    break;
                case 8:
                    if (mmProgressDialog != null)
                        mmProgressDialog.dismiss();
                    break;
                case 4:
                    Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * Returns false when the archive cannot be parsed, has no signatures or names another package.
     * Otherwise it returns true only when the archive's and the installed app's signature arrays
     * are equal element by element. A missing installed package also gives false.
     */
    private boolean hasSameSignature(File apk) {
        PackageManager pm = getPackageManager();
        try {
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the system installer through ACTION_VIEW with the APK MIME type, in a new task, after
     * the same signature check. A failed check returns without doing anything.
     */
    public void openFile(File file) {
        if (!hasSameSignature(file)) {
            return;
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }

    //启动下载进程
    private Thread loadVersion;

    /**
     * Starts downloadRunnable on a new thread and keeps the thread in loadVersion so onDestroy can
     * interrupt it. Without mounted storage, only a toast is shown.
     */
    private void douwnload() {
        if (ExistSDCard()) {
            loadVersion = new Thread(downloadRunnable);
            loadVersion.start();
        } else {
            Toast.makeText(mContext, "未检测到sd卡，请插入sd卡后再进行更新",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus, sets count above 100 so a running download loop exits at its
        // next check, and interrupts the download thread before the superclass teardown.
        EventBus.getDefault().unregister(this);
        readyToInstall = false;
        count = 101;
        if (loadVersion != null) {
            loadVersion.interrupt();
        }
        super.onDestroy();
    }

    /**
     * Public hook that only finishes this activity.
     */
    public void exit() {
        finish();
    }
}
