// Stand-in for UMeng share's UMSocialService: keeps the content per platform; openShare opens Android's share chooser.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseShareContent;

import java.util.EnumMap;
import java.util.Map;

public class UMSocialService {
	private final SocializeConfig mConfig = new SocializeConfig();
	private final Map<SHARE_MEDIA, BaseShareContent> mMedia = new EnumMap<>(SHARE_MEDIA.class);
	private String mText;

	public SocializeConfig getConfig() {
		return mConfig;
	}

	public void setShareContent(String text) {
		mText = text;
	}

	public void setShareMedia(BaseShareContent content) {
		mMedia.put(content.getTargetPlatform(), content);
	}

	// shares the content of the first configured platform that has one
	public void openShare(Activity activity, boolean forceLogin) {
		String title = mText, text = mText;
		for (SHARE_MEDIA p : mConfig.mPlatforms) {
			BaseShareContent c = mMedia.get(p);
			if (c != null) {
				title = c.getTitle();
				text = c.getShareContent() + (c.getTargetUrl() != null ? " " + c.getTargetUrl() : "");
				break;
			}
		}
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(send, title));
	}
}
