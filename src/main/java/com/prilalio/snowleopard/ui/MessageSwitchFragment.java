/*
 * Builds a list of message categories from resource arrays, shows each with an on/off switch,
 * loads the current switch states from the server in the background, and posts the states back
 * when the fragment detaches. initData fills mMsgTypeList, initViews binds it through a
 * CommonAdapter, and handleData starts AyncGetMsgSwitchStatus, whose success path calls loadData
 * to copy server flags into the list and refresh it. Toggling a switch writes 1 or 0 into the
 * shared mMsgSwitchStatus by category id. On detach, exit posts that object through
 * PostMsgSwitchSettingsTask, or finishes the activity if nothing was loaded. Both tasks share
 * mBundle and mAction.
 */
package com.prilalio.snowleopard.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.ObjectList;
import com.prilalio.snowleopard.bean.MsgSwitchStatus;
import com.prilalio.snowleopard.bean.MsgType;
import com.prilalio.snowleopard.ui.widget.CommonAdapter;
import com.prilalio.snowleopard.ui.widget.SwitchButton;
import com.prilalio.snowleopard.ui.widget.ViewHolder;

import java.util.ArrayList;

public class MessageSwitchFragment extends BaseFragment {

	private View mRootView;
	private ArrayList<MsgType> mMsgTypeList;
	private CommonAdapter<MsgType> mAdapter;
	private ListView listview;
	/**
	 * Each task sets this before its request: "getparam" for reading, "set" for posting.
	 */
	private String mAction = "getparam";
	/**
	 * Holds the latest server response; loadData reads the loaded entity from it and the post task
	 * checks its Result.
	 */
	private Bundle mBundle;
	/**
	 * Null until loadData succeeds; while null, toggles change only the list items and exit
	 * finishes the activity instead of posting.
	 */
	private MsgSwitchStatus mMsgSwitchStatus;
	private AyncGetMsgSwitchStatus ayncGetMsgSwitchStatus;
	private PostMsgSwitchSettingsTask postMsgSwitchSettingsTask;

