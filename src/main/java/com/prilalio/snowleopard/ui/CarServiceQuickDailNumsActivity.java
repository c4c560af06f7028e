/*
 * Holds three editable service phone numbers, for the 4S, rescue and insurance rows, shown in text
 * views and edited through one shared dialog. A row tap sets mFlag to 1, 2 or 3, prefills the
 * shared digit-only field from that row's label and shows the dialog. The confirm handler reads
 * mFlag to decide which label receives the text. The values live only in the labels: nothing is
 * put in the bundle or sent over the network here.
 */
package com.prilalio.snowleopard.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.ui.widget.SimpleDialog;
import com.prilalio.snowleopard.ui.widget.SimpleDialogBuilder;
import com.prilalio.snowleopard.utils.SoftInputUtils;
import com.prilalio.snowleopard.utils.StringUtils;

/**
 * Description : 设备服务常用电话
 */
public class CarServiceQuickDailNumsActivity extends BaseActivity {
	private TextView tv_quick_dail_num_4s;
	private TextView tv_quick_dail_num_rescue;
	private TextView tv_quick_dail_num_insurance;

	@Override
	public void setContentView() {
		super.setContentView(R.layout.activity_services_quick_dail_nums);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initViews() {
		super.setupActionBar(
				getText(R.string.title_car_services_nums).toString(), 1,
				R.drawable.ic_actionbar_back, -1,

				R.drawable.ic_home_actionbar_bg, -1);

		tv_quick_dail_num_4s = (TextView) findViewById(R.id.tv_quick_dail_num_4s);
		tv_quick_dail_num_rescue = (TextView) findViewById(R.id.tv_quick_dail_num_rescue);
		tv_quick_dail_num_insurance = (TextView) findViewById(R.id.tv_quick_dail_num_insurance);

		// The field is configured once here, at most 11 characters and only digits 0-9, and that
		// holds for all three rows because the same field is reused.
		mEditText = (EditText) mInflater.inflate(R.layout.layout_input, null);
		mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
		mEditText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));

		mSimpleDialog = new SimpleDialogBuilder(mContext)//
				.setTitle(R.string.prompt)//
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whitch) {
						// mFlag was set by the row tap that opened the dialog; with its initial
						// -1, no label changes and the dialog just closes.
						if (mFlag == 1) {
							tv_quick_dail_num_4s.setText(mEditText.getText());
						} else if (mFlag == 2) {
							tv_quick_dail_num_rescue.setText(mEditText
									.getText());
						} else if (mFlag == 3) {
							tv_quick_dail_num_insurance.setText(mEditText
									.getText());
						}

						// Hides the soft keyboard before dismissing, so it does not stay up over
						// the list.
						SoftInputUtils.hideSoftInput(mContext);
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whitch) {
						dialog.dismiss();
					}
				}).setContentView(mEditText).create();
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
		case R.id.rl_quick_dail_num_4s:
			// Set before showing so that confirm writes back to the 4S label.
			mFlag = 1;
			// Prefills the current value with the cursor at its end, so "123" leaves the cursor at
			// 3; an empty label clears the shared field so text from another row does not carry
			// over.
			if (!StringUtils.isEmpty(tv_quick_dail_num_4s.getText())) {
				mEditText.setText(tv_quick_dail_num_4s.getText());
				mEditText.setSelection(mEditText.getText().length());
			} else {
				mEditText.setText("");
			}
			mEditText.setHint(R.string.hint_input_4s_num);
			mSimpleDialog.setTitle(R.string.service_quick_dail_num_4s);
			mSimpleDialog.show();
			// Focus is requested after show so that typing lands in the field.
			mEditText.requestFocus();
			break;
		case R.id.rl_quick_dail_num_rescue:
			// Set before showing so that confirm writes back to the rescue label.
			mFlag = 2;
			if (!StringUtils.isEmpty(tv_quick_dail_num_rescue.getText())) {
				mEditText.setText(tv_quick_dail_num_rescue.getText());
				mEditText.setSelection(mEditText.getText().length());
			} else {
				mEditText.setText("");
			}
			mEditText.setHint(R.string.hint_input_insurance_num);
			mSimpleDialog.setTitle(R.string.service_quick_dail_num_rescue);
			mSimpleDialog.show();
			mEditText.requestFocus();
			break;
		case R.id.rl_quick_dail_num_insurance:
			// Set before showing so that confirm writes back to the insurance label.
			mFlag = 3;
			if (!StringUtils.isEmpty(tv_quick_dail_num_insurance.getText())) {
				mEditText.setText(tv_quick_dail_num_insurance.getText());
				mEditText.setSelection(mEditText.getText().length());
			} else {
				mEditText.setText("");
			}
			mEditText.setHint(R.string.hint_input_insurance_num);
			mSimpleDialog.setTitle(R.string.service_quick_dail_num_insurance);
			mSimpleDialog.show();
			mEditText.requestFocus();
			break;
		default:
			break;
		}
	}

	private SimpleDialog mSimpleDialog;
	private EditText mEditText;
	/**
	 * Selects the label confirm writes: 1 is 4S, 2 is rescue, 3 is insurance; it stays -1 until
	 * the first row tap.
	 */
	private int mFlag = -1;

}
