/*
 * Shows the current user's QR code image and opens the Umeng share panel. initData builds the
 * title, the message and a Weibo text that appends the user's share URL, and passes them with the
 * launcher icon to setUMShareConfig after initUmeng. handleData loads the QR image through
 * Volley's shared ImageLoader, using the loading drawable as both placeholder and error image. The
 * share button then opens mUMController's panel with that configuration.
 */
package com.prilalio.snowleopard.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.MyVolley;
import com.umeng.socialize.media.UMImage;

public class ShareAppActivity extends BaseActivity {

    private ImageView iv_ercode;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_share_app);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        String targetUrl = mCurUser.getShareurl();
        String title = "我在用【汽车云掌控】";
        String msgContext = "汽车云掌控 - 用手机控制你的爱车";
        // The Weibo text is the message plus the link, for example "汽车云掌控 - 用手机控制你的爱车, 小伙伴快来体验吧: "
        // followed by the URL.
        String weiboShareText = msgContext + ", 小伙伴快来体验吧: " + targetUrl;

        // 友盟分享初始化
        initUmeng();

        // 设置分享内容
        setUMShareConfig(title, msgContext,
                new UMImage(mContext, R.drawable.ic_launcher), targetUrl,
                weiboShareText);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    @Override
    public void initViews() {
        super.setupActionBar(getText(R.string.title_share).toString(),
                1, R.drawable.ic_actionbar_back, -1,
                R.drawable.ic_home_actionbar_bg, -1);

        iv_ercode = (ImageView) findViewById(R.id.iv_ercode);
    }

    @Override
    public void handleData() {
        // 加载二维码图片
        MyVolley.getImageLoader().get(
                mCurUser.getQrcode(),
                ImageLoader.getImageListener(iv_ercode,
                        R.drawable.ic_loading_common, R.drawable.ic_loading_common));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        // 返回
            case R.id.iv_ab_left_btn:
                finish();

                break;

            case R.id.btn_share:
                // openShare takes an Activity, so mContext is cast here.
                mUMController.openShare((Activity) mContext, false);
                break;

            default:
                break;
        }
    }

}
