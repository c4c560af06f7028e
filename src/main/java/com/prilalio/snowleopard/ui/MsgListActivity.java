package com.prilalio.snowleopard.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.ObjectList;
import com.prilalio.snowleopard.bean.EventMsgCountUpdate;
import com.prilalio.snowleopard.bean.MessageParcelable;
import com.prilalio.snowleopard.ui.widget.CommonAdapter;
import com.prilalio.snowleopard.ui.widget.MGProgressDialog;
import com.prilalio.snowleopard.ui.widget.ViewHolder;
import com.prilalio.snowleopard.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 某一类型的消息列表，滑到底部加载下一页
 */
public class MsgListActivity extends BaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	// 消息类型0..9对应的action
	private static final String[] ACTIONS = { "getstart", "getonline", "getobd", "getpower", "getarea_ex", "getshake", "getother",
			"get4s", "getnotifier", "getsys" };
	private static final int PAGE_SIZE = 10;

	private TextView tv_no_records;
	private CommonAdapter<MessageParcelable> mAdapter;
	private ArrayList<MessageParcelable> mMsgList;
	private MGProgressDialog mProgressDialog;

	private int mMsgType;
	private String mTitle;
	private boolean mHasNewMsg;
	private int mPage = 0; // 已加载页数
	private int mPageCount = 1;
	private boolean mIsLoading = false;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_message_list);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		Intent intent = getIntent();
		mMsgType = intent.getIntExtra("msgType", 0);
		mTitle = intent.getStringExtra("titile");
		mHasNewMsg = intent.getBooleanExtra("hasNewMsg", false);
		mMsgList = new ArrayList<MessageParcelable>();
		mProgressDialog = new MGProgressDialog(mContext);
	}

	@Override
	public void initViews() {
		super.setupActionBar(mTitle, 1, R.drawable.ic_actionbar_back, -1, R.drawable.ic_home_actionbar_bg, -1);
		tv_no_records = (TextView) findViewById(R.id.tv_no_records);
		ListView lv = (ListView) findViewById(R.id.lv_messageinfo);
		lv.setAdapter(mAdapter = new CommonAdapter<MessageParcelable>(mContext, mMsgList, R.layout.list_message_list) {
			@Override
			public void convert(ViewHolder holder, MessageParcelable item) {
				holder.setText(R.id.tv_msg_title, getMsgTitle(item));
				holder.setText(R.id.tv_msg_time, item.msgTime);
				holder.setText(R.id.tv_msg_content, item.msgContent);
			}
		});
		lv.setOnItemClickListener(this);
		lv.setOnScrollListener(this);
	}

	private String getMsgTitle(MessageParcelable msg) {
		return StringUtils.isEmpty(msg.titile) ? mTitle : msg.titile;
	}

	@Override
	public void handleData() {
		loadNextPage();
	}

	private void loadNextPage() {
		if (mIsLoading || mPage >= mPageCount) {
			return;
		}
		mIsLoading = true;
		mProgressDialog.setMessage(R.string.load_data_waiting).show();
		new GetMsgListTask().execute(mPage + 1);
	}

	private class GetMsgListTask extends AsyncTask<Integer, Void, Bundle> {
		@Override
		protected Bundle doInBackground(Integer... params) {
			return ObjectList.getMessageListV4(mCurUser.getAuthToken(), mCurUser.getUserId() + "",
					mCurCarObj == null ? "" : mCurCarObj.getId() + "", ACTIONS[mMsgType], "", params[0], PAGE_SIZE);
		}

		@Override
		protected void onPostExecute(Bundle bundle) {
			mIsLoading = false;
			mProgressDialog.dismiss();
			if (bundle.getInt("Result") == 1) {
				mPage++;
				try {
					mPageCount = Integer.parseInt(bundle.getString("PCount"));
				} catch (NumberFormatException e) {
					mPageCount = mPage;
				}
				ArrayList<MessageParcelable> list = bundle.getParcelableArrayList("List");
				mMsgList.addAll(list);
				mAdapter.notifyDataSetChanged();
				// 看过新消息后通知刷新未读数
				if (mHasNewMsg && mPage == 1) {
					setResult(RESULT_OK);
					EventBus.getDefault().post(new EventMsgCountUpdate());
				}
			} else {
				mToast.toastMsg(bundle.getString("Reason"));
			}
			tv_no_records.setVisibility(mMsgList.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadNextPage();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MessageParcelable msg = mMsgList.get(position);
		Intent intent = new Intent(mContext, MessageDetailActivity.class);
		intent.putExtra("msgType", mMsgType + "");
		intent.putExtra("Titile", getMsgTitle(msg));
		intent.putExtra("MsgContent", msg.msgContent);
		intent.putExtra("Time", msg.msgTime);
		intent.putExtra("Lat", msg.lat);
		intent.putExtra("Lon", msg.lon);
		intent.putExtra("VehicleNum", msg.vehicleNum);
		intent.putExtra("Addr", msg.addr);
		intent.putExtra("AlarmTypeID", msg.AlarmTypeID);
		intent.putExtra("PolygonID", msg.polygonID);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_ab_left_btn) {
			finish();
		}
	}
}
