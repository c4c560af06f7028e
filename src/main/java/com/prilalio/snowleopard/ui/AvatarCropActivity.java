/*
 * Shows the image at a path given by the launcher in a cropping view, then posts the cropped
 * result on the default EventBus and closes when the done button is pressed. The path survives
 * recreation, and the image is loaded only when a path is present.
 */
package com.prilalio.snowleopard.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.ui.widget.ClipImageView;
import com.prilalio.snowleopard.utils.ImageUtils;

import de.greenrobot.event.EventBus;

public class AvatarCropActivity extends BaseActivity {

	private Context mContext;
	private String mImgPath;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_avatar_crop);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		mContext = this;
		// Saved state uses the key "mImgPath" while the launching intent uses "imgPath".
		if (savedInstanceState != null) {
			mImgPath = savedInstanceState.getString("mImgPath");
		} else {
			mImgPath = getIntent().getStringExtra("imgPath");
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("mImgPath", mImgPath);
		super.onSaveInstanceState(outState);
	}

	private ClipImageView mClipImageView;

	@Override
	public void initViews() {
		super.setupActionBar(getText(R.string.title_avater_crop).toString(), 2,
				R.drawable.ic_actionbar_back, R.drawable.ic_done_white,
				R.drawable.ic_home_actionbar_bg, -1);

		mClipImageView = (ClipImageView) findViewById(R.id.src_pic);
		if (mImgPath != null) {
			Bitmap bitmap = ImageUtils.getResizeBitMap(mContext, mImgPath);
			mClipImageView.setImageBitmap(bitmap);
		}
	}

	@Override
	public void handleData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_ab_left_btn:
			finish();
			break;
		case R.id.iv_ab_right_btn:
			// Whatever clip() returns is posted as the event before the screen closes.
			EventBus.getDefault().post(mClipImageView.clip());
			finish();
			break;
		default:
			break;
		}
	}
}
