/*
 * Lists the users bound to one device and lets a user whose isadmin on the device is 0 approve or
 * reject pending users and remove others by swiping. The device comes from saved state or the
 * launching intent under "carObj" and is saved back under the same key. Changes go through
 * ApiClient: a decision first fetches a record id and then submits it, removal calls unBind, and
 * success in either case calls loadCarUserList. That method refills mCarUserInfoList in place and
 * notifies mAdapter. A single MGProgressDialog is shared by these requests: start listeners show
 * it, and responses dismiss it or hand off to a follow-up request that does.
 */
package com.prilalio.snowleopard.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.ApiClient;
import com.prilalio.snowleopard.api.GlobalNetErrorHandler;
import com.prilalio.snowleopard.bean.CarObject;
import com.prilalio.snowleopard.bean.CarUserInfo;
import com.prilalio.snowleopard.bean.InviteRecord;
import com.prilalio.snowleopard.ui.widget.CommonAdapter;
import com.prilalio.snowleopard.ui.widget.MGProgressDialog;
import com.prilalio.snowleopard.ui.widget.SimpleDialogBuilder;
import com.prilalio.snowleopard.ui.widget.SwipeMenu;
import com.prilalio.snowleopard.ui.widget.SwipeMenuCreator;
import com.prilalio.snowleopard.ui.widget.SwipeMenuItem;
import com.prilalio.snowleopard.ui.widget.SwipeMenuListView;
import com.prilalio.snowleopard.ui.widget.ViewHolder;
import com.prilalio.snowleopard.utils.DimenUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:设备用户列表
 */
public class CarUserListActivity extends BaseActivity {
	/** 设备用户列表 */
	private List<CarUserInfo> mCarUserInfoList;
	/**
	 * Bound to mCarUserInfoList, which loadCarUserList clears and refills in place; replacing that
	 * list object would leave this adapter showing the old one.
	 */
	private CommonAdapter<CarUserInfo> mAdapter;
	/**
	 * Shared by every request on this screen; shown from onReqStart listeners and dismissed by
	 * responses or by GlobalNetErrorHandler.
	 */
	private MGProgressDialog mProgressDialog;
	/** 设备对象 */
	private CarObject mCarObject;
	private SwipeMenuListView swipemenu_listView;

