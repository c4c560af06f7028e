/*
 * Splash screen that uses its launch fade to choose the next screen: the guide, the login page, or
 * a silent login with the stored credentials. initData must have run before the fade ends, because
 * it sets the first-open and can-auto-login flags, and the last user, that redirectTo reads. When
 * auto-login is chosen, handleLogin sends the request and both of its callbacks end in goAction.
 * goAction then routes on the login result, the first-open flag and the stored user's profile
 * state.
 */
package com.prilalio.snowleopard.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalio.snowleopard.MGApp;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.ApiClient;
import com.prilalio.snowleopard.bean.User;
import com.prilalio.snowleopard.utils.LoadPref;
import com.prilalio.snowleopard.utils.StringUtils;
import com.prilalio.snowleopard.utils.VersionUtils;
import com.testin.agent.TestinAgent;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载界面
 * 
 */
public class SplashActivity extends BaseActivity {

	private View mRootView;

	/**
	 * True on the very first launch and on the first launch after the version code changes.
	 */
	private boolean isCurVerFirstOpen;
	private boolean isCurUserCanAutoLogin;
	private User mLastLoginedUser;
	/**
	 * Written only by the login callbacks and read by goAction.
	 */
	private boolean isAutoLoginSuccess = false;

	private LoadPref mLoadPref;

	private String mTelNum;
	private String mEncodedPwd;

	private String mMobileIMEI;
	private String platform = "Android";

