// Stand-in for UMeng share's BaseShareContent: title, text and link for one platform.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class BaseShareContent {
	private final SHARE_MEDIA mPlatform;
	private String mTitle, mText, mUrl;

	protected BaseShareContent(SHARE_MEDIA platform) {
		mPlatform = platform;
	}

	public SHARE_MEDIA getTargetPlatform() {
		return mPlatform;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setShareContent(String text) {
		mText = text;
	}

	public String getShareContent() {
		return mText;
	}

	public void setTargetUrl(String url) {
		mUrl = url;
	}

	public String getTargetUrl() {
		return mUrl;
	}

	public void setShareImage(UMImage image) {
	}
}