	@Override
	public void setContentView() {
		super.setContentView(R.layout.layout_swipemenu_list_generic);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		mCarUserInfoList = new ArrayList<CarUserInfo>();
		mProgressDialog = new MGProgressDialog(mContext);
		if (savedInstanceState != null) {
			mCarObject = (CarObject) savedInstanceState
					.getSerializable("carObj");
		} else {
			mCarObject = (CarObject) getIntent().getSerializableExtra("carObj");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("carObj", mCarObject);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initViews() {
		// First set up with only a back button; when the device's isadmin is 0 it is set up again
		// with an add button, which onClick handles as iv_ab_right_btn.
		super.setupActionBar(getText(R.string.title_car_users).toString(), 1,
				R.drawable.ic_actionbar_back, -1, R.drawable.ic_home_actionbar_bg,
				-1);

		if (mCarObject.getIsadmin() == 0)// 管理员添加用户
			super.setupActionBar(getText(R.string.title_car_users).toString(),
					2, R.drawable.ic_actionbar_back, R.drawable.ic_actionbar_add,
					R.drawable.ic_home_actionbar_bg, -1);

		swipemenu_listView = (SwipeMenuListView) findViewById(R.id.swipemenu_listView);
		swipemenu_listView.setAdapter(mAdapter = new CommonAdapter<CarUserInfo>(
				mContext, mCarUserInfoList, R.layout.list_item_user) {

			@Override
			public void convert(final ViewHolder holder, final CarUserInfo item) {
				// Passes the whole list and the item so ViewHolder can choose among the top,
				// middle and bottom card drawables.
				holder.setBackground(R.id.rl_item_wrapper, mCarUserInfoList,
						item, R.drawable.common_card_top_background,
						R.drawable.common_card_middle_background,
						R.drawable.common_card_bottom_background);
				holder.setText(R.id.tv_user_name, item.getName());
				holder.setText(R.id.tv_device_tel, item.getMobile());

				// This admin-tag visibility is then overridden by the status branch below for rows
				// with -1, 0 and any other value.
				holder.setVisibility(R.id.tv_admin_tag,
						item.getIsadmin() == 0 ? View.VISIBLE : View.GONE);
				holder.setPadding(R.id.rl_item_wrapper,
						DimenUtils.dip2px(mContext, 10),
						DimenUtils.dip2px(mContext, 10),
						DimenUtils.dip2px(mContext, 10),
						DimenUtils.dip2px(mContext, 10));

				// Marks the row belonging to the signed-in user.
				if (item.getUid() == mCurUser.getUserId()) {
					holder.setVisibility(R.id.tv_cur_logined_user, View.VISIBLE);
				} else {
					holder.setVisibility(R.id.tv_cur_logined_user, View.GONE);
				}

				// A row with -1 shows the unaudited tag and hides the admin tag; approve and
				// reject controls appear only when the viewer's isadmin on the device is 0.
				if (item.getIsadmin() == -1) {
					holder.setVisibility(R.id.tv_unaudited, View.VISIBLE);
					holder.setVisibility(R.id.tv_admin_tag, View.GONE);
					if (mCarObject.getIsadmin() == 0) {
						holder.setVisibility(R.id.ll_accept_opt, View.VISIBLE);
					} else {
						holder.setVisibility(R.id.ll_accept_opt, View.GONE);
					}
				} else if (item.getIsadmin() == 0) {
					holder.setVisibility(R.id.tv_unaudited, View.GONE);
					holder.setVisibility(R.id.ll_accept_opt, View.GONE);
					holder.setVisibility(R.id.tv_admin_tag, View.VISIBLE);

				} else {
					holder.setVisibility(R.id.tv_unaudited, View.GONE);
					holder.setVisibility(R.id.ll_accept_opt, View.GONE);
					holder.setVisibility(R.id.tv_admin_tag, View.GONE);
				}

				// The item is stored as each button's tag and read back on click; acceptInvite
				// gets 2 from approve and 3 from reject.
				if (item.getIsadmin() == -1) {
					holder.setTag(R.id.iv_approve, item);
					holder.setTag(R.id.iv_reject, item);
					holder.setOnClickListner(R.id.iv_approve,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									final CarUserInfo carUserInfoItem = (CarUserInfo) v
											.getTag();
									acceptInvite(carUserInfoItem, 2);
								}

							});
					holder.setOnClickListner(R.id.iv_reject,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									final CarUserInfo carUserInfoItem = (CarUserInfo) v
											.getTag();
									acceptInvite(carUserInfoItem, 3);
								}
							});
				}
			}
		});

		// The swipe menu has a single delete item, which arrives as index 0 in onMenuItemClick;
		// its 100dp width is converted to pixels.
		SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {

				SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
				deleteItem.setBackground(new ColorDrawable(Color
						.parseColor("#F75549")));

				deleteItem.setWidth(DimenUtils.dip2px(mContext, 100));

				deleteItem.setTitle(getText(R.string.delete).toString());
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);

				menu.addMenuItem(deleteItem);
			}
		};

		// Only a viewer whose isadmin on the device is 0 gets the swipe menu, so other users never
		// reach delItem.
		if (mCarObject.getIsadmin() == 0)
			swipemenu_listView.setMenuCreator(swipeMenuCreator);

		swipemenu_listView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						switch (index) {
						case 0: // 移除用户
							delItem(position);
							break;
						default:
							break;
						}
					}
				});
	}

	// 同意或拒绝用户添加
	private void acceptInvite(final CarUserInfo carUserInfoItem,
			final int acceptFlag) {
		// First step: requests the record between the current user and the tapped user for this
		// device, passing 1 as given. With error 0, the result is parsed into InviteRecord and its
		// id goes to acceptInviteSubmit while the progress dialog stays open. Otherwise the dialog
		// closes and the server's reason, or bad_network, is shown.
		ApiClient.getRecordId(mCurUser.getUserId(),
				carUserInfoItem.getUid(), mCarObject.getId(), 1,
				new ApiClient.onReqStartListener() {
					@Override
					public void onReqStart() {
						mProgressDialog.setMessage(R.string.submit_waiting)
								.show();
					}
				}, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.has("error")
									&& response.getInt("error") == 0) {
								InviteRecord inviteRecord = JSON.parseObject(
										response.getJSONObject("result")
												.toString(),
										InviteRecord.class);

								acceptInviteSubmit(inviteRecord.getId(),
										acceptFlag);
							} else {
								mProgressDialog.dismiss();
								mToast.toastMsg(response
										.has("reason") ? response
										.getString("reason") : getString(R.string.bad_network));
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, GlobalNetErrorHandler.getInstance(mContext, mCurUser,
						mProgressDialog));
	}

	/**
	 * Second step: submits the decision for record rcvId; on error 0, acceptFlag 2 shows the
	 * approved message and 3 the rejected one, and the list then reloads so the row's status
	 * updates.
	 */
	protected void acceptInviteSubmit(int rcvId, final int acceptFlag) {
		ApiClient.acceptInvite(mCurUser.getUserId(), rcvId,
				acceptFlag, new ApiClient.onReqStartListener() {
					@Override
					public void onReqStart() {
						// do nothing
					}
				}, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Closes the dialog opened in acceptInvite, because this request's start
						// listener shows nothing.
						mProgressDialog.dismiss();
						try {
							if (response.has("error")
									&& response.getInt("error") == 0) {
								if (acceptFlag == 2) {
									mToast.toastMsg(R.string.sys_msg_invite_add_car_approved);
								} else if (acceptFlag == 3) {
									mToast.toastMsg(R.string.sys_msg_invite_add_car_rejected);
								}
								loadCarUserList();
							} else {
								mToast.toastMsg(response
										.has("reason") ? response
										.getString("reason") : getString(R.string.bad_network));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, GlobalNetErrorHandler.getInstance(mContext, mCurUser,
						mProgressDialog));
	}

	protected void delItem(int position) {
		// position indexes the backing list directly, which matches the rows because the adapter
		// wraps this same list.
		final CarUserInfo carUserInfo = mCarUserInfoList.get(position);

		// Rows with isadmin 0 cannot be removed; any other row first gets a confirmation dialog,
		// and removeUser runs only on confirm.
		if (carUserInfo.getIsadmin() == 0) {// admin
			mToast.toastMsg(R.string.cannot_remove_admin);
		} else {
			final TextView alertView = (TextView) mInflater.inflate(
					R.layout.layout_alert_dialog_view, null);
			alertView.setText(getText(R.string.remove_car_users_waring_tips));
			new SimpleDialogBuilder(mContext)
					.setContentView(alertView)
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									removeUser(carUserInfo);
									dialog.dismiss();
								}
							}).create().show();
		}
	}

	protected void removeUser(final CarUserInfo carUserInfo) {
		// Removing oneself is refused locally, before any request is made.
		if (carUserInfo.getUid() == mCurUser.getUserId()) {
			mToast.toastMsg(R.string.cannot_remove_self);
		} else {
			// On success the list reloads, and that reload shows and then dismisses the progress
			// dialog again; on failure the dialog is dismissed here and the reason, or
			// bad_network, is shown.
			ApiClient.unBind(mCurUser.getUserId(), mCarObject.getId(),
					carUserInfo.getUid(), new ApiClient.onReqStartListener() {
						@Override
						public void onReqStart() {
							mProgressDialog.setMessage(
									R.string.process_waiting).show();
						}
					}, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								if (response.has("error")
										&& response.getInt("error") == 0) {
									loadCarUserList();
								} else {
									mProgressDialog.dismiss();
									mToast.toastMsg(response
											.has("reason") ? response
											.getString("reason") : getString(R.string.bad_network));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, GlobalNetErrorHandler.getInstance(mContext, mCurUser,
							mProgressDialog));
		}
	}

	@Override
	public void handleData() {
		// Initial load of the users for mCarObject.
		loadCarUserList();
	}

	private void loadCarUserList() {
		ApiClient.getCarUserList(mCarObject.getId(),
				new ApiClient.onReqStartListener() {
					@Override
					public void onReqStart() {
						mProgressDialog.setMessage(
								R.string.load_data_waiting).show();
					}
				}, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Dismissed before parsing so the dialog also closes when error is
						// non-zero; in that case the list is left unchanged and no message is
						// shown.
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						try {
							if (response.has("error")
									&& response.getInt("error") == 0) {
								List<CarUserInfo> carUserInfoList = JSON.parseArray(
										response.getJSONArray("result")
												.toString(),
										CarUserInfo.class);
								// Cleared and refilled rather than reassigned, because the adapter
								// holds this same list instance.
								mCarUserInfoList.clear();
								mCarUserInfoList.addAll(carUserInfoList);

								mAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, GlobalNetErrorHandler.getInstance(mContext, mCurUser,
						mProgressDialog));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_ab_left_btn:
			finish();
			break;
		// This button exists only when initViews set up the admin action bar; the device is passed
		// on under "carObj".
		case R.id.iv_ab_right_btn:
			Intent intent = new Intent(mContext, InviteCarUserActivity.class);
			intent.putExtra("carObj", mCarObject);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
