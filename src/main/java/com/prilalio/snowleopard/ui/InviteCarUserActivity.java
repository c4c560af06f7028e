/*
 * Lets the user invite another person to a car object by phone number, either typed or picked from
 * the contacts. A contact pick returns to onActivityResult, which collects all of that contact's
 * numbers. One number fills the field directly; several numbers become radio buttons in
 * mSimpleDialog, and the confirmed one fills the field. The invite button checks the number and
 * sends it through ApiClient, with this activity as the start and response listener, so onReqStart
 * shows the progress dialog and onResponse dismisses it and toasts the result. mCarObj survives
 * recreation through the saved-state bundle.
 */
package com.prilalio.snowleopard.ui;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.Response;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.ApiClient;
import com.prilalio.snowleopard.api.GlobalNetErrorHandler;
import com.prilalio.snowleopard.bean.CarObject;
import com.prilalio.snowleopard.ui.widget.EditTextView;
import com.prilalio.snowleopard.ui.widget.MGProgressDialog;
import com.prilalio.snowleopard.ui.widget.MyToast;
import com.prilalio.snowleopard.ui.widget.SimpleDialog;
import com.prilalio.snowleopard.ui.widget.SimpleDialogBuilder;
import com.prilalio.snowleopard.utils.PhoneUtils;
import com.prilalio.snowleopard.utils.SoftInputUtils;
import com.prilalio.snowleopard.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请其他用户
 */
public class InviteCarUserActivity extends BaseActivity implements ApiClient.onReqStartListener, Response.Listener<JSONObject> {

	// 请求号码
	private final int PICK_CONTACT_RESULT = 808;

	/* 监管对象 */
	private CarObject mCarObj;
	// 加载中的对话框
	private MGProgressDialog mProgressDialog;

