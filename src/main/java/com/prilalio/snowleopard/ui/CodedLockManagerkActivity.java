/*
 * Runs one screen that sets, changes or removes a lock code of length 4 for the current user, with
 * the mode taken from an int extra or from saved state. Keys from the NumericKeyboard callbacks go
 * into NumericEditText, whose finish callback routes the entered string by mode. Init asks for the
 * code twice and stores it when both entries match. Close compares the entry with the stored
 * pattern and clears it on a match. Reset first checks the old code, then reuses the two-entry
 * init flow for the new one. Wrong entries in close and reset mode count down static counters, and
 * at zero the stored pattern and password are cleared and login opens.
 */
package com.prilalio.snowleopard.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.prilalio.snowleopard.MGApp;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.bean.CodeLockEvent;
import com.prilalio.snowleopard.bean.User;
import com.prilalio.snowleopard.ui.widget.NumericEditText;
import com.prilalio.snowleopard.ui.widget.NumericKeyboard;
import com.prilalio.snowleopard.ui.widget.SimpleDialogBuilder;
import com.prilalio.snowleopard.utils.LockPatternPref;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;

public class CodedLockManagerkActivity extends BaseActivity implements
		NumericKeyboard.OnNumericKeyboardListener, NumericEditText.OnNumericEditTextListener {
	/**
	 * Screen modes, read from the SET_CODEDLOCK_TYPE extra or bundle key into mActivityType.
	 */
	public static final int CODEDLOCK_MANAGER_TYPE_RESET = 0;
	public static final int CODEDLOCK_MANAGER_TYPE_INIT = 1;
	public static final int CODEDLOCK_MANAGER_TYPE_CLOSE = 2;

	/**
	 * Steps within reset mode, held in mResetType: first verify the old code, then enter the new
	 * one twice.
	 */
	public static final int TYPE_RESET_CHECK = 3;
	public static final int TYPE_RESET_CHANGE = 4;

	public static final String SET_CODEDLOCK_TYPE = "SetCodedLockType";
	private TextView mPrompt;
	private TextView mErrorPrompt;
	private TextView mExplainPrompt;
	private NumericKeyboard mKeyboard;
	private NumericEditText mNumericEditText;
	private Context mContext;
	private View mInputRl;

	/**
	 * First entry of a new code during init or reset-change. Empty means the screen is waiting for
	 * that first entry, and a mismatch sets it back to empty.
	 */
	private String mCodeLock = "";
	/**
	 * Stored code read from LockPatternPref at start, or from the bundle on recreation, and
	 * compared against entries in close and reset-check.
	 */
	private String mPatternStr;
	private Activity mActivity;
	private int mActivityType;
	private int mResetType;
	/**
	 * These are static, so failed attempts carry over to later instances of this screen in the
	 * same process until initTimes or a correct old code resets them. With the start value of 4,
	 * wrong entries leave 3, 2, 1 and 0, and the fifth wrong entry triggers forgetPassword.
	 */
	private static int mRetryTimesResetLock = 4;
	private static int mRetryTimesCloseLock = 4;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_set_coded_lock);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		mContext = this;
		mActivity = this;
		// After recreation the mode comes from the bundle and defaults to reset if the key is
		// missing. The stored pattern is also taken from the bundle rather than read again from
		// preferences.
		if (null != savedInstanceState) {
			mActivityType = savedInstanceState.getInt(SET_CODEDLOCK_TYPE,
					CODEDLOCK_MANAGER_TYPE_RESET);
			mPatternStr = savedInstanceState.getString("patternStr", "");
		} else {
			// The launching intent must carry extras, because getExtras() returns null when there
			// are none.
			mActivityType = getIntent().getExtras().getInt(SET_CODEDLOCK_TYPE);
			mPatternStr = LockPatternPref.getInstance().getLockPattern(
					mCurUser.getUserId());
		}
		// Reset mode always begins at the check step. mResetType is not written to the bundle, so
		// a recreated reset screen returns to asking for the old code.
		if (mActivityType == CODEDLOCK_MANAGER_TYPE_RESET) {
			mResetType = TYPE_RESET_CHECK;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(SET_CODEDLOCK_TYPE, mActivityType);
		outState.putString("patternStr", mPatternStr);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initViews() {
		super.setupActionBar("", 1,
				R.drawable.ic_actionbar_back, -1,
				R.drawable.ic_home_actionbar_bg, -1);
		mPrompt = (TextView) findViewById(R.id.set_coded_lock_prompt);
		mErrorPrompt = (TextView) findViewById(R.id.set_codedlock_tv_prompt_error);
		mExplainPrompt = (TextView) findViewById(R.id.set_codedlock_tv_prompt_explain);
		mInputRl = findViewById(R.id.include_set_coded_lock_et);
		startmInputAnimation(mInputRl, this);
		initParam();
	}

	// 初始化一些参数
	private void initParam() {

		initTitle(mActivityType);
		if (null == mKeyboard) {
			mKeyboard = new NumericKeyboard(this);
		}
		mKeyboard.setOnNumericKeyboardListener(this);
		initmNumericEditText();
		// Shows the remaining tries on open when a counter is below 4 from earlier failures, for
		// example "2" after two wrong entries on a previous visit.
		if (!mErrorPrompt.isShown()) {
			if ((mActivityType == CODEDLOCK_MANAGER_TYPE_RESET)
					&& (mRetryTimesResetLock < 4)) {
				mErrorPrompt.setText(String.format(
						getString(R.string.verify_codedlock_tv_prompt_retry_times),
						mRetryTimesResetLock));
				mErrorPrompt.setVisibility(View.VISIBLE);
			} else if ((mActivityType == CODEDLOCK_MANAGER_TYPE_CLOSE)
					&& (mRetryTimesCloseLock < 4)) {
				mErrorPrompt.setText(String.format(
						getString(R.string.verify_codedlock_tv_prompt_retry_times),
						mRetryTimesCloseLock));
				mErrorPrompt.setVisibility(View.VISIBLE);
			}
		}

	}

	private void initTitle(int activityType) {
		switch (activityType) {
		case CODEDLOCK_MANAGER_TYPE_RESET:
			// 重置密码
			setTitle(R.string.codedlock_reset_tv_prompt_reset);
			// 右上角忘记密码
			setActionBarRightBtnTxt(R.string.verify_codedlock_tv_forget);
			// 提示输入原密码
			mPrompt.setText(R.string.codedlock_reset_tv_prompt_old);
			break;
		case CODEDLOCK_MANAGER_TYPE_INIT:
			// 设置安全锁
			setTitle(R.string.set_coded_lock_title);
			mExplainPrompt.setVisibility(View.VISIBLE);
			break;
		case CODEDLOCK_MANAGER_TYPE_CLOSE:
			// 关闭安全锁
			setTitle(R.string.coded_lock_title_close);
			// 右上角忘记密码
			setActionBarRightBtnTxt(R.string.verify_codedlock_tv_forget);
			break;
		default:
			break;
		}
	}

	private void initmNumericEditText() {
		if (null == mNumericEditText) {
			mNumericEditText = new NumericEditText(this);
			mNumericEditText.setOnNumericEditTextListener(this);
		}
	}

	@Override
	public void handleData() {
	}

	// 密码输入一次完成后 调用此方法
	private void changePage(String input) {
		mNumericEditText.clearNumericEditText();
		// The next prompt depends on the mode and, in reset mode, on the step. A first entry is
		// followed by the "enter again" text.
		freshPrompt(mActivityType);
	}

	private void freshPrompt(int activityType) {
		switch (mActivityType) {
		case CODEDLOCK_MANAGER_TYPE_RESET:
			if (mResetType == TYPE_RESET_CHECK) {
				// 提示重新输入原安全锁密码
				mPrompt.setText(R.string.verify_codedlock_tv_prompt_retry);
			} else {
				// 提示再次输入新安全锁密码
				mPrompt.setText(R.string.codedlock_reset_tv_prompt_new_again);
			}
			break;
		case CODEDLOCK_MANAGER_TYPE_INIT:
			// 提示再次输入安全锁密码
			mPrompt.setText(R.string.codedlock_tv_prompt_set_again);
			break;
		case CODEDLOCK_MANAGER_TYPE_CLOSE:
			// 提示重新输入安全锁密码
			mPrompt.setText(R.string.verify_codedlock_tv_prompt_retry);
			break;
		default:
			break;
		}
	}

	// 刷新错误提示并减少剩余尝试次数
	private void freshErrorPrompt() {
		// The text shows the counter before the decrement, so the first wrong entry displays 4 and
		// leaves 3.
		String resPrompt;
		switch (mActivityType) {
		case CODEDLOCK_MANAGER_TYPE_RESET:
			resPrompt = String.format(
					getString(R.string.verify_codedlock_tv_prompt_retry_times),
					mRetryTimesResetLock);
			mErrorPrompt.setText(resPrompt);
			mRetryTimesResetLock--;
			break;
		case CODEDLOCK_MANAGER_TYPE_CLOSE:
			resPrompt = String.format(
					getString(R.string.verify_codedlock_tv_prompt_retry_times),
					mRetryTimesCloseLock);
			mErrorPrompt.setText(resPrompt);
			mRetryTimesCloseLock--;
			break;
		default:
			break;
		}
	}

	// 忘记密码 回到登录界面
	private void forgetPassword() {
		// Clears the try counters, the stored pattern and the saved password hash, then opens
		// login. A failed database update is only logged, and login still opens.
		initTimes();
		// Writes an empty pattern, the same value the close path writes when the lock is removed.
		LockPatternPref.getInstance().beginTransaction()
				.setLockPattern(mCurUser.getUserId(), "").commit();
		try {
			mCurUser.setUserPwd("");

			Dao<User, String> userDao = User.getDao(MGApp.getHelper());
			userDao.update(mCurUser);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(mContext, LoginActivity.class);
		// CLEAR_TASK with NEW_TASK finishes every activity in the task and makes login its root,
		// so Back cannot return to the lock screens.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	// 右上角的忘记密码的点击事件
	public void onForgetClick(View v) {
		VerifyCodedLockActivity.showTowButtonDialog(mActivity);
	}

	private void handleInputFinish(String input) {
		// Entries of any other length are ignored here.
		if (input.length() == 4) {
			switch (mActivityType) {
			case CODEDLOCK_MANAGER_TYPE_RESET:
				handleCodedLockReset(input, CODEDLOCK_MANAGER_TYPE_RESET);
				break;
			case CODEDLOCK_MANAGER_TYPE_INIT:
				handleCodedLockInit(input, CODEDLOCK_MANAGER_TYPE_INIT);
				break;
			case CODEDLOCK_MANAGER_TYPE_CLOSE:
				handleCodedLockClose(input, CODEDLOCK_MANAGER_TYPE_CLOSE);
				break;
			default:
				break;
			}
		}
	}

	private void handleCodedLockReset(String input, int activityType) {
		// The check step reuses the close comparison. The change step hides the forget button and
		// reuses the init flow, passing reset so that success shows the reset toast and posts no
		// event.
		if (mResetType == TYPE_RESET_CHANGE) {
			setActionBarRightBtnVisibility(View.INVISIBLE);
			handleCodedLockInit(input, activityType);
		} else {
			handleCodedLockClose(input, activityType);
		}

	}

	private void handleCodedLockInit(String input, int activity) {
		// A three-way choice. An empty mCodeLock stores the first entry, a matching second entry
		// commits it, and anything else starts over. For example, 1234 followed by 1243 clears
		// mCodeLock, shakes the input and restores the first-entry prompt.
		if (null != mCodeLock && mCodeLock.equals("")) {
			mCodeLock = input;
			changePage(input);
			showAnimation(mInputRl, this, false);
		} else if (null != mCodeLock && mCodeLock.equals(input)) {
			LockPatternPref.getInstance().beginTransaction()
					.setLockPattern(mCurUser.getUserId(), input).commit();
			if (activity == CODEDLOCK_MANAGER_TYPE_RESET) {
				mToast.toastMsg(R.string.codedlock_reset_success);
			} else if (activity == CODEDLOCK_MANAGER_TYPE_INIT) {
				EventBus.getDefault().post(
						new CodeLockEvent().setCodeLockOpenSuccess(true));
				mToast.toastMsg(R.string.set_coded_lock_success);
			}
			onBackButtonClicked();
		} else {
			mCodeLock = "";
			changePage(input);
			showAnimation(mInputRl, this, true);
			mPrompt.setText(R.string.codedlock_tv_prompt_set);
			if (mExplainPrompt.isShown()) {
				mExplainPrompt.setVisibility(View.GONE);
			}
			mErrorPrompt.setText(R.string.codedlock_tv_atypism);
			mErrorPrompt.setVisibility(View.VISIBLE);
		}
	}

	private void handleCodedLockClose(String input, int activityType) {
		// Close mode is tested through the field, while reset is tested through the argument
		// passed by handleCodedLockReset.
		if (mPatternStr.equals(input)) {
			if (mActivityType == CODEDLOCK_MANAGER_TYPE_CLOSE) {
				mToast.toastMsg(R.string.coded_lock_title_closed);
				initTimes();
				LockPatternPref.getInstance().beginTransaction()
						.setLockPattern(mCurUser.getUserId(), "").commit();
				EventBus.getDefault().post(
						new CodeLockEvent().setCodeLockCloseSuccess(true));
				onBackButtonClicked();
			} else if (activityType == CODEDLOCK_MANAGER_TYPE_RESET) {
				mPrompt.setText(R.string.codedlock_reset_tv_prompt_new);
				mResetType = TYPE_RESET_CHANGE;
				// A correct old code restores the reset counter, so later reset visits start with
				// the full number of tries.
				mRetryTimesResetLock = 4;
				mNumericEditText.clearNumericEditText();
				startmInputAnimation(mInputRl, this);
			}
		} else {
			if (activityType == CODEDLOCK_MANAGER_TYPE_RESET) {
				// At 1 the last-warning dialog appears but the try still counts down below. At 0
				// the data is wiped and the screen closes, and the return skips the prompt and
				// counter updates.
				if (mRetryTimesResetLock == 1) {
					TextView alertTextView = (TextView) mInflater.inflate(
							R.layout.layout_alert_dialog_view, null);
					alertTextView
							.setText(R.string.verify_codedlock_tv_prompt_last_warning);
					new SimpleDialogBuilder(mContext)
							.setContentView(alertTextView)
							.setPositiveButton(
									R.string.button_iknow,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).create().show();
				} else if (mRetryTimesResetLock == 0) {
					forgetPassword();
					onBackButtonClicked();
					return;
				}
			} else {
				// The close counter follows the same rules as the reset counter above.
				if (mRetryTimesCloseLock == 1) {
					TextView alertTextView = (TextView) mInflater.inflate(
							R.layout.layout_alert_dialog_view, null);
					alertTextView
							.setText(R.string.verify_codedlock_tv_prompt_last_warning);
					new SimpleDialogBuilder(mContext)
							.setContentView(alertTextView)
							.setPositiveButton(
									R.string.button_iknow,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).create().show();
				} else if (mRetryTimesCloseLock == 0) {
					forgetPassword();
					onBackButtonClicked();
					return;
				}
			}
			// The steps run in this order: set the retry prompt, shake, clear the digits, show the
			// error line, then set its text and decrement the counter.
			freshPrompt(mActivityType);
			showAnimation(mInputRl, this, true);
			mNumericEditText.clearNumericEditText();
			mErrorPrompt.setVisibility(View.VISIBLE);
			freshErrorPrompt();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_ab_left_btn:
			onBackButtonClicked();
			break;
		case R.id.tv_ab_right_btn:
			// The action bar's right button wipes the data and opens login without the
			// confirmation dialog that onForgetClick shows.
			forgetPassword();
			break;
		default:
			break;
		}
	}

	@Override
	public void onNumericEditTextFinish(String input) {
		handleInputFinish(input);
	}

	@Override
	public void onCancleClick() {
		onBackButtonClicked();
	}

	@Override
	public void onDeleteClick() {
		mNumericEditText.onDeleteClick();
	}

	@Override
	public void onNumericClick(int keyCode) {
		// Any key press hides the error line. INVISIBLE keeps its layout space, so the input does
		// not shift.
		mErrorPrompt.setVisibility(View.INVISIBLE);
		mNumericEditText.onNumericClick(keyCode);
	}

	/**
	 * Public and static so the counters can be restored without an instance. forgetPassword and a
	 * successful close call it here.
	 */
	public static void initTimes() {
		mRetryTimesResetLock = 4;
		mRetryTimesCloseLock = 4;
	}

	/**
	 * A shake marks a wrong or mismatched entry, and a slide-in marks a step forward.
	 */
	public static void showAnimation(View rl, Context context, boolean isError) {
		if (isError) {
			startmInputShakeAnimation(rl, context);
		} else {
			startmInputAnimation(rl, context);
		}
	}

	// 平移动画
	public static void startmInputAnimation(View rl, Context context) {
		Animation anim = AnimationUtils.loadAnimation(context,
				R.anim.push_left_in);
		rl.startAnimation(anim);
	}

	// 左右摇动动画
	private static void startmInputShakeAnimation(View rl, Context context) {
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.shake_x);
		rl.startAnimation(anim);
	}

	public void onBackButtonClicked() {
		finish();
		// Must run right after finish() to replace the default exit transition.
		overridePendingTransition(R.anim.appear_prompt,
				R.anim.push_out_from_top);
	}

	@Override
	public void onBackPressed() {
		onBackButtonClicked();
		super.onBackPressed();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Repeated events from a held MENU key are consumed, while every other key event is passed
		// on.
		if (event.getRepeatCount() > 0) {
			if (KeyEvent.KEYCODE_MENU == event.getKeyCode()) {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
