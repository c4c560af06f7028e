/*
 * Edits two numbers for a tracked object, a guardian phone number and a data card number, both
 * prefilled from the shared LocServiceActivity.mObject. onClickSubmit checks both inputs and
 * starts SetThread, which posts message 0 to show progress, sends two commands through
 * ObjectList.setOrder and posts their results as message 1. mHandler then dismisses the progress
 * dialog, copies each number into LocServiceActivity.mObject only if its own command succeeded,
 * and finishes on full success, returning RESULT_OK when launched with a yjsf extra.
 */
package com.prilalio.snowleopard.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.ObjectList;
import com.prilalio.snowleopard.bean.ObjectData;

public class PhoneNumManageActivity extends BaseActivity
{

	private EditText				et_jhphonenumber;
	private EditText				et_acphonenumber;

	private ObjectData				mObject;
	/**
	 * Set in handleData when the launch extras hold a yjsf key; then full success returns
	 * RESULT_OK to the caller.
	 */
	boolean							isYjsf			= false;

	/**
	 * User type passed to both setOrder calls; it is not changed here.
	 */
	private String					mUserType		= "1";

	@Override
	public void setContentView()
	{
		setContentView(R.layout.activity_phonemanage);
	}

	@Override
	public void initData(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			// Restored under objectData but read from the intent under mObjectInfo; only its
			// mObjectID is used, as the target of both commands.
			mObject = (ObjectData) savedInstanceState.getSerializable("objectData");
		} else
		{
			mObject = (ObjectData) getIntent().getSerializableExtra("mObjectInfo");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putSerializable("objectData", mObject);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initViews()
	{
		super.setupActionBar(getText(R.string.title_tel_man).toString(), 1, R.drawable.ic_actionbar_back,
				-1, R.drawable.ic_carcondtion_actionbar_bg, -1);
		et_jhphonenumber = (EditText) findViewById(R.id.et_jhphonenumber);
		et_acphonenumber = (EditText) findViewById(R.id.et_acphonenumber);
	}

	@Override
	public void handleData()
	{
		// Fields come from the shared LocServiceActivity.mObject, not mObject; only the first
		// comma-separated entry of Num is shown, e.g. a,b shows a.
		if (LocServiceActivity.mObject != null)
		{
			et_jhphonenumber.setText(LocServiceActivity.mObject.Num.split(",")[0]);
			et_acphonenumber.setText(LocServiceActivity.mObject.SIM);
		} else
		{
			ShowToast(getString(R.string.can_not_get_target_pos));
		}
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey(("yjsf")))
		{
			isYjsf = true;
		}
	}

