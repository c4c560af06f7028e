/*
 * Shows either a remote page or a locally built HTML fragment in a pull-to-refresh WebView.
 * initData reads its parameters from saved state or the launching intent, then fills in a default
 * title, wraps 4S news content in an HTML page and adds a missing scheme to the URL. initViews
 * sets up the action bar and the WebView, and handleData starts the first load, so it depends on
 * fields set by both. A progress dialog is shown before loads and is closed in
 * SampleWebViewClient.onPageFinished, which also ends a pending pull refresh.
 */
package com.prilalio.snowleopard.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.ui.widget.MGProgressDialog;
import com.prilalio.snowleopard.ui.widget.SimpleDialogBuilder;
import com.prilalio.snowleopard.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.MobclickAgentJSInterface;
import com.umeng.socialize.media.UMImage;

public class WebActivity extends BaseActivity {

	// 友盟页面统计
	private final String mPageName = "WebViewPage";

	// 是否能够分享
	private boolean ifCanShare = false;
	// 是否为资讯的标记位
	private boolean isNews = false;// 默认为false
	// 判断是否为4s资讯界面
	private boolean isFrom4SNews = false;

	/**
	 * The values 0 to 4 each pick an action bar background in initViews; the default -1 matches
	 * none of them and keeps the base background.
	 */
	private int mFromFlag = -1;// 从哪个界面启动

	private String mURL;
	private String mTitle;
	/**
	 * Built only when isFrom4SNews is true, and used for both the first load and refreshes, since
	 * that content has no URL to reload.
	 */
	private String mLoadData;

	// 广告数据
	private String adTitle;
	private String adPostDate;

	// 4s店资讯 数据
	private String m4SNewsRecId;
	private String m4SNewsTitle;
	private String m4SNewsTime;
	private String m4SNewsContent;