	@Override
	public void onClick(View v) {

	}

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
		// Order matters: the adapter needs mMsgTypeList from initData, and the async result from
		// handleData calls mAdapter, which initViews creates.
		initData(savedInstanceState);
		initViews();
		handleData();
	}

	public void initData(Bundle savedInstanceState) {
		mContext = getActivity();
		mMsgTypeList = new ArrayList<MsgType>();

		// The id, title and icon arrays are read by the same index, and the loop is bounded by the
		// title array, so the id and icon arrays must be at least as long.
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
			// Every switch starts off until loadData applies the server state.
			msgType.setUnReadMsgCount(1);
			msgType.setSwitchOn(false);
			mMsgTypeList.add(msgType);
		}
		// 这里的TypedArray需要手动回收
		typedArray.recycle();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void initViews() {
		super.setupActionBar(getText(R.string.title_my_msg_switch).toString(),
				1,
				R.drawable.ic_actionbar_back, -1,
				R.drawable.ic_home_actionbar_bg, -1);
		listview = (ListView) mRootView.findViewById(R.id.lv_listview);
		listview.setAdapter(mAdapter = new CommonAdapter<MsgType>(mContext,
				mMsgTypeList, R.layout.list_item_msg_swich) {
			@Override
			public void convert(ViewHolder holder, final MsgType item) {
				holder.setBackground(R.id.rl_item_wrapper, mMsgTypeList, item,
						R.drawable.selector_item_card_top_bg,
						R.drawable.selector_item_card_middle_bg,
						R.drawable.selector_item_card_bottom_bg);
				holder.setImageDrawable(R.id.iv_msg_type_icon,
						item.getMsgTypeIcon());
				holder.setText(R.id.tv_msg_type_name, item.getMsgTypeName());

				SwitchButton switchButton = (SwitchButton) holder
						.getView(R.id.sb_msg_swtich);
				if (item.isSwitchOn()) {
					switchButton.setSwitch(true);
				} else {
					switchButton.setSwitch(false);
				}
				// The tag carries the bound item, so when a row view is reused the listener
				// updates the item the row currently shows.
				switchButton.setTag(item);
				switchButton
						.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
							@Override
							public boolean onSwitch(SwitchButton v,
									boolean switchStatus) {
								MsgType itemMsgType = (MsgType) v.getTag();
								// The list item is updated first, so rebinding keeps the new state
								// even when no server status was loaded.
								itemMsgType.setSwitchOn(switchStatus);
								int msgTypeId = itemMsgType.getMsgTypeId();
								// On maps to 1 and off to 0; loadData reads the flags back with ==
								// 1.
								int status = switchStatus ? 1 : 0;
								if (mMsgSwitchStatus != null) {
									// Keyed by msgTypeId from R.array.msgItemId, while loadData
									// maps by list position; ids outside 0–9 update no field.
									switch (msgTypeId) {
									case 0://启停信息
										mMsgSwitchStatus.setStartmsg(status);
										break;
									case 1://离线信息
										mMsgSwitchStatus.setOfflinemsg(status);
										break;
									case 2://OBD信息
										mMsgSwitchStatus.setObdmsg(status);
										break;
									case 3://低电量信息
										mMsgSwitchStatus.setLowpowermsg(status);
										break;
									case 4://区域信息
										mMsgSwitchStatus.setAreamsg(status);
										break;
									case 5://震动信息
										mMsgSwitchStatus.setShockmsg(status);
										break;
									case 6://其他信息
										mMsgSwitchStatus.setOthermsg(status);
										break;
									case 7://4S服务信息
										mMsgSwitchStatus.setFourservicemsg(status);
										break;
									case 8://通知信息
										mMsgSwitchStatus.setNotifiermsg(status);
										break;
									case 9://系统信息
										mMsgSwitchStatus.setSysmsg(status);
										break;
									}							
								}
								return true;
							}
						});
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				// Tapping anywhere on the row flips that row's switch to the opposite of its
				// current state.
				SwitchButton switchButton = (SwitchButton) v
						.findViewById(R.id.sb_msg_swtich);
				if (switchButton.isSwitchOn()) {
					switchButton.setSwitch(false, 200);
				} else {
					switchButton.setSwitch(true, 200);
				}
				Log.d("switchButton status",
						String.valueOf(switchButton.isSwitchOn()));
			}
		});
	}

	private void handleData() {
		ayncGetMsgSwitchStatus = new AyncGetMsgSwitchStatus();
		// Runs once each time onActivityCreated runs.
		ayncGetMsgSwitchStatus.execute((Void) null);
	}

	private void loadData() {
		// Reached only after the get task reported success; the response bundle holds the
		// MsgSwitchStatus under "Entity".
		if (mBundle != null) {
			mMsgSwitchStatus = (MsgSwitchStatus) mBundle
					.getSerializable("Entity");
			for (int i = 0; i < mMsgTypeList.size(); i++) {
				MsgType itemMsgType = mMsgTypeList.get(i);
				// Maps by position: for example, if getShockmsg() returns 1, position 5 is shown
				// on; any position past 9 is forced off.
				switch (i) {
				case 0:
					itemMsgType.setSwitchOn(mMsgSwitchStatus.getStartmsg() == 1);
					break;
				case 1:
					itemMsgType
							.setSwitchOn(mMsgSwitchStatus.getOfflinemsg() == 1);
					break;
				case 2:
					itemMsgType.setSwitchOn(mMsgSwitchStatus.getObdmsg() == 1);
					break;
				case 3:
					itemMsgType.setSwitchOn(mMsgSwitchStatus.getLowpowermsg() == 1);
					break;
				case 4:
					itemMsgType.setSwitchOn(mMsgSwitchStatus.getAreamsg() == 1);
					break;
				case 5:
					itemMsgType.setSwitchOn(mMsgSwitchStatus.getShockmsg() == 1);
					break;
				case 6:
					itemMsgType.setSwitchOn(mMsgSwitchStatus.getOthermsg() == 1);
					break;
				case 7:
					itemMsgType.setSwitchOn(mMsgSwitchStatus.getFourservicemsg() == 1);
					break;
				case 8:
					itemMsgType.setSwitchOn(mMsgSwitchStatus.getNotifiermsg() == 1);
					break;
				case 9:
					itemMsgType.setSwitchOn(mMsgSwitchStatus.getSysmsg() == 1);
					break;
				default:
					itemMsgType.setSwitchOn(false);
					break;
				}
			}
			// Redraws the rows so the switches show the loaded states.
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Detaching is when settings are saved, so every change made on this screen is posted at
		// once.
		exit();
	}

	private void exit() {
		// Nothing was loaded, so there is no status object to post.
		if (mMsgSwitchStatus != null) {
			postMsgSwitchSettingsTask = new PostMsgSwitchSettingsTask();
			postMsgSwitchSettingsTask.execute((Void) null);
		} else {
			((Activity) mContext).finish();
		}
	}

	private class AyncGetMsgSwitchStatus extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			mAction = "getparam";
			mBundle = ObjectList.getMsgSwitchStatus(
					mCurUser.getAuthToken(),
					String.valueOf(mCurUser.getUserId()), mAction);
			// A Result of 0 or no Result gives false and skips loadData; any other value gives
			// true.
			return mBundle.getInt("Result", 0) == 0 ? false : true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				loadData();
			}
		}
	}

	private class PostMsgSwitchSettingsTask extends AsyncTask<Void, Void, Boolean> {

		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is skipped while the activity is finishing, leaving progressDialog null,
			// which onPostExecute checks.
			if (!((Activity) mContext).isFinishing()) {
				// Cancelable by the back key, but setCanceledOnTouchOutside(false) stops touches
				// outside from dismissing it.
				progressDialog = ProgressDialog.show(mContext, "", "", true, true);
				progressDialog.setCanceledOnTouchOutside(false);
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			mAction = "set";
			if (mMsgSwitchStatus != null) {
				mBundle = ObjectList.postMsgSwitchStatus(
						mCurUser.getAuthToken(),
						String.valueOf(mCurUser.getUserId()), mAction,
						mMsgSwitchStatus);
			}
			// Returns false only when a response exists with Result 0 or no Result; a null bundle
			// counts as success.
			return (mBundle != null && mBundle.getInt("Result", 0) == 0) ? false
					: true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (!result) {
				// Uses the application context, which stays valid after the fragment has detached.
				Toast.makeText(mContext.getApplicationContext(), "设置失败！", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
