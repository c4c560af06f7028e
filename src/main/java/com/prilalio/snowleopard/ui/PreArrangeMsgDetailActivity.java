/*
 * Shows one booking message in detail. The Message comes from the "msg" intent extra, or from the
 * saved-instance bundle under the same key after recreation. initViews reads the message that
 * initData set, so initData has to run before it. Only the title is displayed, with its first and
 * last characters removed.
 */
package com.prilalio.snowleopard.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.bean.Message;

/**
 * 
 *  ClassName: PreArrangeMsgDetailActivity
 *  Function:  预约消息详情
 */
public class PreArrangeMsgDetailActivity extends BaseActivity {

	private Message message;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_msg_detail_prearrange);
	}

	@Override
	public void initData(Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			// A restored bundle takes priority, so the same message is shown after recreation even
			// if the intent is no longer consulted.
			message = (Message) savedInstanceState.getSerializable("msg");
		} else {
			message = (Message) getIntent().getSerializableExtra("msg");
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		outState.putSerializable("msg", message);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void initViews() {
		super.setupActionBar(getText(R.string.title_msg_detail).toString(), 1, R.drawable.ic_actionbar_back, -1,
				R.drawable.ic_home_actionbar_bg, -1);

		// substring(1, length - 1) keeps only the inner characters, e.g. a 6-character title
		// becomes its characters at indexes 1 to 4.
		if (message != null) {
			((TextView) findViewById(R.id.tv_prearrange_type)).setText(message.getMsgTitle().substring(1,
					message.getMsgTitle().length() - 1));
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

		default:
			break;
		}
	}

}