	private EditTextView et_phone_num;
	private RadioGroup mRadioGroupView;
	private SimpleDialog mSimpleDialog;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_invite_member);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// The dialog is created once, and it is also given to the global error handler in
		// inviteUserMember.
		if (mProgressDialog == null) {
			mProgressDialog = new MGProgressDialog(mContext);
			mProgressDialog.setCancelable(true);
		}

		// A saved state takes precedence over the launching intent's extra.
		if (savedInstanceState != null) {
			// Restore value from saved state
			mCarObj = (CarObject) savedInstanceState.getSerializable("carObj");
		} else {
			mCarObj = (CarObject) getIntent().getSerializableExtra("carObj");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Save the current car object
		outState.putSerializable("carObj", mCarObj);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initViews() {
		super.setupActionBar(getText(R.string.title_invite_family_member).toString(), 1,
				R.drawable.ic_actionbar_back, -1, R.drawable.ic_home_actionbar_bg, -1);

		et_phone_num = (EditTextView) findViewById(R.id.et_phone_num);

		// The radio group is inflated once and reused as the dialog content; handleAddContact
		// empties and refills it for each pick.
		mRadioGroupView = (RadioGroup) mInflater.inflate(R.layout.layout_dialog_radio_btn, null);
		mSimpleDialog = new SimpleDialogBuilder(mContext).setTitle(R.string.fm_select_mobile_dialog_title)
				.setContentView(mRadioGroupView).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// -1 means no button is checked, so the confirm button then only closes
						// the dialog.
						if (mRadioGroupView.getCheckedRadioButtonId() != -1) {
							String phoneNum = ((RadioButton) mRadioGroupView.findViewById(mRadioGroupView
									.getCheckedRadioButtonId())).getText().toString();
							setUserNumber(phoneNum);
						}
						dialog.dismiss();
					}
				}).create();
	}

	@Override
	public void handleData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_btn:
				handleInvite();
				break;
			case R.id.iv_pick_from_contacts:
				Intent intent = new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);
				startActivityForResult(intent, PICK_CONTACT_RESULT);
				break;
			case R.id.iv_ab_left_btn:// 点击关闭按钮
				finish();
				break;
		}
	}

	/**
	 * 处理邀请用户
	 */
	private void handleInvite() {
		// 手机号码
		String phoneNum = et_phone_num.getText().toString();
		// Only a number the validator accepts is sent.
		if (PhoneUtils.validatePhoneNum(phoneNum, et_phone_num)) {
			inviteUserMember(phoneNum);
		}
	}

	/**
	 * 触摸事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 隐藏键盘
				SoftInputUtils.hideSoftInput(mContext);
				break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick returns a code other than RESULT_OK and is ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case PICK_CONTACT_RESULT:
					ContentResolver contentResolver = mContext.getContentResolver();
					// The picked contact's URI gives its name and ID, and that ID then filters the
					// phone table to gather every number of the contact.
					Cursor cursor = contentResolver.query(data.getData(), new String[] { Contacts.DISPLAY_NAME,
							Contacts._ID }, null, null, null);
					if (cursor.moveToFirst()) {
						String contactName = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
						String contactId = cursor.getString(cursor.getColumnIndex(Contacts._ID));
						Cursor phoneNumCursor = contentResolver.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID
								+ " = ?", new String[] { contactId }, null);
						ArrayList<String> phoneNumArr = new ArrayList<String>();
						while (phoneNumCursor.moveToNext()) {
							phoneNumArr.add(phoneNumCursor.getString(phoneNumCursor.getColumnIndex(Phone.NUMBER)));
						}
						phoneNumCursor.close();
						handleAddContact(contactName, phoneNumArr);
					}
					cursor.close();
					break;
			}
		}
	}

	/**
	 * 添加联系人
	 */
	private void handleAddContact(String contactName, ArrayList<String> phoneNumArr) {
		// With no numbers the user gets a toast, with several a choice dialog opens, and with
		// exactly one the number goes straight to the field.
		if (phoneNumArr.size() == 0) {
			mToast.toastMsg(getText(R.string.no_find_mobile_phone_no));
		} else if (phoneNumArr.size() > 1) {
			// 先清空原有联系电话
			mRadioGroupView.clearCheck();
			mRadioGroupView.removeAllViews();
			// 动态添加号码选项
			int index = 1001;
			for (String phoneNum : phoneNumArr) {
				RadioButton radioButton = (RadioButton) mInflater.inflate(R.layout.layout_radiobtn, null);
				// Only the numbers shown in the dialog pass through getFilteredPhoneNum; the
				// single-number path relies on setUserNumber alone.
				phoneNum = StringUtils.getFilteredPhoneNum(phoneNum);
				radioButton.setText(phoneNum);
				radioButton.setId(index);
				mRadioGroupView.addView(radioButton);
				index++;
			}
			mSimpleDialog.show();
		} else {
			setUserNumber(phoneNumArr.get(0));
		}
	}

	/**
	 * 设置被邀请号码
	 */
	private void setUserNumber(String phoneNum) {
		// Spaces and hyphens are stripped, so "12 34-56" becomes "123456".
		et_phone_num.setText(phoneNum.replace(" ", "").replace("-", ""));
	}

	/**
	 * 邀请用户
	 * 
	 * @param phoneNum
	 */
	private void inviteUserMember(String phoneNum) {
		// Listeners are registered before every request, so the start, response and error
		// callbacks of this invite reach this screen.
		ApiClient.setListeners(this, this, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
		ApiClient.inviteUser(phoneNum, mCarObj.getId(), 0);
	}

	@Override
	public void onReqStart() {
		// The check keeps the dialog from being shown again when it is already showing.
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.setMessage(R.string.invite_waiting).show();
		}
	}

	@Override
	public void onResponse(JSONObject response) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}

		try {
			// An invite succeeds only when "error" is present and equals 0. Otherwise the server's
			// reason is shown, or the bad-network text when there is no reason.
			if (response.has("error") && response.getInt("error") == 0) {// 邀请成功
				mToast.toastMsg(R.string.invite_has_bean_sent);
				finish();
			} else {
				MyToast.getInstance(mContext).toastMsg(
						response.has("reason") ? response.getString("reason") : getText(R.string.bad_network));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
