/*
 * Abstract base activity that fixes the start-up order for every screen: it restores shared state,
 * then calls setContentView, then its own init (toast, network banner, then initData), then
 * initViews, then handleData. The user, car list and current car are held in static fields, so
 * every activity in the process sees the same selection, and onSaveInstanceState carries them
 * through recreation. Subclasses build a custom action bar through setupActionBar and then use the
 * small setters, which only work once that has run. The class also provides a car picker dialog
 * that posts the chosen car on EventBus, top-of-screen alert banners, and hooks the analytics,
 * push, crash and share libraries into the lifecycle.
 */
package com.prilalio.snowleopard.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.ApiClient;
import com.prilalio.snowleopard.api.RequestUtils;
import com.prilalio.snowleopard.api.URLs;
import com.prilalio.snowleopard.bean.CarObject;
import com.prilalio.snowleopard.bean.User;
import com.prilalio.snowleopard.receiver.ConnectivityReceiver;
import com.prilalio.snowleopard.receiver.HomeWatcherReceiver;
import com.prilalio.snowleopard.ui.widget.AppMsg;
import com.prilalio.snowleopard.ui.widget.CommonAdapter;
import com.prilalio.snowleopard.ui.widget.MyToast;
import com.prilalio.snowleopard.ui.widget.SimpleDialog;
import com.prilalio.snowleopard.ui.widget.SimpleDialogBuilder;
import com.prilalio.snowleopard.ui.widget.ViewHolder;
import com.prilalio.snowleopard.utils.DimenUtils;
import com.prilalio.snowleopard.utils.ListViewUtils;
import com.prilalio.snowleopard.utils.LockPatternPref;
import com.prilalio.snowleopard.utils.StringUtils;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有Activity的基类，在此进行一些公用操作
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

	/**
	 * Always this activity; it is assigned at the start of onCreate so the helpers and anonymous
	 * listeners below can use it.
	 */
	protected Context mContext;
	protected ImageView iv_ab_left_btn;
	protected RelativeLayout rl_ab_right;
	protected ImageView iv_ab_right_btn;
	protected TextView tv_ab_right_btn;
	protected TextView tv_ab_title;
	protected RelativeLayout rl_ab_title_bg_wrapper;
	protected RelativeLayout rl_actionbar_root;
	protected MyToast mToast;
	/**
	 * Cached car picker dialog; null means getCarObjListDialog builds a fresh one.
	 */
	private SimpleDialog mSimpleDialog;
	/**
	 * The adapter and list view belong to the cached dialog and stay null until it is first built.
	 */
	private CommonAdapter<CarObject> mAdapter;
	private ListView listView;
	/**
	 * Sticky banner shown while the network is down; it is created once per activity in
	 * _initConnectivityReceiver.
	 */
	private AppMsg mAppMsg;
	protected ConnectivityReceiver mConnectivityReceiver; // 网络监听器
	protected LayoutInflater mInflater;
	private ConnectionListener mConnectionListener;
	protected UMSocialService mUMController;
	private AppMsg mReChargeMsg;
	private AppMsg mDeviceLockUpMsg;
	/**
	 * Recharge page address built in showReChargeMsg and read later, when the recharge banner is
	 * tapped.
	 */
	private String mHandCtrlRecordsURL;
	/**
	 * Set by initUmeng so that setUMShareConfig registers the share handlers only once per
	 * activity.
	 */
	private boolean isUmengInited = false;

	/**
	 * One-shot switch. When it is false, the next tap in the car picker keeps the current car,
	 * only notifies the listener, and sets this back to true.
	 */
	protected boolean mIsNeedToChangeCurCar = true;
	/**
	 * Remembers a loss of connection, so the "network available" toast appears only when the
	 * network comes back, not on the first report.
	 */
	private boolean mIsLastLoseConnection = false;

	// 设备线路不可用标志
	protected boolean isDeviceOverdue = false;
	// 设备是否锁机
	protected boolean isDeviceLockUp = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mInflater = getLayoutInflater();
		mContext = this;

		// Restoring before setContentView and the subclass hooks matters because static fields are
		// empty again after the process is recreated, and initData or initViews may read them.
		getRestoredData(savedInstanceState);
		setContentView();

		// _init runs before initViews, so mToast and the network banner already exist when
		// subclass views are set up.
		_init(savedInstanceState);
		initViews();
		handleData();
	}

	/**
	 * Reads the keys written by onSaveInstanceState. A null bundle on a fresh start leaves the
	 * static fields as they are. The token is pushed back only when non-empty, so an empty saved
	 * value never overwrites the token ApiClient already holds.
	 */
	private void getRestoredData(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mCarObjList = (ArrayList<CarObject>) savedInstanceState.getSerializable("carObjList");
			mCurCarObj = (CarObject) savedInstanceState.getSerializable("curCarObj");
			mCurUser = (User) savedInstanceState.getSerializable("curUser");
			if (!StringUtils.isEmpty(savedInstanceState.getString("token"))) {
				ApiClient.setToken(savedInstanceState.getString("token"));
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The key names must match those read in getRestoredData. The token is stored only when
		// non-empty.
		outState.putSerializable("carObjList", mCarObjList);
		outState.putSerializable("curCarObj", mCurCarObj);
		outState.putSerializable("curUser", mCurUser);
		if (!StringUtils.isEmpty(ApiClient.getToken())) {
			outState.putString("token", ApiClient.getToken());
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * 内部初始化
	 * 
	 */
	private void _init(Bundle savedInstanceState) {
		mToast = MyToast.getInstance(mContext);
		// Places the toast at the top, offset 48 dp converted to pixels for this screen.
		mToast.setGravity(Gravity.TOP, 0, DimenUtils.dip2px(this, 48));
		_initConnectivityReceiver();
		// initData runs after the receiver is bound, so a ConnectionListener it registers receives
		// the later callbacks.
		initData(savedInstanceState);
	}

	protected abstract void initData(Bundle savedInstanceState);

	protected void initUmeng() {
		// Registers the single-sign-on handlers, the default share text (the app name), and the
		// platform list and order. It is called lazily by setUMShareConfig or directly by a
		// subclass; the Activity casts work because mContext is this.
		mUMController = UMServiceFactory.getUMSocialService("com.umeng.share");
		// 设置新浪SSO handler
		mUMController.getConfig().setSsoHandler(new SinaSsoHandler());
		String appID = "YOUR_WECHAT_APP_ID";
		String appSecret = "YOUR_WECHAT_APP_SECRET";

		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(mContext, appID, appSecret);
		wxHandler.addToSocialSDK();

		// 添加微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(mContext, appID, appSecret);
		// Same credentials as the handler above; the circle flag makes this second registration
		// the circle variant.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		// 添加qq平台
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity) mContext, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler((Activity) mContext, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qZoneSsoHandler.addToSocialSDK();

		// 设置友盟分享评论中的分享文字
		mUMController.setShareContent(getString(R.string.app_name));

		// 设置分享的平台
		mUMController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ);

		// 设置分享的平台的顺序
		mUMController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ);
		isUmengInited = true;
	}

	/**
	 * Builds one content object per configured platform and hands each to the controller. The
	 * QZone entry always uses the launcher icon instead of umImage. The Sina entry uses
	 * weiBoConten as its text and targetUrl also as its app website.
	 */
	public void setUMShareConfig(String title, String shareContent, UMImage umImage, String targetUrl, String weiBoConten) {

		if (!isUmengInited) {
			initUmeng();
		}

		// 配置分享微信时的消息
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setTitle(title);
		weixinContent.setShareContent(shareContent);
		weixinContent.setShareImage(umImage);
		weixinContent.setTargetUrl(targetUrl);
		mUMController.setShareMedia(weixinContent);

		// 配置分享微信朋友圈时的消息
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setTitle(title);
		circleMedia.setShareContent(shareContent);
		circleMedia.setShareImage(umImage);
		circleMedia.setTargetUrl(targetUrl);
		mUMController.setShareMedia(circleMedia);

		// 配置分享QQ时的消息
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(shareContent);
		qqShareContent.setTitle(title);
		qqShareContent.setShareImage(umImage);
		qqShareContent.setTargetUrl(targetUrl);
		mUMController.setShareMedia(qqShareContent);

		// 配置分享QQ空间时的消息
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setTitle(title);
		qzone.setShareContent(shareContent);
		qzone.setShareImage(new UMImage(mContext, R.drawable.ic_launcher));
		qzone.setTargetUrl(targetUrl);
		mUMController.setShareMedia(qzone);

		// 配置分享新浪微博时的消息
		SinaShareContent sinaShareContent = new SinaShareContent();
		sinaShareContent.setTitle(title);
		sinaShareContent.setShareContent(weiBoConten);
		sinaShareContent.setShareImage(umImage);
		sinaShareContent.setTargetUrl(targetUrl);
		sinaShareContent.setAppWebSite(targetUrl);
		mUMController.setShareMedia(sinaShareContent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards single-sign-on results to the handler registered for this requestCode. Nothing
		// happens if sharing was never set up, and request codes with no handler are left to
		// subclasses.
		if (mUMController != null) {
			// 根据requestCode获取对应的SsoHandler
			UMSsoHandler ssoHandler = mUMController.getConfig().getSsoHandler(requestCode);
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}

	protected abstract void initViews();

	protected abstract void handleData();

	/**
	 * 设置Activity显示的界面
	 */
	protected abstract void setContentView();

	protected void setupActionBar(int sTitleResId, int whichStyle, int iResLeft, int iResRight, int bgResActionBar, int bgResTitle) {
		// Resolves the string resource, then delegates to the String overload below.
		String sTitle = getText(sTitleResId).toString();
		setupActionBar(sTitle, whichStyle, iResLeft, iResRight, bgResActionBar, bgResTitle);
	}

	/**
	 * 设置ActionBar
	 * 
	 * @param sTitle
	 *            : actionbar的标题
	 * @param whichStyle
	 *            : 以哪种标准来设置，有四种标准，依次为1到4
	 * @param iResLeft
	 *            : 左边的图标样式ID
	 * @param iResRight
	 *            : 右边的图标号 source ID
	 * @param bgResId
	 *            :标题区域的背景图片
	 * @param bgResTitle
	 *            :标题名称的背景图片
	 */
	protected void setupActionBar(String sTitle, int whichStyle, int iResLeft, int iResRight, int bgResId, int bgResTitle) {
		// With no action bar it returns before inflating, so the cached view fields stay null and
		// the setters below do nothing.
		ActionBar actionBar = getActionBar();
		if (null == actionBar) {
			Log.e("actionBar", "actionBar is null");
			return;
		}

		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		// Guards against a call made before onCreate has assigned mInflater.
		if (mInflater == null) {
			mInflater = getLayoutInflater();
		}
		View actionbarView = mInflater.inflate(R.layout.layout_actionbar_generic, null);
		rl_ab_title_bg_wrapper = (RelativeLayout) actionbarView.findViewById(R.id.rl_ab_title_bg_wrapper);
		rl_actionbar_root = (RelativeLayout) actionbarView.findViewById(R.id.rl_actionbar_root);
		tv_ab_title = (TextView) actionbarView.findViewById(R.id.tv_ab_title);
		iv_ab_left_btn = (ImageView) actionbarView.findViewById(R.id.iv_ab_left_btn);
		rl_ab_right = (RelativeLayout) actionbarView.findViewById(R.id.rl_ab_right);
		iv_ab_right_btn = (ImageView) actionbarView.findViewById(R.id.iv_ab_right_btn);
		tv_ab_right_btn = (TextView) actionbarView.findViewById(R.id.tv_ab_right_btn);

		// A value of -1 for either background keeps the one defined in the layout.
		if (bgResId != -1) {
			rl_actionbar_root.setBackgroundResource(bgResId);
		}
		// 标题名称设置
		if (bgResTitle != -1) {
			rl_ab_title_bg_wrapper.setBackgroundResource(bgResTitle);
		}
		if (null != tv_ab_title) {
			tv_ab_title.setText(sTitle);
		}

		// Style 1 shows only the left button. Style 2 shows both buttons. Styles 3 and 4 show a
		// button only when its icon id is given. Style 4 also adds a down arrow to the title and
		// makes it clickable. Any other value leaves the layout's defaults.
		switch (whichStyle) {
		case 1:
			if (-1 != iResLeft) {
				iv_ab_left_btn.setImageResource(iResLeft);
			}
			iv_ab_left_btn.setVisibility(View.VISIBLE);
			// INVISIBLE hides the right button but keeps its space in the layout.
			iv_ab_right_btn.setVisibility(View.INVISIBLE);

			tv_ab_title.setClickable(false);
			break;
		case 2:
			if (-1 != iResRight) {
				iv_ab_right_btn.setImageResource(iResRight);
			}
			// Style 2 shows both buttons even when an id is -1; such a button keeps the layout's
			// default image.
			iv_ab_right_btn.setVisibility(View.VISIBLE);

			if (-1 != iResLeft) {
				iv_ab_left_btn.setImageResource(iResLeft);
			}
			iv_ab_left_btn.setVisibility(View.VISIBLE);

			tv_ab_title.setClickable(false);
			break;
		case 3:
			// Here a -1 id leaves that button at whatever visibility the layout gives it.
			if (-1 != iResLeft) {
				iv_ab_left_btn.setImageResource(iResLeft);
				iv_ab_left_btn.setVisibility(View.VISIBLE);
			}
			if (-1 != iResRight) {
				iv_ab_right_btn.setImageResource(iResRight);
				iv_ab_right_btn.setVisibility(View.VISIBLE);
			}
			tv_ab_title.setClickable(false);

			break;
		case 4:
			if (-1 != iResLeft) {
				iv_ab_left_btn.setImageResource(iResLeft);
				iv_ab_left_btn.setVisibility(View.VISIBLE);
			}
			if (-1 != iResRight) {
				iv_ab_right_btn.setImageResource(iResRight);
				iv_ab_right_btn.setVisibility(View.VISIBLE);
			}
			// Puts the arrow at the right end of the title text at its natural size.
			Drawable drawableDown = getResources().getDrawable(R.drawable.titlebar_arrow_down);
			tv_ab_title.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableDown, null);
			tv_ab_title.setClickable(true);
			break;
		default:
			break;
		}
		// The custom view fills the action bar in both directions.
		actionBar.setCustomView(actionbarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
	}

	protected void setActionBarBg(int bgResId) {
		// Like the setters below, this does nothing until setupActionBar has cached the views.
		if (rl_actionbar_root != null) {
			rl_actionbar_root.setBackgroundResource(bgResId);
		}
	}

	protected void setTitle(String sTitle) {
		if (null != tv_ab_title)
			tv_ab_title.setText(sTitle);
	}

	@Override
	public void setTitle(int sTitleResId) {
		if (null != tv_ab_title)
			tv_ab_title.setText(sTitleResId);
	}

	protected void setActionBarRightBtn(int iResId) {
		if (null != iv_ab_right_btn)
			iv_ab_right_btn.setImageResource(iResId);
	}

	protected void setActionBarLeftBtn(int iResId) {
		if (null != iv_ab_left_btn)
			iv_ab_left_btn.setImageResource(iResId);
	}

	protected void setActionBarRightBtnTxt(int btnTextResId) {
		// Switches the right side from an icon to text: the text view becomes visible and the
		// image is removed from layout with GONE.
		if (null != tv_ab_right_btn || null != iv_ab_right_btn) {
			tv_ab_right_btn.setText(btnTextResId);
			tv_ab_right_btn.setVisibility(View.VISIBLE);
			iv_ab_right_btn.setVisibility(View.GONE);

		}
	}

	protected void setActionBarRightBtnVisibility(int visibility) {
		// Hides or shows the whole right-hand container, text and icon together.
		if (null != rl_ab_right)
			rl_ab_right.setVisibility(visibility);
	}

	/**
	 * Static, so all activities share the same user, car list and current car; onSaveInstanceState
	 * and getRestoredData carry them across process recreation.
	 */
	public static User mCurUser;
	protected onCarChangeListener mOnCarChangeListener;
	public static ArrayList<CarObject> mCarObjList = new ArrayList<CarObject>();
	public static CarObject mCurCarObj;

	interface onCarChangeListener {
		public void onCarChanged(CarObject carObj);
	}

	/**
	 * 返回当前用户
	 * 
	 * @return {@link User} 当前用户
	 */
	protected User getCurUser() {
		return mCurUser;
	}

	/**
	 * 设置当前用户
	 * 
	 * @param curUser
	 *            - 当前用户
	 */
	protected void setCurUser(User curUser) {
		// A null argument is ignored, so the user cannot be cleared through this setter.
		if (curUser != null) {
			mCurUser = curUser;
		}
	}

	/**
	 * 显示当前用户车辆的对话框<br/>
	 * 
	 * @return 车辆列表对话框<br/>
	 */
	protected Dialog getCarObjListDialog() {

		// Returns the cached dialog. After setCarObjList clears the cache, the next call builds it
		// again.
		return mSimpleDialog != null ? mSimpleDialog : _initCarObjListDialog();
	}

	private Dialog _initCarObjListDialog() {
		final View view = mInflater.inflate(R.layout.layout_dialog_list_generic, null);
		listView = (ListView) view.findViewById(R.id.lv_listview);
		// The adapter keeps the list object that mCarObjList points to right now. updateCarObjList
		// edits that object in place, so the dialog sees the change. setCarObjList swaps in a new
		// object, so it drops a dialog already built here and the next call builds it again.
		mAdapter = new CommonAdapter<CarObject>(mContext, mCarObjList, R.layout.list_item_my_car) {

			@Override
			public void convert(ViewHolder holder, CarObject item) {
				holder.setText(R.id.tv_car_brand, item.getVehbrand() + "-" + item.getVehseries());
				holder.setText(R.id.tv_carLicenseNo, item.getVehname());

				// The logo is loaded only for a non-empty URL; otherwise the row keeps the
				// layout's default image.
				if (!StringUtils.isEmpty(item.getVehlog())) {
					holder.setImageByUrl(R.id.iv_car_logo, item.getVehlog(), R.drawable.ic_car_logo_holder, R.drawable.ic_car_logo_holder);
				}

				// The row whose id equals the current car's id gets the selected mark, and every
				// other row has it cleared, because rows are reused.
				if (null != mCurCarObj && mCurCarObj.getId() == item.getId()) {
					holder.setSelected(R.id.iv_car_selected, true);
				} else {
					holder.setSelected(R.id.iv_car_selected, false);

				}
			}
		};
		listView.setAdapter(mAdapter);
		ListViewUtils.setListViewHeightBasedOnChildren(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {
				// 切换当前车辆
				if (mIsNeedToChangeCurCar) {
					if (mCarObjList != null) {
						setCurCarObj(mCarObjList.get(pos));
					}
					setTitle(mCurCarObj.getVehbrand() + " " + mCurCarObj.getVehname());
					EventBus.getDefault().post(mCurCarObj);
				} else {
					mIsNeedToChangeCurCar = true;
				}
				// The listener is called in both branches with whatever car is current after the
				// tap.
				if (mOnCarChangeListener != null) {
					mOnCarChangeListener.onCarChanged(mCurCarObj);
				}
				mSimpleDialog.dismiss();
			}
		});

		// The button group is hidden, so tapping a row is the only way to choose, and the tap also
		// dismisses the dialog.
		mSimpleDialog = new SimpleDialogBuilder(mContext).setContentView(view).setTitle(R.string.title_my_car).create().setBtnGroupVisibility(View.GONE);

		return mSimpleDialog;
	}

	protected void setOnCarChangedListenr(onCarChangeListener onCarChangeListener) {
		// Null is ignored, so an existing listener cannot be removed through this method.
		if (onCarChangeListener != null) {
			mOnCarChangeListener = onCarChangeListener;
		}
	}

	/**
	 * 获取车辆列表
	 * 
	 * @return ArrayList<CarObject>
	 */
	protected ArrayList<CarObject> getCarObjList() {
		// Both branches return the field itself: the shared list, not a copy, so a caller's edits
		// show up in the picker.
		return mCarObjList == null ? null : mCarObjList;
	}

	/**
	 * 设置车辆列表
	 * 
	 * @param carObjList
	 *            - 车辆列表
	 */
	protected void setCarObjList(ArrayList<CarObject> carObjList) {
		// Null is ignored. Dismissing before dropping the cache closes a picker that is on screen.
		if (carObjList != null) {
			mCarObjList = carObjList;
			if (mSimpleDialog != null) {
				mSimpleDialog.dismiss();
				mSimpleDialog = null;
			}
		}
	}

	/**
	 * Copies the given cars into the existing list object, creating one if none exists, so the
	 * adapter keeps seeing the same list. An empty argument leaves the list empty; null changes
	 * nothing.
	 */
	protected void updateCarObjList(List<CarObject> carObjList) {
		if (carObjList != null) {
			if (mCarObjList == null) {
				mCarObjList = new ArrayList<CarObject>();
			} else {
				mCarObjList.clear();
			}

			mCarObjList.addAll(carObjList);

			// Builds the dialog if needed, so that mAdapter and listView are non-null before they
			// are refreshed below.
			getCarObjListDialog();
			mAdapter.notifyDataSetChanged();
			ListViewUtils.setListViewHeightBasedOnChildren(listView);
		}
	}

	/**
	 * 获取当前车辆
	 * 
	 * @return 当前车辆
	 */
	protected CarObject getCurCarObj() {
		// Returns null when there is no list. With no current car and a non-empty list, the first
		// car is stored and returned: for [A, B] it gives A and keeps A. With an empty list and no
		// current car it returns null. An existing current car is returned without checking that
		// it is still in the list.
		return mCarObjList == null ? null : mCurCarObj == null && !mCarObjList.isEmpty() ? (mCurCarObj = mCarObjList.get(0)) : mCurCarObj;
	}

	/**
	 * @param curCarObj
	 *            当前车辆对象
	 */
	protected void setCurCarObj(CarObject curCarObj) {
		// Null is ignored, so the current car cannot be cleared here.
		if (curCarObj != null) {
			mCurCarObj = curCarObj;
		}
	}

	/**
	 * 初始化网络监听器
	 */
	private void _initConnectivityReceiver() {
		// A sticky message with the top priority; tapping its wrapper opens the system settings
		// screen.
		mAppMsg = AppMsg.makeText(this, getText(R.string.network_unavaliable), new AppMsg.Style(AppMsg.LENGTH_STICKY, R.color.sticky), R.layout.layout_app_toast_msg_sticky);
		mAppMsg.setPriority(Integer.MAX_VALUE);
		mAppMsg.setAnimation(R.anim.slide_in_top, R.anim.slide_out_top);
		mAppMsg.getView().findViewById(R.id.rl_msg_wrapper).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Settings.ACTION_SETTINGS));
			}
		});
		// Bound here and unbound in onDestroy; the two calls form a pair for each activity.
		mConnectivityReceiver = new ConnectivityReceiver(mContext);
		mConnectivityReceiver.bind(mContext);
		mConnectivityReceiver.setOnNetworkAvailableListener(new ConnectivityReceiver.OnNetworkAvailableListener() {

			@Override
			public void onNetworkUnavailable() {
				// The isShowing check keeps repeated loss reports from showing the banner again;
				// the flag set below arms the recovery toast.
				if (!mAppMsg.isShowing()) {
					mAppMsg.show();
				}
				if (mConnectionListener != null) {
					mConnectionListener.onNetworkUnavailableCallback();
				}
				mIsLastLoseConnection = true;
			}

			@Override
			public void onNetworkAvailable() {
				if (mAppMsg.isShowing()) {
					mAppMsg.cancel();
				}
				// The flag starts false, so an "available" report with no earlier loss hides the
				// banner silently, with no toast.
				if (mIsLastLoseConnection) {
					mToast.toastMsg(R.string.network_avaliable);
				}
				mIsLastLoseConnection = false;
				if (mConnectionListener != null) {
					mConnectionListener.onNetworkAvailableCallback();
				}
			}
		});
	}

	/**
	 * 设置网络连接变化监听
	 * 
	 * @param connectionListener
	 *            网络连接变化监听器
	 */
	protected void setConnectionListener(ConnectionListener connectionListener) {
		// Passing null stops the callbacks, because both are null-checked.
		this.mConnectionListener = connectionListener;
	}

	/**
	 * 网络连接变化监听器接口
	 */
	protected interface ConnectionListener {

		/**
		 * 网络可使用回调
		 */
		public void onNetworkAvailableCallback();

		/**
		 * 网络不可使用回调
		 */
		public void onNetworkUnavailableCallback();
	}

	/**
	 * 普通红色警告框（Alert Dialog）
	 * 
	 * @param stringResId
	 *            警告框要显示的内容
	 */
	protected void showAlertMsg(int stringResId) {
		AppMsg appMsg = AppMsg.makeText(this, stringResId, AppMsg.STYLE_ALERT);
		appMsg.setPriority(Integer.MAX_VALUE);
		appMsg.setAnimation(R.anim.slide_in_top, R.anim.slide_out_top);
		// Cancelling all queued messages first leaves only this one visible; the three show
		// methods below behave the same way.
		AppMsg.cancelAll();
		appMsg.show();
	}

	/**
	 * 绿色确认框（Confirm Dialog）
	 * 
	 * @param stringResId
	 *            确认框要显示的内容
	 */
	protected void showConfirmMsg(int stringResId) {
		AppMsg appMsg = AppMsg.makeText(this, stringResId, AppMsg.STYLE_CONFIRM);
		appMsg.setPriority(Integer.MAX_VALUE);
		appMsg.setAnimation(R.anim.slide_in_top, R.anim.slide_out_top);
		AppMsg.cancelAll();
		appMsg.show();
	}

	/**
	 * 蓝色信息框（Info Dialog）
	 * 
	 * @param stringResId
	 *            信息框要显示的内容
	 */
	protected void showInfoMsg(int stringResId) {
		AppMsg appMsg = AppMsg.makeText(this, stringResId, AppMsg.STYLE_INFO);
		appMsg.setPriority(Integer.MAX_VALUE);
		appMsg.setAnimation(R.anim.slide_in_top, R.anim.slide_out_top);
		AppMsg.cancelAll();
		appMsg.show();
	}

	/**
	 * 自定义的信息框
	 * 
	 * @param stringResId
	 *            信息框要显示的内容
	 * @param colorResId
	 *            信息框背景颜色的资源ID
	 */
	protected void showCustomMsg(int stringResId, int colorResId) {
		// Short-lived message whose background uses the given color resource.
		AppMsg appMsg = AppMsg.makeText(this, stringResId, new AppMsg.Style(AppMsg.LENGTH_SHORT, colorResId));
		appMsg.setPriority(Integer.MAX_VALUE);
		appMsg.setAnimation(R.anim.slide_in_top, R.anim.slide_out_top);
		AppMsg.cancelAll();
		appMsg.show();
	}

	/**
	 * 显示充值信息框
	 */
	protected void showReChargeMsg() {
		// Needs mCurUser and mCurCarObj to be set. The query holds user id, token, car id and app
		// key, fixed at the time of this call, and the banner's tap opens it in WebActivity.
		isDeviceOverdue = true;
		mHandCtrlRecordsURL = URLs.MOBILE_PAY + "?userid=" + mCurUser.getUserId() + "&token=" + mCurUser.getAuthToken() + "&objectid="
				+ mCurCarObj.getId() + "&appkey=" + RequestUtils.getAppKey(mContext);
		// Each call makes a new banner and replaces the stored one, so cancelRechargeMsg cancels
		// only the latest.
		mReChargeMsg = AppMsg.makeText(this, getText(R.string.recharge_alert), new AppMsg.Style(AppMsg.LENGTH_STICKY, R.color.sticky), R.layout.layout_app_toast_msg_sticky);
		mReChargeMsg.setPriority(Integer.MAX_VALUE);
		mReChargeMsg.setAnimation(R.anim.slide_in_top, R.anim.slide_out_top);
		mReChargeMsg.getView().findViewById(R.id.rl_msg_wrapper).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent forwardIntent = new Intent();
				forwardIntent.setClass(mContext, WebActivity.class);
				forwardIntent.putExtra("title", getString(R.string.service_app_label_recharge_online));
				forwardIntent.putExtra("url", mHandCtrlRecordsURL);
				forwardIntent.putExtra("fromFlag", 3);

				startActivity(forwardIntent);

			}
		});
		AppMsg.cancelAll();
		mReChargeMsg.show();
	}

	/**
	 * 取消充值信息框
	 */
	protected void cancelRechargeMsg() {
		if (mReChargeMsg != null) {
			mReChargeMsg.cancel();
		}
	}

	/**
	 * 显示锁机信息框
	 */
	protected void showLockUpMsg() {
		// Sets the lock flag for subclasses, then shows a sticky banner; tapping it clears every
		// message, itself included.
		isDeviceLockUp = true;
		mDeviceLockUpMsg = AppMsg.makeText(this, getText(R.string.arrearage_alert), new AppMsg.Style(AppMsg.LENGTH_STICKY, R.color.sticky), R.layout.layout_app_toast_msg_sticky);
		mDeviceLockUpMsg.setPriority(Integer.MAX_VALUE);
		mDeviceLockUpMsg.setAnimation(R.anim.slide_in_top, R.anim.slide_out_top);
		mDeviceLockUpMsg.getView().findViewById(R.id.rl_msg_wrapper).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppMsg.cancelAll();
			}
		});
		AppMsg.cancelAll();
		mDeviceLockUpMsg.show();
	}

	/**
	 * 关闭锁机信息框
	 */
	protected void cancelDeviceLockUpMsg() {
		if (mDeviceLockUpMsg != null) {
			mDeviceLockUpMsg.cancel();
		}
	}

	/**
	 * Static, so at most one receiver is held for the process. onPause unregisters it before the
	 * next activity's onResume can register another.
	 */
	private static HomeWatcherReceiver mHomeKeyReceiver = null;

	private static void registerHomeKeyReceiver(Context context) {
		Log.d(context.getString(R.string.app_name), "registerHomeKeyReceiver");
		mHomeKeyReceiver = new HomeWatcherReceiver();
		final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// ACTION_CLOSE_SYSTEM_DIALOGS is a system broadcast that is also sent when the home key is
		// pressed.
		context.registerReceiver(mHomeKeyReceiver, homeFilter);
	}

	private static void unregisterHomeKeyReceiver(Context context) {
		Log.d(context.getString(R.string.app_name), "unregisterHomeKeyReceiver");
		if (null != mHomeKeyReceiver) {
			context.unregisterReceiver(mHomeKeyReceiver);
			mHomeKeyReceiver = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Registers only when the current user has a saved lock pattern that is not empty.
		if (mCurUser != null && !StringUtils.isEmpty(LockPatternPref.getInstance().getLockPattern(mCurUser.getUserId()))) {
			registerHomeKeyReceiver(this);
		}

		JPushInterface.onResume(BaseActivity.this);
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		// Unregisters with the same activity that registered in onResume, since each resume is
		// paired with a pause.
		if (null != mHomeKeyReceiver) {
			unregisterHomeKeyReceiver(this);
		}

		JPushInterface.onPause(BaseActivity.this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the receiver bound in _initConnectivityReceiver.
		mConnectivityReceiver.unbind(mContext);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Crash-reporting session start and stop follow onStart and onStop.
		TestinAgent.onStart(mContext);
	}

	@Override
	protected void onStop() {
		super.onStop();
		TestinAgent.onStop(mContext);
	}

	// 各个网络请求的标志
	public class REQ {

		public final static int REQ_CAR_CONDITION = 801; // 车况请求标志位
	}

	protected int mReqCode = -1; // 请求码，默认-1

}
