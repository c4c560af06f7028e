package com.prilalio.snowleopard.ui;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.ObjectList;
import com.prilalio.snowleopard.bean.EventMsgCountUpdate;
import com.prilalio.snowleopard.bean.MsgType;
import com.prilalio.snowleopard.bean.MsgUpdateEvent;
import com.prilalio.snowleopard.bean.UnreadMsgCount;
import com.prilalio.snowleopard.ui.widget.CommonAdapter;
import com.prilalio.snowleopard.ui.widget.ViewHolder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MessageBoxFragment extends BaseFragment {
	private final String mAction = "unread";
	private View mRootView;
	private ListView listview;
	private CommonAdapter<MsgType> mAdapter;
	private ArrayList<MsgType> mMsgTypeList;
	private AyncGetTotalMessage ayncGetTotalMessage;
	private Bundle mBundle;
	private boolean isNeedUpdate = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.layout_list_generic, container,
				false);
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData(savedInstanceState);
		initViews();
		handleData();
	}

	public void initData(Bundle savedInstanceState) {
		mContext = getActivity();
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		mMsgTypeList = new ArrayList<MsgType>();

		int[] msgTypeId = getResources().getIntArray(R.array.msgItemId);
		String[] msgTypeName = getResources().getStringArray(
				R.array.msgItemTitle);
		TypedArray typedArray = getResources().obtainTypedArray(
				R.array.msgItemIcon);

		for (int i = 0; i < msgTypeName.length; i++) {
			MsgType msgType = new MsgType();
			msgType.setMsgTypeId(msgTypeId[i]);
			msgType.setMsgTypeName(msgTypeName[i]);
			msgType.setMsgTypeIcon(typedArray.getDrawable(i));
			msgType.setUnReadMsgCount(0);
			msgType.setSwitchOn(true);
			mMsgTypeList.add(msgType);
		}
		typedArray.recycle();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void initViews() {
		super.setupActionBar(getText(R.string.title_my_msg).toString(), 2,
				R.drawable.ic_actionbar_back,
				R.drawable.ic_msg_switch_settings,
				R.drawable.ic_home_actionbar_bg, -1);
		listview = (ListView) mRootView.findViewById(R.id.lv_listview);
		listview.setAdapter(mAdapter = new CommonAdapter<MsgType>(mContext,
				mMsgTypeList, R.layout.list_item_msg_type) {

			@Override
			public void convert(final ViewHolder holder, final MsgType item) {
				holder.setBackground(R.id.rl_item_wrapper, mMsgTypeList, item,
						R.drawable.selector_item_card_top_bg,
						R.drawable.selector_item_card_middle_bg,
						R.drawable.selector_item_card_bottom_bg);
				holder.setImageDrawable(R.id.iv_msg_type_icon,
						item.getMsgTypeIcon());
				holder.setText(R.id.tv_msg_type_name, item.getMsgTypeName());

				if (item.getUnReadMsgCount() != 0) {
					holder.setText(R.id.tv_msg_count,
							item.getUnReadMsgCount() + "");
					holder.setVisibility(R.id.tv_msg_count, View.VISIBLE);
				} else {
					holder.setVisibility(R.id.tv_msg_count, View.GONE);
				}
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				MsgType selectedItem = mMsgTypeList.get(pos);
				int unreadMsgCount = selectedItem.getUnReadMsgCount();
				Intent intent = new Intent();
				if (unreadMsgCount != 0) {
					intent.putExtra("hasNewMsg", true);
				}
				intent.setClass(mContext, MsgListActivity.class);
				intent.putExtra("msgType", selectedItem.getMsgTypeId());
				intent.putExtra("titile", selectedItem.getMsgTypeName());

				if (unreadMsgCount != 0) {
					startActivityForResult(intent, 1);
				} else {
					startActivityForResult(intent, 2);
				}
			}
		});

	}

	private void handleData() {
		ayncGetTotalMessage = new AyncGetTotalMessage();
		ayncGetTotalMessage.execute((Void) null);
	}

	private void loadData() {
		for (int i = 0; i < mMsgTypeList.size(); i++) {
			MsgType itemMsgType = mMsgTypeList.get(i);
			if (mBundle != null) {
				UnreadMsgCount unreadMsgCount = (UnreadMsgCount) mBundle
						.getSerializable("Entity");
				switch (i) {
				case 0:
					itemMsgType.setUnReadMsgCount(unreadMsgCount
							.getStartMsgCount());
					break;
				case 1:
					itemMsgType.setUnReadMsgCount(unreadMsgCount
							.getOfflineMsgCount());
					break;
				case 2:
					itemMsgType.setUnReadMsgCount(unreadMsgCount
							.getObdMsgCount());
					break;
				case 3:
					itemMsgType.setUnReadMsgCount(unreadMsgCount
							.getLowPowerMsg());
					break;
				case 4:
					itemMsgType.setUnReadMsgCount(unreadMsgCount
							.getAreaMsgCount());
					break;
				case 5:
					itemMsgType.setUnReadMsgCount(unreadMsgCount
							.getShockMsgCount());
					break;
				case 6:
					itemMsgType.setUnReadMsgCount(unreadMsgCount
							.getOtherMsgCount());
					break;
				case 7:
					itemMsgType.setUnReadMsgCount(unreadMsgCount
							.getFourServiceMsgCount());
					break;
				case 8:
					itemMsgType.setUnReadMsgCount(unreadMsgCount
							.getNotifierMsgCount());
					break;
				case 9:
					itemMsgType.setUnReadMsgCount(unreadMsgCount
							.getSysMsgCount());
					break;
				default:
					break;
				}
			} else {
				itemMsgType.setUnReadMsgCount(0);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
	}

	private class AyncGetTotalMessage extends
			AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			mBundle = ObjectList.getTotalMessageV4(mCurUser.getAuthToken(),
					mAction, "",
					mCurUser.getUserId() + "");
			return mBundle != null && mBundle.getInt("Result", 0) == 0 ? false
					: true;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			super.onPostExecute(result);
			if (result) {
				loadData();
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (isNeedUpdate) {
			EventBus.getDefault().post(new MsgUpdateEvent());
		}
	}

	public void onEventMainThread(EventMsgCountUpdate carObject) {
		isNeedUpdate = true;
		ayncGetTotalMessage = new AyncGetTotalMessage();
		ayncGetTotalMessage.execute((Void) null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			isNeedUpdate = true;
			ayncGetTotalMessage = new AyncGetTotalMessage();
			ayncGetTotalMessage.execute((Void) null);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}
}
