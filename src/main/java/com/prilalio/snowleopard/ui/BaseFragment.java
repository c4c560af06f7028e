/*
 * Base fragment that restores the logged-in user, sets up the context and toast, builds a custom
 * action bar, and reports page views to MobclickAgent. In onCreate, getRestoredData runs before
 * _init, so the user comes from the saved Bundle or from the arguments before anything else uses
 * it. mCurUser is static, so every fragment built on this class reads and writes the same user.
 * setupActionBar casts mContext to Activity, so it only works once onCreate has run. The analytics
 * page name is the runtime subclass's simple name.
 */
package com.prilalio.snowleopard.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.bean.User;
import com.prilalio.snowleopard.ui.widget.MyToast;
import com.umeng.analytics.MobclickAgent;

/**
 * Fragment基类。<br>
 * 
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	protected Context mContext;
	/**
	 * Uses getClass() on the runtime object, so each subclass reports its own class name to
	 * onPageStart and onPageEnd.
	 */
	private final String mPageName = this.getClass().getSimpleName();

	// 以下是ActionBar的组件
	protected RelativeLayout rl_actionbar_root;
	protected RelativeLayout rl_ab_title_bg_wrapper;
	protected TextView tv_ab_title;
	protected ImageView iv_ab_left_btn;
	protected ImageView iv_ab_right_btn;

	// 当前登录用户信息
	protected static User mCurUser;
	/**
	 * Fetched from the host activity the first time setupActionBar runs, then reused.
	 */
	private LayoutInflater mInflater;
	protected MyToast mToast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getRestoredData(savedInstanceState);
		_init();
	}

	/**
	 * 恢复Activity销毁之前的保存数据。
	 * 
	 * @param savedInstanceState
	 */
	private void getRestoredData(Bundle savedInstanceState) {
		// A non-null Bundle means the fragment is being recreated, so the copy written by
		// onSaveInstanceState takes priority over the arguments.
		if (savedInstanceState != null) {
			mCurUser = (User) savedInstanceState.getSerializable("curUser");
		} else {
			// On first creation the fragment must have been given arguments, since getArguments()
			// is null otherwise and this call would throw.
			mCurUser = (User) getArguments().getSerializable("curUser");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Writes the shared static user so that getRestoredData can read it back under the same
		// "curUser" key.
		outState.putSerializable("curUser", mCurUser);

		super.onSaveInstanceState(outState);
	}

	/**
	 * 初始化相关的属性。
	 */
	private void _init() {
		// mContext is the host activity, which is why setupActionBar can cast it back to Activity.
		mContext = getActivity();
		mToast = MyToast.getInstance(getActivity());
	}

	/**
	 * 初始化ActionBar。<br>
	 * 该方法提供了ActionBar的几种样式，以适应不同界面的需要。具体参考以下几种： <li>
	 * 1：只有左侧按钮+居中标题，且标题不可点击 <br>
	 * <li>2：左右各有一个按钮+居中标题，且标题不可点击 <br>
	 * <li>3：左右按钮仅在给出资源ID时显示+居中标题，且标题不可点击 <br>
	 * <li>4：同3，标题右侧带向下的箭头，且标题可点击 <br>
	 * <li>其他数字：只设置标题 <br>
	 * <p>
	 * 无论这几种样式如何变换，都可以单独特殊化显示之，只需要在设置好模板样式之后，再进行具体化的赋值，或者其它操作即可。
	 * 
	 * @param title 标题的文字 
	 * @param whichStyle 想用哪一个样式
	 * @param leftBtnResId 左侧按钮的图片资源ID，-1表示不设置
	 * @param rightBtnResId 右侧按钮的图片资源ID，-1表示不设置
	 * @param actionBarBgResId ActionBar的背景资源ID，-1表示不设置
	 * @param titileBgResId 标题的背景资源ID，-1表示不设置
	 */
	protected void setupActionBar(String title, int whichStyle,int leftBtnResId, 
			int rightBtnResId, int actionBarBgResId, int titileBgResId) {
		ActionBar actionBar = ((Activity)mContext).getActionBar();
		// Without an action bar the method only logs and returns, so the action bar view fields
		// keep the values from any earlier call, or null.
		if (actionBar == null) {
			Log.e("actionBar", "actionBar is null");
			return;
		}
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		if (mInflater == null) mInflater = ((Activity)mContext).getLayoutInflater();
		// A fresh view is inflated on every call, and all five view fields are rebound to it. Any
		// listeners set on the old views are therefore lost.
		View actionBarView = mInflater.inflate( R.layout.layout_actionbar_generic, null);

		// 初始化相关的View
		rl_ab_title_bg_wrapper = (RelativeLayout) actionBarView .findViewById(R.id.rl_ab_title_bg_wrapper);
		rl_actionbar_root = (RelativeLayout) actionBarView .findViewById(R.id.rl_actionbar_root);
		tv_ab_title = (TextView) actionBarView.findViewById(R.id.tv_ab_title);
		iv_ab_left_btn = (ImageView) actionBarView.findViewById(R.id.iv_ab_left_btn);
		iv_ab_right_btn = (ImageView) actionBarView.findViewById(R.id.iv_ab_right_btn);

		// 赋值
		if (actionBarBgResId != -1)rl_actionbar_root.setBackgroundResource(actionBarBgResId);
		// The value -1 keeps the background defined in the layout. Any other value is treated as a
		// drawable resource ID.
		if (titileBgResId != -1) rl_ab_title_bg_wrapper.setBackgroundResource(titileBgResId);

		if (tv_ab_title != null) tv_ab_title.setText(title);

		// Example: style 1 with leftBtnResId -1 shows the left button with the layout's own image
		// and hides the right button, keeping its space.
		switch (whichStyle) {
		case 1: // Standard Act Bar, Left btn Only
			if(leftBtnResId !=-1) iv_ab_left_btn.setImageResource(leftBtnResId);
			iv_ab_left_btn.setVisibility(View.VISIBLE);
			iv_ab_right_btn.setVisibility(View.INVISIBLE);
			tv_ab_title.setClickable(false);
			break;

		case 2: // Left、Right btns
			if(rightBtnResId!=-1) iv_ab_right_btn.setImageResource(rightBtnResId);
			iv_ab_right_btn.setVisibility(View.VISIBLE);
			if(leftBtnResId !=-1) iv_ab_left_btn.setImageResource(leftBtnResId);
			iv_ab_left_btn.setVisibility(View.VISIBLE);
			tv_ab_title.setClickable(false);
			break;

		case 3: // Left、Right btns, and title text
			// Styles 3 and 4 only change a button when its ID is given. A button passed as -1
			// keeps whatever visibility the layout declares.
			if(leftBtnResId !=-1){
				iv_ab_left_btn.setImageResource(leftBtnResId);
				iv_ab_left_btn.setVisibility(View.VISIBLE);	
			}
			if(rightBtnResId!=-1){
				iv_ab_right_btn.setImageResource(rightBtnResId);
				iv_ab_right_btn.setVisibility(View.VISIBLE);	
			}
			tv_ab_title.setClickable(false);
			break;

		case 4: // Left、Right btns, and clickable title text with arrow
			if(leftBtnResId !=-1){
				iv_ab_left_btn.setImageResource(leftBtnResId);
				iv_ab_left_btn.setVisibility(View.VISIBLE);	
			}
			if(rightBtnResId!=-1){
				iv_ab_right_btn.setImageResource(rightBtnResId);
				iv_ab_right_btn.setVisibility(View.VISIBLE);	
			}
			// Places the down-arrow drawable to the right of the title text at its intrinsic size.
			tv_ab_title.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.titlebar_arrow_down), null);
			tv_ab_title.setClickable(true);
			break;

		// For any other style number, only the title text and the optional backgrounds set above
		// are applied.
		default: // tv_ab_title, Center
			break;
		}

		/**************** 该步骤一定不要忘了，否则ActionBar无法显示自定义的内容************/
		actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		/*******************************************************************************/		
	}

	protected User getCurUser() {
		return mCurUser;
	}

	protected void setCurUser(User cur_user) {
		// Null is ignored, so this setter cannot clear the shared user. A non-null value replaces
		// it for all fragments.
		if (cur_user != null) mCurUser = cur_user;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with onPageStart in onResume, so each visible period is reported once under
		// mPageName.
		MobclickAgent.onPageEnd(mPageName);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
	}

}
