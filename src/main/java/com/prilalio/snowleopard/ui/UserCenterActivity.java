/*
 * Shows the current user's profile (name, driving years, gender, city, account and avatar) and
 * lets the user change it on screen. The profile comes from the launching intent or from saved
 * state, is drawn by loadUserInfo, and is fetched again from the server whenever a UserInfo event
 * arrives on the EventBus. Name, city and driving years are edited in one shared input dialog.
 * Gender and avatar are picked in two bottom popups, and each popup's slide-out animation ends in
 * a handler message that acts on mFlag. Camera or gallery photos go to the crop screen by file
 * path, and a Bitmap event sets the avatar. The EventBus registration made in initData is undone
 * in onDestroy.
 */
package com.prilalio.snowleopard.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.ApiClient;
import com.prilalio.snowleopard.api.GlobalNetErrorHandler;
import com.prilalio.snowleopard.api.MyVolley;
import com.prilalio.snowleopard.bean.UserInfo;
import com.prilalio.snowleopard.ui.widget.CircleImageView;
import com.prilalio.snowleopard.ui.widget.MGProgressDialog;
import com.prilalio.snowleopard.ui.widget.SimpleDialog;
import com.prilalio.snowleopard.ui.widget.SimpleDialogBuilder;
import com.prilalio.snowleopard.utils.ImageUtils;
import com.prilalio.snowleopard.utils.SoftInputUtils;
import com.prilalio.snowleopard.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterActivity extends BaseActivity implements View.OnTouchListener {
	private static final int REQUEST_PIC_FROM_CAMREA = 2;
	/**
	 * Evaluates to 4, so the two request codes stay distinct in onActivityResult.
	 */
	private static final int REQUEST_PIC_FROM_ALBUM = REQUEST_PIC_FROM_CAMREA * 2;

	private TextView tv_user_name, tv_drive_age, tv_user_city, tv_user_account;
	private TextView tv_user_gender, tv_gender_male, tv_gender_female, tv_gender_select_cancel;
	private TextView tv_from_camera, tv_from_local_album, tv_select_cancel;
	private CircleImageView civ_avatar;
	private UserInfo mUserInfo;
	private int mUserDriveAge = 0;
	private SimpleDialog mSimpleDialog;
	private EditText mEditText;
	private PopupWindow photoPicerPopupWindow, genderPicerPopupWindow;

	private Animation footerApperAnim, footerDisapperAnim;

	private View mRootView, photoPickerMainView, photoPickerView, genderPickerView, genderPickerMainView;
	private String imgFilePath;
	private boolean mSex;
	private MGProgressDialog mProgressDialog;
	private Bitmap mAvatarBitmap;

	/**
	 * Runs when footerDisapperAnim ends. It dismisses whichever popup is showing, so the slide-out
	 * is seen before the window closes, and then performs the choice recorded in mFlag. Flags with
	 * no case here (-1, 9, 18) only close the popup.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 7777) {
				if (photoPicerPopupWindow != null && photoPicerPopupWindow.isShowing()) {
					photoPicerPopupWindow.dismiss();
				}
				if (genderPicerPopupWindow != null && genderPicerPopupWindow.isShowing()) {
					genderPicerPopupWindow.dismiss();
				}
				switch (mFlag) {
				// 从相册选择
				case 3:
					pickPhotoFromGallery();
					break;
				// 拍摄照片
				case 4:
					prepareAndTurnToCamrea();
					break;
				// 男士
				case 16:
					tv_user_gender.setText(getText(R.string.gender_male));
					mSex = true;
					break;
				// 女士
				case 17:
					tv_user_gender.setText(getText(R.string.gender_female));
					mSex = false;
					break;
				}
			}
			return true;
		}
	});
	/**
	 * Records which action is pending. The values are 1 for name, 8 for driving years, 10 for
	 * city, 9 when the gender picker opens, 16 and 17 for male and female, 18 for gender cancel, 3
	 * for album, 4 for camera, and -1 for none. It is read both by the dialog's confirm button and
	 * by mHandler.
	 */
	private int mFlag = -1;

	@Override
	public void setContentView() {
		mRootView = mInflater.inflate(R.layout.activity_user_center, null);
		setContentView(mRootView);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Must stay paired with the unregister in onDestroy; otherwise the finished activity would
		// keep receiving Bitmap and UserInfo events.
		EventBus.getDefault().register(this);
		mProgressDialog = new MGProgressDialog(mContext);
		// After a restart the saved copy wins over the intent extra, so edits fetched by
		// reqUserInfo survive rotation.
		if (savedInstanceState != null) {
			mUserInfo = (UserInfo) savedInstanceState.getSerializable("userInfo");
		} else {
			mUserInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Uses the same "userInfo" key that initData reads back.
		outState.putSerializable("userInfo", mUserInfo);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initViews() {
		super.setupActionBar(getText(R.string.title_user_info).toString(), 2, R.drawable.ic_actionbar_back,
				R.drawable.ic_actionbar_edit, R.drawable.ic_home_actionbar_bg, -1);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_drive_age = (TextView) findViewById(R.id.tv_drive_age);
		tv_user_gender = (TextView) findViewById(R.id.tv_user_gender);
		tv_user_city = (TextView) findViewById(R.id.tv_user_city);
		tv_user_account = (TextView) findViewById(R.id.tv_user_account);
		civ_avatar = (CircleImageView) findViewById(R.id.civ_avatar);

		// A single EditText serves all three text fields. onClick reconfigures its filters, text,
		// hint and key listener before each showing, and mFlag tells the confirm button which
		// field receives the result.
		mEditText = (EditText) mInflater.inflate(R.layout.layout_input, null);
		mSimpleDialog = new SimpleDialogBuilder(mContext).setTitle(R.string.prompt)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whitch) {
						// Confirm only copies the input into the matching TextView. Nothing is
						// sent to the server here.
						if (mFlag == 1) {
							tv_user_name.setText(mEditText.getText());
						} else if (mFlag == 8) {
							// The digits-only key listener and the 2-character filter keep this
							// input within 0 to 99; an unedited "5 年" arrives as "5 ". An empty
							// or non-numeric entry keeps the previous drive age.
							try {
								mUserDriveAge = Integer.parseInt(mEditText.getText().toString().trim());
								tv_drive_age.setText(mEditText.getText());
							} catch (NumberFormatException e) {
							}
						} else if (mFlag == 10) {
							tv_user_city.setText(mEditText.getText());
						}
						SoftInputUtils.hideSoftInput(mContext);
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whitch) {
						dialog.dismiss();
					}
				}).setContentView(mEditText).create();

		footerApperAnim = AnimationUtils.loadAnimation(mContext, R.anim.bottom_slide_in);
		footerDisapperAnim = AnimationUtils.loadAnimation(mContext, R.anim.bottom_slide_out);
		// Only the disappear animation has a listener. Every popup close therefore goes through
		// mHandler, whether it comes from a button or from a touch on the popup background.
		footerDisapperAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mHandler.sendEmptyMessage(7777);
			}
		});
		photoPickerView = mInflater.inflate(R.layout.layout_popup_photo_picker, null);
		// The touch listener is on the full-screen popup root, so a touch that no inner button
		// consumes reaches onTouch and closes the popup.
		photoPickerView.setOnTouchListener(this);
		photoPickerMainView = photoPickerView.findViewById(R.id.ll_photo_picker_wrapper);
		tv_from_camera = (TextView) photoPickerView.findViewById(R.id.tv_from_camera);
		tv_from_local_album = (TextView) photoPickerView.findViewById(R.id.tv_from_local_album);
		tv_select_cancel = (TextView) photoPickerView.findViewById(R.id.tv_select_cancel);
		tv_from_camera.setOnClickListener(this);
		tv_from_local_album.setOnClickListener(this);
		tv_select_cancel.setOnClickListener(this);
		// Both popups are MATCH_PARENT in both directions so their root view covers the whole
		// screen and catches those background touches. The wrapper view is the part that slides.
		photoPicerPopupWindow = new PopupWindow(photoPickerView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		photoPicerPopupWindow.setFocusable(true);
		photoPicerPopupWindow.setOutsideTouchable(true);
		photoPicerPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		genderPickerView = mInflater.inflate(R.layout.layout_popup_gender_picker, null);
		genderPickerView.setOnTouchListener(this);
		genderPickerMainView = genderPickerView.findViewById(R.id.ll_gender_picker_wrapper);
		tv_gender_male = (TextView) genderPickerView.findViewById(R.id.tv_gender_male);
		tv_gender_female = (TextView) genderPickerView.findViewById(R.id.tv_gender_female);
		tv_gender_select_cancel = (TextView) genderPickerView.findViewById(R.id.tv_gender_select_cancel);
		tv_gender_male.setOnClickListener(this);
		tv_gender_female.setOnClickListener(this);
		tv_gender_select_cancel.setOnClickListener(this);
		genderPicerPopupWindow = new PopupWindow(genderPickerView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		genderPicerPopupWindow.setFocusable(true);
		genderPicerPopupWindow.setOutsideTouchable(true);
		genderPicerPopupWindow.setBackgroundDrawable(new BitmapDrawable());

	}

	/**
	 * Any Bitmap posted to the default EventBus becomes the avatar and is also kept in
	 * mAvatarBitmap.
	 */
	public void onEventMainThread(Bitmap bitmap) {
		civ_avatar.setImageBitmap(bitmap);
		mAvatarBitmap = bitmap;
	}

	/**
	 * The payload is ignored; a UserInfo event only triggers a fresh fetch for the current user
	 * id.
	 */
	public void onEventMainThread(UserInfo userInfo) {
		reqUserInfo();
	}

	/**
	 * The progress dialog is shown at request start and dismissed on any response. Only a response
	 * with "error" equal to 0 replaces mUserInfo with the parsed "result" object and redraws the
	 * screen; other responses leave the current data in place. Network failures go to
	 * GlobalNetErrorHandler, which also receives the progress dialog.
	 */
	private void reqUserInfo() {
		ApiClient.getUserInfo(mCurUser.getUserId(), new ApiClient.onReqStartListener() {
			@Override
			public void onReqStart() {
				mProgressDialog.setMessage(R.string.loading).show();
			}
		}, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mProgressDialog.dismiss();
				try {
					if (response.has("error") && response.getInt("error") == 0) {
						mUserInfo = JSON.parseObject(response.getJSONObject("result").toString(), UserInfo.class);
						loadUserInfo(mUserInfo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
	}

	@Override
	public void handleData() {
		// With no extra and no saved state, the fields keep their layout defaults until a UserInfo
		// event triggers reqUserInfo.
		if (mUserInfo != null) {
			loadUserInfo(mUserInfo);
		}
	}

	private void loadUserInfo(UserInfo userInfo) {
		// The avatar is loaded only when a URL is present, with ic_avatar_holder used as both the
		// loading and the error image.
		if (!StringUtils.isEmpty(userInfo.getAvatar())) {
			MyVolley.getImageLoader().get(
					mUserInfo.getAvatar(),
					ImageLoader.getImageListener(civ_avatar, R.drawable.ic_avatar_holder,
							R.drawable.ic_avatar_holder));
		}
		tv_user_name.setText(mUserInfo.getName());
		// -1 marks an unknown value. Otherwise the number is followed by " 年", so 5 shows as "5
		// 年". The drive-age dialog later parses that text back.
		if (mUserInfo.getDriveyear() == -1) {
			tv_drive_age.setText(getString(R.string.unknown));
		} else {
			tv_drive_age.setText(new StringBuilder(String.valueOf(mUserInfo.getDriveyear())).append(" " + "年")
					.toString());
		}
		// 0 is female, 1 male and 2 unknown. Any other code leaves the previous gender text
		// unchanged.
		if (mUserInfo.getSex() == 0) {
			tv_user_gender.setText(getString(R.string.gender_female));
		} else if (mUserInfo.getSex() == 1) {
			tv_user_gender.setText(getString(R.string.gender_male));
		} else if (mUserInfo.getSex() == 2) {
			tv_user_gender.setText(getString(R.string.unknown));
		}
		tv_user_city.setText(StringUtils.isEmpty(mUserInfo.getCity()) ? getString(R.string.unknown) : mUserInfo
				.getCity());
		// The account line comes from mCurUser, not from the fetched profile.
		tv_user_account.setText(mCurUser.getUserMobile());
	}

	private void exit() {
		finish();
		// Applied right after finish() so the exit uses these animations instead of the default
		// transition.
		overridePendingTransition(R.anim.appear_prompt, R.anim.push_out_from_top);
	}

	@Override
	public void onBackPressed() {
		exit();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_ab_left_btn:
			exit();
			break;
		// Only shows the gender popup and slides its wrapper in. The choice itself is applied
		// later by mHandler, once the tapped option's slide-out ends.
		case R.id.rl_user_gender:
			mFlag = 9;
			genderPicerPopupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
			genderPickerMainView.startAnimation(footerApperAnim);
			break;
		case R.id.rl_user_city:
			mFlag = 10;
			// The filter also applies to setText below, so a stored city longer than 8 characters
			// is shown cut to 8.
			mEditText.setFilters(new InputFilter[] { new LengthFilter(8) });
			if (StringUtils.isEmpty(tv_user_city.getText())) {
				mEditText.setText("");
			} else {
				mEditText.setText(tv_user_city.getText());
				// Places the cursor after the prefilled text so typing appends to it.
				mEditText.setSelection(mEditText.getText().length());
			}
			mEditText.setHint(R.string.modify_city_hint);
			mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
			mSimpleDialog.setTitle(R.string.dialog_title_modify_city);
			mSimpleDialog.show();
			mEditText.requestFocus();
			break;
		case R.id.rl_user_center_name:
			mFlag = 1;
			mEditText.setFilters(new InputFilter[] { new LengthFilter(8) });
			if (StringUtils.isEmpty(tv_user_name.getText())) {
				mEditText.setText("");
			} else {
				mEditText.setText(tv_user_name.getText());
				mEditText.setSelection(mEditText.getText().length());
			}
			mEditText.setHint(R.string.modify_username_hint);
			mEditText.setKeyListener(DigitsKeyListener.getInstance("\\S"));
			mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
			mSimpleDialog.setTitle(R.string.dialog_title_modify_username);
			mSimpleDialog.show();
			mEditText.requestFocus();
			break;
		case R.id.rl_user_drive_age:
			mFlag = 8;
			// Two characters limit driving years to at most 99. The filter also trims the
			// prefilled display text, for example "12 年" becomes "12".
			mEditText.setFilters(new InputFilter[] { new LengthFilter(2) });
			if (StringUtils.isEmpty(tv_drive_age.getText())) {
				mEditText.setText("");
			} else {
				mEditText.setText(tv_drive_age.getText());
				mEditText.setSelection(mEditText.getText().length());
			}
			mEditText.setHint(R.string.modify_drive_age_hint);
			mEditText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
			mSimpleDialog.setTitle(R.string.dialog_title_modify_drive_age);
			mSimpleDialog.show();
			mEditText.requestFocus();
			break;
		case R.id.rl_user_center_account:
			startActivity(new Intent(mContext, MyAccountActivity.class));
			break;
		case R.id.iv_ab_right_btn:
			// Full profile editing goes to SetUserInfoActivity with the current data. The flag
			// marks that it was opened from here.
			Intent intent = new Intent(mContext, SetUserInfoActivity.class);
			intent.putExtra("userInfo", mUserInfo);
			intent.putExtra("isFromUserCenter", true);
			startActivity(intent);
			break;
		// 选择性别
		case R.id.tv_gender_male:
			// Gender and photo choices only store the flag and start the slide-out. mHandler acts
			// on the flag after the animation ends.
			mFlag = 16;
			genderPickerMainView.startAnimation(footerDisapperAnim);
			break;
		case R.id.tv_gender_female:
			mFlag = 17;
			genderPickerMainView.startAnimation(footerDisapperAnim);
			break;
		case R.id.tv_gender_select_cancel:
			mFlag = 18;
			genderPickerMainView.startAnimation(footerDisapperAnim);
			break;
		// 更换头像
		case R.id.tv_select_cancel:
			// Cancel sets no flag, so mHandler's switch uses whatever mFlag already holds.
			photoPickerMainView.startAnimation(footerDisapperAnim);
			break;
		case R.id.tv_from_local_album:
			mFlag = 3;
			photoPickerMainView.startAnimation(footerDisapperAnim);
			break;
		case R.id.tv_from_camera:
			mFlag = 4;
			photoPickerMainView.startAnimation(footerDisapperAnim);
			break;
		}
	}

	/**
	 * 执行拍照的相关工作
	 */
	public void prepareAndTurnToCamrea() {
		Intent camreaIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Without mounted storage the camera is not launched.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// 只保存在SD卡中
			String imgDirPath = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())
					.append("/").append(getString(R.string.app_name)).append("/camera/").toString();
			// 创建存放临时图片的文件夹
			File imgDirPathFile = new File(imgDirPath);
			if (!imgDirPathFile.exists()) {
				imgDirPathFile.mkdirs();
			}
			String imgName = "IMG_" + StringUtils.getNow() + ".jpg";
			File imgFile = new File(imgDirPathFile, imgName);
			// The capture result carries no path, because the camera writes to EXTRA_OUTPUT.
			// imgFilePath is kept so onActivityResult can pass that file to the crop screen.
			imgFilePath = imgFile.getAbsolutePath();
			Uri mOutPutImgFileUri = Uri.fromFile(imgFile);
			camreaIntent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutImgFileUri);
		} else {
			mToast.toastMsg(getText(R.string.scard_doesnt_exist_camrea_dint_work));
			return;
		}
		startActivityForResult(camreaIntent, REQUEST_PIC_FROM_CAMREA); // 启动相机程序
	}

	// 从相册中选取照片
	protected void pickPhotoFromGallery() {
		try {
			// startActivityForResult throws ActivityNotFoundException when no app handles the
			// intent; the user is then told no album app is installed.
			Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, REQUEST_PIC_FROM_ALBUM);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "系统未安装手机相册应用！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 创建获取图片的intent
	 */
	public static Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		return intent;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks are ignored. Both successful routes open AvatarCropActivity
		// with a file path under "imgPath": the stored camera path, or the album Uri converted
		// through ImageUtils.getRealPathFromURI.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_PIC_FROM_CAMREA) {
				Intent intent = new Intent(mContext, AvatarCropActivity.class);
				intent.putExtra("imgPath", imgFilePath);
				startActivity(intent);
			} else if (requestCode == REQUEST_PIC_FROM_ALBUM) {
				// A gallery result without data is ignored, since there is no Uri to convert.
				if (null != data) {
					Intent intent = new Intent(mContext, AvatarCropActivity.class);
					intent.putExtra("imgPath", ImageUtils.getRealPathFromURI(data.getData(), mContext));
					startActivity(intent);
				}
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches reach here from the two popup roots. The handler resets mFlag to -1, so mHandler
		// only closes the popup, then slides out whichever popup is showing.
		int id = v.getId();
		if (id != R.id.tv_from_camera || id != R.id.tv_from_local_album || id != R.id.tv_gender_male
				|| id != R.id.tv_gender_female) {
			mFlag = -1;
			if (photoPickerMainView != null && photoPicerPopupWindow.isShowing()) {
				photoPickerMainView.startAnimation(footerDisapperAnim);
			}
			if (genderPickerMainView != null && genderPicerPopupWindow.isShowing()) {
				genderPickerMainView.startAnimation(footerDisapperAnim);
			}
		}
		// Returning false leaves the touch unconsumed, so normal handling of the event continues.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Called after super.onDestroy(). Undoes the registration made in initData.
		EventBus.getDefault().unregister(this);
	}
}