	private void ShowToast(String str)
	{
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	public void onClickSubmit(View v)
	{
		// Checks run in order and stop at the first failure; a missing target object closes the
		// screen, and each number must be non-empty and exactly 11 characters long.
		if (LocServiceActivity.mObject == null)
		{
			ShowToast(getString(R.string.can_not_get_target_pos));
			finish();
		} else if (et_jhphonenumber.getText().toString().equals(""))
		{
			ShowToast("监护人号码不能为空");
		} else if (et_jhphonenumber.getText().toString().length() != 11)
		{
			ShowToast("请输入11位手机号码");
		} else if (et_acphonenumber.getText().toString().equals(""))
		{
			ShowToast("流量卡号码不能为空");
		} else if (et_acphonenumber.getText().toString().length() != 11)
		{
			ShowToast("请输入11位手机号码");
		} else
		{
			// The network calls run on this worker thread; results come back through mHandler.
			setThread = new SetThread(mObject.mObjectID, et_jhphonenumber.getText().toString(),
					et_acphonenumber.getText().toString());
			setThread.start();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_ab_left_btn:
				finish();
				break;

			default:
				break;
		}
	}

	/**
	 * Created during construction on the main thread, so its callback runs there; it owns the
	 * progress dialog that message 0 shows and message 1 dismisses.
	 */
	private Handler	mHandler	= new Handler(new Handler.Callback()
								{
									ProgressDialog	progressDialog;

									@Override
									public boolean handleMessage(Message msg)
									{
										switch (msg.what)
										{
											case 0:
												// Cancelable by back and outside touch, so the user
												// can close it while the thread keeps running.
												progressDialog = ProgressDialog.show(
														PhoneNumManageActivity.this.mContext, "", "正在设置...",
														false, true);
												progressDialog.setCanceledOnTouchOutside(true);
												break;
											case 1:
												if (progressDialog != null)
												{
													progressDialog.dismiss();
												}
												Bundle bundle = msg.getData();
												// jResult and lResult are the Result values of the
												// two commands, with 1 counting as success; the
												// screen closes only when both succeed.
												if (bundle.getString("jResult").equals("1")
														&& bundle.getString("lResult").equals("1"))
												{
													Toast.makeText(PhoneNumManageActivity.this.mContext, "设置成功",
															Toast.LENGTH_SHORT).show();
													LocServiceActivity.mObject.Num = et_jhphonenumber.getText()
															.toString();
													LocServiceActivity.mObject.SIM = et_acphonenumber.getText()
															.toString();
													if (isYjsf)
													{// 带 yjsf 参数启动时回传结果
														isYjsf = false;
														// Returns the launch intent itself as the result
														// data.
														Intent intent = getIntent();
														setResult(RESULT_OK, intent);
														finish();
													} else
														finish();
												} else if (bundle.getString("jResult").equals("1")
														&& !bundle.getString("lResult").equals("1"))
												{
													LocServiceActivity.mObject.Num = et_jhphonenumber.getText()
															.toString();
													// A partial failure shows both reasons joined by a
													// line break.
													Toast.makeText(
															mContext,
															bundle.getString("jReason") + "\r\n"
																	+ bundle.getString("lReason"), Toast.LENGTH_SHORT)
															.show();
												} else if (!bundle.getString("jResult").equals("1")
														&& bundle.getString("lResult").equals("1"))
												{
													LocServiceActivity.mObject.SIM = et_acphonenumber.getText()
															.toString();
													Toast.makeText(
															mContext,
															bundle.getString("jReason") + "\r\n"
																	+ bundle.getString("lReason"), Toast.LENGTH_SHORT)
															.show();
												} else
													Toast.makeText(
															mContext,
															bundle.getString("jReason") + "\r\n"
																	+ bundle.getString("lReason"), Toast.LENGTH_SHORT)
															.show();
												break;
										}
										return true;
									}
								});

	SetThread		setThread;

	/**
	 * Holds the object ID and both numbers for one submit.
	 */
	private class SetThread extends Thread
	{
		String	objectid	= null;
		String	jhrpvalue	= null;
		String	llkpvalue	= null;

		public SetThread(String objectid, String jhrpvalue, String llkpvalue)
		{
			this.objectid = objectid;
			this.jhrpvalue = jhrpvalue;
			this.llkpvalue = llkpvalue;
		}

		@Override
		public void run()
		{
			// Message 0 goes first so the progress dialog appears before the blocking calls.
			mHandler.sendEmptyMessage(0);
			Message msg = new Message();
			msg.what = 1;
			// Two calls in sequence on the same object, AA with the guardian number and SIM with
			// the data card number, both with credentials from mCurUser.
			Bundle bundle = ObjectList.setOrder(mCurUser.getUserAndPwd(), objectid, "AA", jhrpvalue,
					mUserType);
			Bundle llkBundle = ObjectList.setOrder(mCurUser.getUserAndPwd(), objectid, "SIM", llkpvalue,
					mUserType);
			// Only Result and Reason of each reply are kept, prefixed j for the guardian command
			// and l for the SIM command.
			Bundle rbundle = new Bundle();
			rbundle.putString("jResult", bundle.getString("Result"));
			rbundle.putString("jReason", bundle.getString("Reason"));
			rbundle.putString("lResult", llkBundle.getString("Result"));
			rbundle.putString("lReason", llkBundle.getString("Reason"));
			msg.setData(rbundle);
			mHandler.sendMessage(msg);
		}
	}

}