	private PullToRefreshWebView pull_refresh_webview;
	private WebView mWebView;
	private MGProgressDialog mProgressDialog;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_webview);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		mProgressDialog = new MGProgressDialog(mContext);
		if (savedInstanceState != null) {
			// Restore keys follow onSaveInstanceState, but the intent keys for the 4S fields are
			// spelled differently ("4SNewsRecId", "4sNewsTitle"), so each set must be kept in step
			// with its own writer. Restored 4S strings default to "" while missing intent extras
			// come back null.
			mURL = savedInstanceState.getString("url");
			mTitle = savedInstanceState.getString("title");
			adTitle = savedInstanceState.getString("adTitle");
			adPostDate = savedInstanceState.getString("adPostDate");
			ifCanShare = savedInstanceState.getBoolean("ifCanShare", false);
			mFromFlag = savedInstanceState.getInt("fromFlag", -1);
			isNews = savedInstanceState.getBoolean("isNews", false);
			isFrom4SNews = savedInstanceState.getBoolean("isFrom4SNews", false);
			m4SNewsRecId = savedInstanceState.getString("m4SNewsRecId", "");
			m4SNewsTitle = savedInstanceState.getString("m4SNewsTitle", "");
			m4SNewsTime = savedInstanceState.getString("m4SNewsTime", "");
			m4SNewsContent = savedInstanceState.getString("m4SNewsContent", "");
		} else {
			Intent intent = getIntent();
			mURL = intent.getStringExtra("url");
			mTitle = intent.getStringExtra("title");
			adTitle = intent.getStringExtra("adTitle");
			adPostDate = intent.getStringExtra("adPostDate");
			ifCanShare = intent.getBooleanExtra("ifCanShare", false);
			mFromFlag = intent.getIntExtra("fromFlag", -1);
			isNews = intent.getBooleanExtra("isNews", false);
			isFrom4SNews = intent.getBooleanExtra("isFrom4SNews", false);
			m4SNewsRecId = intent.getStringExtra("4SNewsRecId");
			m4SNewsTitle = intent.getStringExtra("4sNewsTitle");
			m4SNewsTime = intent.getStringExtra("4SNewsTime");
			m4SNewsContent = intent.getStringExtra("4SNewsContent");
		}

		// A null or empty title falls back to the default news title resource.
		if (StringUtils.isEmpty(mTitle)) {
			mTitle = getText(R.string.title_news_default).toString();
		}

		// 对4s资讯的数据进行处理
		if (isFrom4SNews) {
			// Removes every backslash, so escaped markup such as <p class=\"a\"> becomes <p
			// class="a"> before it is wrapped.
			m4SNewsContent = m4SNewsContent.replace("\\", "");
			// 为4s资讯的内容添加viewport meta标签，使宽度适应手机屏幕
			mLoadData = "<html><head>" + "<meta name='viewport' content='width=device-width, "
					+ "minimum-scale=1.0, maximum-scale=1.0," + "user-scalable=no'/></head><body>" + m4SNewsContent
					+ "</body></html>";
			Log.d("web-content-html", mLoadData);
		}

		// 判断外链的http头，没有则加上
		if (!StringUtils.isEmpty(mURL) && !mURL.contains("http://") && !mURL.contains("https://")) {
			mURL = "http://" + mURL;
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("url", mURL);
		outState.putString("title", mTitle);
		outState.putString("adTitle", adTitle);
		outState.putString("adPostDate", adPostDate);
		outState.putBoolean("ifCanShare", ifCanShare);
		outState.putInt("fromFlag", mFromFlag);
		outState.putBoolean("isNews", isNews);
		outState.putBoolean("isFrom4SNews", isFrom4SNews);
		outState.putString("m4SNewsRecId", m4SNewsRecId);
		outState.putString("m4SNewsTitle", m4SNewsTitle);
		outState.putString("m4SNewsTime", m4SNewsTime);
		outState.putString("m4SNewsContent", m4SNewsContent);

		super.onSaveInstanceState(outState);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initViews() {
		// The share icon is only passed when sharing is allowed; the share handler is the
		// iv_ab_right_btn case in onClick.
		if (ifCanShare) {
			super.setupActionBar(mTitle, 2, R.drawable.ic_actionbar_back,
					R.drawable.ic_actionbar_share, -1, -1);
		} else {
			super.setupActionBar(mTitle, 1, R.drawable.ic_actionbar_back,
					-1, -1, -1);
		}

		if (mFromFlag == 0) {
			setActionBarBg(R.drawable.ic_home_actionbar_bg);
		}
		if (mFromFlag == 1) {
			setActionBarBg(R.drawable.ic_carcondtion_actionbar_bg);
		}
		if (mFromFlag == 2) {
			setActionBarBg(R.drawable.ic_handctrl_actionbar_bg);
		}
		if (mFromFlag == 3) {
			setActionBarBg(R.drawable.ic_convenient_service_actionbar_bg);
		}
		if (mFromFlag == 4) {
			setActionBarBg(R.drawable.ic_4s_actionbar_bg);
		}

		pull_refresh_webview = (PullToRefreshWebView) findViewById(R.id.pull_refresh_webview);
		mWebView = pull_refresh_webview.getRefreshableView();

		// MobclickAgentJSInterface
		new MobclickAgentJSInterface(this, mWebView, new WebChromeClient());

		mWebView.getSettings().setJavaScriptEnabled(true);
		// Without this client, link handling would skip shouldOverrideUrlLoading and the progress
		// dialog would never be dismissed by onPageFinished.
		mWebView.setWebViewClient(new SampleWebViewClient());
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		// 自适应屏幕大小
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);
		mWebView.getSettings().setSupportZoom(true); // 支持缩放
		webSettings.setBuiltInZoomControls(true);// 启用内置缩放
		webSettings.setDisplayZoomControls(false);// 隐藏缩放控件
		// Together with overview mode, the wide viewport scales pages to fit the screen width.
		webSettings.setUseWideViewPort(true);

		pull_refresh_webview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {

			@Override
			public void onRefresh(PullToRefreshBase<WebView> refreshView) {
				// Shown on every pull; onPageFinished dismisses it and completes the refresh.
				mProgressDialog.setMessage(R.string.load_data_waiting).show();

				// 重新加载数据
				if (isFrom4SNews) {
					// The same string is loaded again with empty base and history URLs, as in
					// handleData.
					mWebView.loadDataWithBaseURL("", mLoadData, "text/html", "utf-8", "");
				} else {
					refreshView.getRefreshableView().reload();
				}
			}
		});

	}

	@Override
	public void handleData() {

		// 链接为空时，用Toast提示用户
		if (isFrom4SNews) {
			// This branch shows no progress dialog, but onPageFinished still calls dismiss.
			mWebView.loadDataWithBaseURL("", mLoadData, "text/html", "utf-8", "");
		} else {
			if (!StringUtils.isEmpty(mURL)) {
				Log.d("url", mURL);

				mProgressDialog.setMessage(R.string.load_data_waiting).show();

				mWebView.loadUrl(mURL);
			} else {
				// With no URL there is nothing to show, so the user is told and the activity
				// closes.
				mToast.toastMsg(R.string.url_link_error);
				finish();
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_ab_left_btn:
			// The back button first walks the WebView history and only closes the activity when no
			// earlier page is left.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				finish();
			}
			break;
		case R.id.iv_ab_right_btn: {
			// Shares the URL the activity was opened with, not the page the user may have
			// navigated to since.
			String url = mURL;
			String shareTitle = mTitle;
			String shareContext = "汽车云掌控 - " + adTitle;
			String contentUrl = shareContext;
			UMImage picUrl = new UMImage(mContext, R.drawable.ic_launcher);
			String weiboContent = shareContext + ", 小伙伴快来体验吧: " + url;

			setUMShareConfig(shareTitle, contentUrl, picUrl, url, weiboContent);

			mUMController.openShare((Activity) mContext, false);

			break;
		}
		default:
			break;
		}
	}

	private class SampleWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			// mailto: and geo: links go to another app through ACTION_VIEW; if no app handles
			// them, the failure is only logged.
			if (url.startsWith("mailto:") || url.startsWith("geo:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Log.w("WebActivity", "No app can handle " + url);
				}
			} else if (url.startsWith("tel:")) {
				// A tel: link asks for confirmation first, with the number taken by dropping the
				// four-character prefix: "tel:10086" shows "10086". Android only allows
				// ACTION_CALL, which dials at once, with the CALL_PHONE permission.
				new SimpleDialogBuilder(mContext)
						.setMessage(
								String.format(
										getText(R.string.dialog_call_warning_msg)
												.toString(), url.substring(4)))
						.setPositiveButton(R.string.dialog_call_btn_call,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent(
												Intent.ACTION_CALL,
												Uri.parse(url));
										startActivity(intent);
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();
			} else {
				// Any other link loads in this same WebView, and returning true tells the WebView
				// that the load was handled here.
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// 刷新完成
			if (pull_refresh_webview.isRefreshing()) {
				pull_refresh_webview.onRefreshComplete();
			}

			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The page end is reported here and the page start in onResume, so each visit is timed
		// under mPageName.
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}
}
