// Stand-in for UMeng share's UMImage (images are not shared by the chooser).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	public UMImage(Context context, int drawableRes) {
	}
}
