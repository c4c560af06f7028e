/*
 * Runs the screen where a user fills in or edits their profile (name, driving years, gender, city
 * and avatar) and submits it to the server. Initial values come from a UserInfo passed in the
 * intent or restored from saved state, and they are copied into the views. The photo and gender
 * pickers are bottom popups that share one slide-out animation and the mFlag field: a tap sets
 * mFlag and starts the slide-out, whose end posts message 7777, and the handler then dismisses the
 * popups and acts on mFlag. A new avatar is launched through AvatarCropActivity and arrives back
 * as a Bitmap event, and on submit the form text is turned back into codes and sent through
 * ApiClient, whose callbacks manage the progress dialog and decide where to navigate.
 */
package com.prilalio.snowleopard.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.ApiClient;
import com.prilalio.snowleopard.api.ApiClient.onReqStartListener;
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

public class SetUserInfoActivity extends BaseActivity implements
		OnTouchListener, ErrorListener, Listener<JSONObject>,
		onReqStartListener {
	private Animation footerApperAnim;
	private Animation footerDisapperAnim;

	private final static int REQUEST_PIC_FROM_CAMREA = 0x2;
	private final static int REQUEST_PIC_FROM_ALBUM = 0x4;
	private final static int REQUEST_LOCK_PATTERN_SETUP = 0x6;
	/**
	 * When true, exit() refuses to leave the screen until a submit has succeeded.
	 */
	private boolean isFromRegister = false;
	private EditText et_user_name;
	private TextView et_drive_age;
	private EditText et_user_idcardnum;
	private TextView tv_user_gender;
	private TextView tv_user_city;
	private EditText mEditText;
	private CircleImageView civ_avatar;
	private String imgFilePath;

	private PopupWindow photoPicerPopupWindow;
	private View photoPickerView;
	private View photoPickerMainView;

	private PopupWindow genderPicerPopupWindow;
	private View genderPickerView;
	private View genderPickerMainView;
	private TextView tv_gender_male;
	private TextView tv_gender_female;
	private TextView tv_gender_select_cancel;

	private View mRootView;
	private SimpleDialog mSimpleDialog;

	private TextView tv_from_camera;
	private TextView tv_from_local_album;
	private TextView tv_select_cancel;

	private Bitmap mAvatarBitmap;
	private String mUsername;
	private String mUserIdCardId;
	private int mUserDriveAge;

	/**
	 * Only message 7777 is handled, and it is sent when footerDisapperAnim ends. Dismissing a
	 * popup only after its slide-out has played lets the animation be seen, and the picked action
	 * then runs with the popups already gone.
	 */
	private Handler mHandler = new Handler(new Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 7777) {
				if (photoPicerPopupWindow != null
						&& photoPicerPopupWindow.isShowing()) {
					photoPicerPopupWindow.dismiss();
				}

				if (genderPicerPopupWindow != null
						&& genderPicerPopupWindow.isShowing()) {
					genderPicerPopupWindow.dismiss();
				}

				// mFlag is read here, after the animation, so it must already hold the choice that
				// was set in onClick; values other than 3, 4, 16 and 17 only close the popups.
				switch (mFlag) {
				case 3:
					pickPhotoFromGallery();
					break;

				case 4:
					prepareAndTurnToCamrea();
					break;
				case 16:
					tv_user_gender.setText(getText(R.string.gender_male));
					break;
				case 17:
					tv_user_gender.setText(getText(R.string.gender_female));
					break;
				default:
					break;
				}
			}
			return true;
		}
	});

	private UserInfo mUserInfo;
	private MGProgressDialog mProgressDialog;
	/**
	 * Holds the pending picker choice shared by both popups and the city dialog: 3 album, 4
	 * camera, 9 gender popup open, 10 city dialog open, 16 male, 17 female, 18 gender cancelled,
	 * -1 nothing.
	 */
	private int mFlag = -1;

	/**
	 * Gender code sent to the server: 0 female, 1 male, 2 unknown, matching the UserInfo.getSex()
	 * mapping in initViews.
	 */
	private int mUserGender = 2;
	private String mUserCity = "";

	private boolean isFromUserCenter;

	/**
	 * Set only after a successful submit on the registration path, and it unlocks exit().
	 */
	private boolean isUserInfoSubmitSuccess = false;

	@Override
	public void setContentView() {
		mRootView = mInflater
				.inflate(R.layout.activity_set_user_info, null);
		setContentView(mRootView);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Registration here is paired with the unregister call in onDestroy, and it is what lets
		// onEventMainThread receive the cropped avatar.
		EventBus.getDefault().register(this);
		mProgressDialog = new MGProgressDialog(mContext);
		mProgressDialog.setCancelable(false);
		// When the activity is recreated, the saved bundle is read instead of the intent, so the
		// camera file path from before the recreation is kept.
		if (savedInstanceState != null) {
			mUserInfo = (UserInfo) savedInstanceState.getSerializable("userInfo");
			isFromUserCenter = savedInstanceState.getBoolean("isFromUserCenter", false);
			isFromRegister = savedInstanceState.getBoolean("isFromRegister", false);
			imgFilePath = savedInstanceState.getString("imgFilePath");
		}else{
			mUserInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
			isFromUserCenter = getIntent().getBooleanExtra("isFromUserCenter", false);
			isFromRegister = getIntent().getBooleanExtra("isFromRegister", false);
		}	  
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// imgFilePath is saved because onActivityResult for the camera reads that path and not the
		// returned intent.
		outState.putSerializable("userInfo", mUserInfo);
		outState.putBoolean("isFromUserCenter", isFromUserCenter);
		outState.putBoolean("isFromRegister", isFromRegister);
		outState.putString("imgFilePath", imgFilePath);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initViews() {
		super.setupActionBar(getText(R.string.user_info_fill).toString(), 1,
				R.drawable.ic_actionbar_back, -1,
				R.drawable.ic_home_actionbar_bg, -1);
		et_user_name = (EditText) findViewById(R.id.et_user_name);
		et_drive_age = (EditText) findViewById(R.id.et_drive_age);
		et_user_idcardnum = (EditText) findViewById(R.id.et_user_idcardnum);
		civ_avatar = (CircleImageView) findViewById(R.id.civ_avatar);
		tv_user_gender = (TextView) findViewById(R.id.tv_user_gender);
		tv_user_city = (TextView) findViewById(R.id.tv_user_city);
		
		// 用户信息赋值
		if (mUserInfo!=null) {
			if(!StringUtils.isEmpty(mUserInfo.getAvatar())){
				MyVolley.getImageLoader().get(mUserInfo.getAvatar(),
						ImageLoader.getImageListener(civ_avatar,
								R.drawable.ic_avatar_holder,
								R.drawable.ic_avatar_holder));
			}
			et_user_name.setText(mUserInfo.getName());
			// A drive year of -1 is shown as the "unknown" text, and handelUserInfoPost turns that
			// exact text back into -1.
			if (mUserInfo.getDriveyear()==-1) {
				et_drive_age.setText(getString(R.string.unknown));
			}else {
				et_drive_age.setText(mUserInfo.getDriveyear()+"");
			}
			// Sex codes 0, 1 and 2 map to female, male and unknown; any other value leaves the
			// gender view with its layout text.
			if(mUserInfo.getSex()==0){
				tv_user_gender.setText(getString(R.string.gender_female));
			}else if(mUserInfo.getSex()==1){
				tv_user_gender.setText(getString(R.string.gender_male));
			}else if(mUserInfo.getSex()==2){
				tv_user_gender.setText(getString(R.string.unknown));
			}
			tv_user_city.setText(StringUtils.isEmpty(mUserInfo.getCity())?getString(R.string.unknown):mUserInfo.getCity());
		}
		
		// One EditText and one dialog are built once and reused; the positive button applies the
		// text only while mFlag is 10, which is set when the city row is tapped.
		mEditText = (EditText) mInflater.inflate(R.layout.layout_input, null);
		mSimpleDialog = new SimpleDialogBuilder(mContext)
				.setTitle(R.string.prompt)
				.setPositiveButton(R.string.confirm, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whitch) {
						if (mFlag == 10) {
							tv_user_city.setText(mEditText.getText());
						}
						SoftInputUtils.hideSoftInput(mContext);
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.cancel, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whitch) {
						dialog.dismiss();
					}
				}).setContentView(mEditText).create();

		footerApperAnim = AnimationUtils.loadAnimation(mContext,
				R.anim.bottom_slide_in);
		footerDisapperAnim = AnimationUtils.loadAnimation(mContext,
				R.anim.bottom_slide_out);

		// Both popups use this single animation instance, so its end always routes through the
		// handler no matter which popup was sliding out.
		footerDisapperAnim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				SetUserInfoActivity.this.mHandler.sendEmptyMessage(7777);
			}
		});

		photoPickerView = mInflater.inflate(R.layout.layout_popup_photo_picker,
				null);
		// Touches on the full-screen popup root go to onTouch, which slides the panel out.
		photoPickerView.setOnTouchListener(this);
		photoPickerMainView = photoPickerView
				.findViewById(R.id.ll_photo_picker_wrapper);
		tv_from_camera = (TextView) photoPickerView
				.findViewById(R.id.tv_from_camera);
		tv_from_local_album = (TextView) photoPickerView
				.findViewById(R.id.tv_from_local_album);
		tv_select_cancel = (TextView) photoPickerView
				.findViewById(R.id.tv_select_cancel);
		tv_from_camera.setOnClickListener(this);
		tv_from_local_album.setOnClickListener(this);
		tv_select_cancel.setOnClickListener(this);

		photoPicerPopupWindow = new PopupWindow(photoPickerView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		photoPicerPopupWindow.setFocusable(true);
		photoPicerPopupWindow.setOutsideTouchable(true);
		// Setting a background drawable together with outside-touchable and focusable lets the
		// PopupWindow be dismissed by outside touches and the back key.
		photoPicerPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		genderPickerView = mInflater.inflate(R.layout.layout_popup_gender_picker,
				null);
		genderPickerView.setOnTouchListener(this);
		genderPickerMainView = genderPickerView
				.findViewById(R.id.ll_gender_picker_wrapper);
		tv_gender_male = (TextView) genderPickerView
				.findViewById(R.id.tv_gender_male);
		tv_gender_female = (TextView) genderPickerView
				.findViewById(R.id.tv_gender_female);
		tv_gender_select_cancel = (TextView) genderPickerView
				.findViewById(R.id.tv_gender_select_cancel);
		tv_gender_male.setOnClickListener(this);
		tv_gender_female.setOnClickListener(this);
		tv_gender_select_cancel.setOnClickListener(this);

		genderPicerPopupWindow = new PopupWindow(genderPickerView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		genderPicerPopupWindow.setFocusable(true);
		genderPicerPopupWindow.setOutsideTouchable(true);
		genderPicerPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * Receives the cropped avatar Bitmap posted on the EventBus, shows it and keeps it so the next
	 * submit uploads it; until then mAvatarBitmap stays null.
	 */
	public void onEventMainThread(Bitmap bitmap) {
		civ_avatar.setImageBitmap(bitmap);
		mAvatarBitmap = bitmap;
	}

	/**
	 * Needs mounted external storage. The photo goes to <external storage>/<app
	 * name>/camera/IMG_<StringUtils.getNow()>.jpg, and EXTRA_OUTPUT makes the camera write the
	 * full image to that file. Without storage it shows a toast and does not launch the camera.
	 */
	public void prepareAndTurnToCamrea() {
		Intent camreaIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) { // 判断是否有SD卡
			String imgDirPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/" +
					getString(R.string.app_name) + "/camera/";
			File imgDirPathFile = new File(imgDirPath);
			if (!imgDirPathFile.exists()) {
				imgDirPathFile.mkdirs();
			}
			String imgName = "IMG_" + StringUtils.getNow() + ".jpg";
			File imgFile = new File(imgDirPathFile, imgName);
			imgFilePath = imgFile.getAbsolutePath();
			Uri mOutPutImgFileUri = Uri.fromFile(imgFile);
			camreaIntent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutImgFileUri);
		} else {
			mToast.toastMsg(getText(R.string.scard_doesnt_exist_camrea_dint_work));
			return;
		}
		startActivityForResult(camreaIntent, REQUEST_PIC_FROM_CAMREA);
	}

	/**
	 * ACTION_GET_CONTENT with no app able to answer throws ActivityNotFoundException, which is
	 * caught here and shown as a long toast.
	 */
	protected void pickPhotoFromGallery() {
		try {
			Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, REQUEST_PIC_FROM_ALBUM);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "系统未安装手机相册应用！", Toast.LENGTH_LONG).show();
		}
	}

	public static Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		return intent;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed pickers return early, so the crop screen opens only when there is an
		// image.
		if (resultCode != RESULT_OK) {
			return;
		}
		// The camera result is read from the stored imgFilePath, because a camera given
		// EXTRA_OUTPUT may return no data.
		if (requestCode == REQUEST_PIC_FROM_CAMREA) {
			Intent intent = new Intent(mContext, AvatarCropActivity.class);
			intent.putExtra("imgPath", imgFilePath);
			startActivity(intent);
		} else if (requestCode == REQUEST_PIC_FROM_ALBUM && data != null) {
			Intent intent = new Intent(mContext, AvatarCropActivity.class);
			intent.putExtra("imgPath",
					ImageUtils.getRealPathFromURI(data.getData(), mContext));
			startActivity(intent);
		}
	}

	/**
	 * Resets mFlag so the handler does nothing, and plays the slide-out on any picker currently
	 * showing. It returns false, so the touch is not consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int id = v.getId();
		if (id != R.id.tv_from_camera || id != R.id.tv_from_local_album
				|| id != R.id.tv_gender_male || id != R.id.tv_gender_female) {
			mFlag = -1;
			if (photoPickerMainView != null && photoPicerPopupWindow.isShowing()) {
				photoPickerMainView.startAnimation(footerDisapperAnim);
			}
			if (genderPickerMainView != null && genderPicerPopupWindow.isShowing()) {
				genderPickerMainView.startAnimation(footerDisapperAnim);
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches on the activity that no view consumes hide the soft keyboard on ACTION_DOWN.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			SoftInputUtils.hideSoftInput(mContext);
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void handleData() {

	}

	/**
	 * Shared by the back key and the action bar back button. On the registration path it shows a
	 * toast instead of finishing until isUserInfoSubmitSuccess is true.
	 */
	private void exit() {
		if (this.isFromRegister && !this.isUserInfoSubmitSuccess) {
			mToast.toastMsg(R.string.alert_fill_user_info);
		}else{
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		exit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_btn:
			handelUserInfoPost();
			break;

		case R.id.iv_ab_left_btn:
			exit();
			break;

		// The popup is shown before its inner panel starts the slide-in, and the keyboard is
		// hidden so it does not cover the picker.
		case R.id.civ_avatar:
			photoPicerPopupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
			photoPickerMainView.startAnimation(footerApperAnim);
			SoftInputUtils.hideSoftInput(mContext);
			break;
		case R.id.rl_user_gender:
			mFlag = 9;
			genderPicerPopupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
			genderPickerMainView.startAnimation(footerApperAnim);
			break;
		case R.id.rl_user_city:
			mFlag = 10;
			// The city input is capped at 8 characters, and the current city is prefilled with the
			// cursor placed at its end.
			mEditText.setFilters(new InputFilter[] { new LengthFilter(8) });
			if(!StringUtils.isEmpty(tv_user_city.getText())){
				mEditText.setText(tv_user_city.getText());
				mEditText.setSelection(mEditText.getText().length());
			}else{
				mEditText.setText("");
			}
			
			mEditText.setHint(R.string.modify_city_hint);
			mSimpleDialog.setTitle(R.string.dialog_title_modify_city);
			mSimpleDialog.show();
			break;
		// Each picker option only records its choice in mFlag and starts the slide-out; the
		// handler applies the choice once the animation ends.
		case R.id.tv_gender_male:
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
			
		case R.id.tv_select_cancel:
			mFlag = -1;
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
	 * The name is required and the driving years must not be empty. The text "unknown" maps to -1,
	 * and any other text is parsed as an integer. The ID card number is always sent as an empty
	 * string.
	 */
	private void handelUserInfoPost() {
		if (StringUtils.isEmpty(et_user_name.getText())) {
			mToast.toastMsg(R.string.error_tip_null_user_name);
			return;
		}else{
			mUsername = et_user_name.getText().toString();
		}
		
		mUserIdCardId = "";
		
		if (StringUtils.isEmpty(et_drive_age.getText().toString())) {
			mToast.toastMsg(R.string.error_tip_null_user_drive_age);
			return;
		}else if (et_drive_age.getText().toString().equals(getString(R.string.unknown))) {
			mUserDriveAge = -1;
		}else{
			mUserDriveAge = Integer.parseInt(et_drive_age.getText().toString());
		}
		mUserCity = tv_user_city.getText().toString();
		
		// An empty gender view sends 2. Text matching neither label, such as "unknown", leaves
		// mUserGender at its previous value, which starts as 2.
		if(StringUtils.isEmpty(tv_user_gender.getText())){
			mUserGender = 2;
		}else if(tv_user_gender.getText().toString().equals(getString(R.string.gender_female))){
			mUserGender = 0;
		}else if(tv_user_gender.getText().toString().equals(getString(R.string.gender_male))){
			mUserGender = 1;
		}
			
		// 提交用户信息
		ApiClient.setListeners(this, this, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
		ApiClient.submitUserInfo(mCurUser.getUserId(), mUsername, mUserIdCardId, mAvatarBitmap, 
				mUserDriveAge, mUserGender, mUserCity);
	}

	/**
	 * Shows the progress dialog only if it is not already showing, so repeated start callbacks do
	 * not stack dialogs.
	 */
	@Override
	public void onReqStart() {
		mProgressDialog.setMessage(getText(R.string.submit_waiting).toString());
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	@Override
	public void onResponse(JSONObject response) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		try {
			// Success means the JSON has "error" equal to 0. A missing "error" key counts as
			// failure and shows "reason" if present, otherwise the bad network text.
			if (response.has("error") && response.getInt("error") == 0) {
				
				// From the user center, the screen finishes and posts an empty UserInfo event.
				// Otherwise the success flag is set before opening password protection with
				// isFromRegister, and that flag is what lets finish() be reached from exit().
				if (isFromUserCenter) {
					mToast.toastMsg("修改成功!");
					SetUserInfoActivity.this.finish();
                    EventBus.getDefault().post(new UserInfo());
				}else{
					// 进入设置密码保护界面
					this.isUserInfoSubmitSuccess = true;
					startActivity(new Intent(mContext, 
							SetPwdProtectionActivity.class).putExtra("isFromRegister", true));
					finish();
				}
			} else {
				mToast.toastMsg((response.has("reason"))? response.getString("reason") : getText(R.string.bad_network));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// A network failure dismisses the dialog and asks the user to retry; the form keeps its
		// values, so the next tap on submit resends them.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mToast.toastMsg(R.string.network_timeout_req_again);
	}
}
