// Stand-in for UMeng share's SocializeConfig: the platforms to share to, in order.
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocializeConfig {
	final List<SHARE_MEDIA> mPlatforms = new ArrayList<>();

	public void setSsoHandler(UMSsoHandler handler) {
		if (!mPlatforms.contains(handler.getTargetPlatform()))
			mPlatforms.add(handler.getTargetPlatform());
	}

	// no authorization runs here
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}

	public void setPlatforms(SHARE_MEDIA... platforms) {
		mPlatforms.clear();
		mPlatforms.addAll(Arrays.asList(platforms));
	}

	public void setPlatformOrder(SHARE_MEDIA... platforms) {
		setPlatforms(platforms);
	}
}