	@Override
	public void setContentView() {
		mRootView = mInflater.inflate(R.layout.activity_splash, null);
		setContentView(mRootView);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		TestinAgent.init(mContext);// 在Application或应用首页中初始化即可

		// app version
		int curVersionCode = VersionUtils.getVersionCode();
		// device id
		mMobileIMEI = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		// check first open
		mLoadPref = LoadPref.getInstance();
		// Example: stored version code 5 and current code 6 gives first-open; the preferences are
		// rewritten to 6 at once, so the next launch of version 6 reads false.
		if (mLoadPref.isFristLoad() || mLoadPref.getVersionCode() != curVersionCode) {
			isCurVerFirstOpen = true;
			mLoadPref.beginTransaction().setFirstLoad(false).setVersionCode(curVersionCode).commit();
		} else {
			isCurVerFirstOpen = false;
		}
		// try auto login
		boolean isFromLogout = LoadPref.getInstance().isLastFromLogout();
		// The logout flag is one-shot: clearing it here means only the launch right after a logout
		// skips auto-login.
		if (isFromLogout) {
			isCurUserCanAutoLogin = false;
			LoadPref.getInstance().beginTransaction().setLastFromLogout(false).commit();
		} else {
			String lastLoginedUserId = mLoadPref.getLastLoginUserId();
			if (!StringUtils.isEmpty(lastLoginedUserId)) {

				try {
					// A missing row gives null rather than an exception, and that case is handled
					// below.
					mLastLoginedUser = User.getDao(MGApp.getHelper()).queryForId(lastLoginedUserId);
					if (mLastLoginedUser != null) {
						// Auto-login needs both a stored mobile number and a stored password hash.
						// A missing user, a blank field or a database error all fall back to the
						// guide or login screen.
						if (!StringUtils.isEmpty(mLastLoginedUser.getUserMobile())
								&& !StringUtils.isEmpty(mLastLoginedUser.getUserPwd())) {
							isCurUserCanAutoLogin = true;
						} else {
							isCurUserCanAutoLogin = false;
						}
					} else {
						isCurUserCanAutoLogin = false;
					}
				} catch (SQLException e) {
					isCurUserCanAutoLogin = false;
					e.printStackTrace();
				}
			} else {
				isCurUserCanAutoLogin = false;
			}

		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initViews() {
	}

	@Override
	public void handleData() {
		// 渐变展示启动屏
		AlphaAnimation mAlphaAnimation = new AlphaAnimation(0.6f, 1.0f);
		// The fade goes from 60% to full opacity over 2000 ms, and no redirect happens before it
		// ends.
		mAlphaAnimation.setDuration(2000);

		// The animation runs on later frames, so the listener set right after starting still
		// receives onAnimationEnd.
		mRootView.startAnimation(mAlphaAnimation);
		// 延时处理
		mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				redirectTo();
			}
		});
	}

	/**
	 * 跳转到 登录 OR 引导页面
	 */
	private void redirectTo() {
		Intent intent = new Intent();
		// Auto-login takes priority over the guide. The guide and login branches finish this
		// screen here, while the auto-login branch finishes it only in goAction, after the network
		// reply.
		if (isCurUserCanAutoLogin) {
			handleLogin();
		} else if (isCurVerFirstOpen) {
			intent.setClass(mContext, GuideActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_remain);
		} else {
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_remain);
		}
	}

	private void handleLogin() {
		if (mLastLoginedUser != null) {
			mTelNum = mLastLoginedUser.getUserMobile();
			// The server receives the stored MD5 of the password. The same hash is kept on the
			// returned user.
			mEncodedPwd = mLastLoginedUser.getUserPwd();
			// Both the success and the error listener end in goAction, so the splash leaves
			// whether the request succeeds, fails or returns bad JSON.
			ApiClient.loginInternel(mTelNum, mEncodedPwd, mMobileIMEI, mContext.getPackageName(),
					VersionUtils.getVersionNameStr(), platform, null, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject obj) {
							try {
								// A missing "error" key counts as failure, as does any value other
								// than 0.
								if (obj.has("error") && obj.getInt("error") == 0) {
									JSONObject jsonResult = obj.getJSONObject("result");
									User newuser = JSON.parseObject(jsonResult.toString(), User.class);

									newuser.setUserPwd(mEncodedPwd);
									// The token from the response is stored on ApiClient before
									// the parsed user becomes the current user.
									ApiClient.setToken(newuser.getAuthToken());
									setCurUser(newuser);
									isAutoLoginSuccess = true;
								} else {
									isAutoLoginSuccess = false;
								}
								goAction();
							} catch (JSONException e) {
								e.printStackTrace();
								isAutoLoginSuccess = false;
								goAction();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							isAutoLoginSuccess = false;
							goAction();
						}
					});
		}
	}

	private void goAction() {
		Intent intent = new Intent();
		if (isAutoLoginSuccess) {
			// On a first open the guide is still shown, and the extra tells it the login already
			// succeeded.
			if (isCurVerFirstOpen) {
				intent.putExtra("isAutoLoginSuccess", true);
				intent.setClass(mContext, GuideActivity.class);
			} else {
				// The profile check reads the locally stored user, not the user parsed from the
				// response. A value of 0 sends the user to profile completion with their id and
				// shows a reminder toast.
				if (mLastLoginedUser.getIsData() == 0) {
					intent.setClass(mContext, SetUserInfoActivity.class);
					intent.putExtra("uid", mLastLoginedUser.getUserId());
					mToast.toastMsg(R.string.alert_fill_user_info);
				} else {
					intent.setClass(mContext, MainActivity.class);
					// These flags clear the existing task so the main screen becomes its root.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.putExtra("telNum", mLastLoginedUser.getUserMobile());
				}
			}
		} else {

			if (isCurVerFirstOpen) {
				intent.setClass(mContext, GuideActivity.class);
			} else {
				intent.setClass(mContext, LoginActivity.class);
			}
		}
		// Every branch above ends the same way: start the chosen screen, close the splash and play
		// the slide-in transition.
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_remain);
	}

	@Override
	public void onClick(View v) {
		// Only the action-bar left button is handled here, and it closes the splash.
		switch (v.getId()) {
		case R.id.iv_ab_left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The push SDK's resume call here is paired with its pause call in onPause.
		JPushInterface.onResume(mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(mContext);
	}

}
