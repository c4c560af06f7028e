package com.prilalio.snowleopard.user;

import static com.prilalio.snowleopard.TestUtil.clickDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.TestUtil;
import com.prilalio.snowleopard.ui.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J6 in-app web pages. */
@RunWith(RobolectricTestRunner.class)
public class WebTest extends UserScreens {

	private static WebView webView(WebActivity web) {
		return ((PullToRefreshWebView) web.findViewById(R.id.pull_refresh_webview)).getRefreshableView();
	}

	/** What the engine does once a page has loaded: the page enters the history. */
	private static void loaded(WebView wv) {
		shadowOf(wv).pushEntryToHistory(wv.getUrl());
	}

	@Test
	public void aPageLoadsItsLinksBackWalksHistoryAndTelAsksBeforeCalling() {
		TestUtil.login();
		// as a banner hands it over, the address without its scheme
		WebActivity web = open(WebActivity.class, new Intent().putExtra("url", "app-server.example/snow_v4/H5/share.aspx")
				.putExtra("fromFlag", 0));
		WebView wv = webView(web);
		assertEquals("资讯", text(web, R.id.tv_ab_title));
		assertEquals("http://app-server.example/snow_v4/H5/share.aspx", wv.getUrl());
		loaded(wv);
		WebViewClient client = shadowOf(wv).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(wv, "http://app-server.example/snow_v4/H5/news.aspx?id=1"));
		assertEquals("http://app-server.example/snow_v4/H5/news.aspx?id=1", wv.getUrl());
		loaded(wv);

		client.shouldOverrideUrlLoading(wv, "tel:4008001234");
		assertNotNull(find(dialogView(), TextView.class, "确定拨打 4008001234 吗？"));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		Intent call = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008001234", call.getDataString());
		client.shouldOverrideUrlLoading(wv, "mailto:service@example.com");
		assertEquals(Intent.ACTION_VIEW, shadowOf(web).getNextStartedActivity().getAction());

		web.findViewById(R.id.iv_ab_left_btn).performClick();
		assertEquals("http://app-server.example/snow_v4/H5/share.aspx", wv.getUrl());
		assertFalse(web.isFinishing());
		web.findViewById(R.id.iv_ab_left_btn).performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void noAddressClosesWithTheLinkErrorAndAnHttpsAddressIsKeptWithoutShareIcon() {
		TestUtil.login();
		WebActivity none = open(WebActivity.class, new Intent().putExtra("fromFlag", 0));
		assertEquals("链接地址错误", ShadowToast.getTextOfLatestToast());
		assertTrue(none.isFinishing());

		WebActivity https = open(WebActivity.class, new Intent().putExtra("url", "https://app-server.example/a").putExtra("fromFlag", 3));
		assertEquals("https://app-server.example/a", webView(https).getUrl());
		assertTrue(https.findViewById(R.id.iv_ab_right_btn).getVisibility() != View.VISIBLE);
	}
}
