/*
 * Shows the user's bound cars in a swipe-menu list and lets the user open, refresh, add or unbind
 * them. Unbinding takes two dialogs: a swipe or long press stores the row in mDelPos and shows a
 * confirm dialog, whose confirm passes that row to handleItem, which stores it in mCarPos and
 * opens a password dialog; only a matching password reaches unBindCar. A successful unbind then
 * calls requestObjectList, which reloads the list, makes its first car current and posts it on
 * EventBus. The activity is registered on EventBus from initData until onDestroy, so an
 * EventUpdateCarList also triggers a reload.
 */
package com.prilalio.snowleopard.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.ApiClient;
import com.prilalio.snowleopard.api.GlobalNetErrorHandler;
import com.prilalio.snowleopard.bean.CarObject;
import com.prilalio.snowleopard.bean.EventUpdateCarList;
import com.prilalio.snowleopard.bean.NoCarEvent;
import com.prilalio.snowleopard.ui.widget.CommonAdapter;
import com.prilalio.snowleopard.ui.widget.EditTextView;
import com.prilalio.snowleopard.ui.widget.MGProgressDialog;
import com.prilalio.snowleopard.ui.widget.SimpleDialog;
import com.prilalio.snowleopard.ui.widget.SimpleDialogBuilder;
import com.prilalio.snowleopard.ui.widget.SwipeMenu;
import com.prilalio.snowleopard.ui.widget.SwipeMenuCreator;
import com.prilalio.snowleopard.ui.widget.SwipeMenuItem;
import com.prilalio.snowleopard.ui.widget.SwipeMenuListView;
import com.prilalio.snowleopard.ui.widget.ViewHolder;
import com.prilalio.snowleopard.utils.CryptoUtils;
import com.prilalio.snowleopard.utils.DimenUtils;
import com.prilalio.snowleopard.utils.SoftInputUtils;
import com.prilalio.snowleopard.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCarListActivity extends BaseActivity
{
	private SwipeMenuListView	listView;

	private CommonAdapter<CarObject>	mAdapter;

	/**
	 * Row picked for removal by swipe or long press; -1 means none yet, and the confirm dialog
	 * only moves on when it holds a row.
	 */
	private int							mDelPos				= -1;

	/**
	 * Built once in initViews and reused for every removal request.
	 */
	private SimpleDialog				mAleartDialog;

	// ================= 密码验证对话框控件 start=========================
	private TextView					tv_alart_desc;
	private CheckBox					cb_see_pwd;
	private EditTextView				et_input;

	private SimpleDialog				mSimpleDialog;
	/**
	 * Row whose car the password dialog unbinds; copied from mDelPos by handleItem.
	 */
	private int							mCarPos;

	// ================= 密码验证对话框控件 end=========================

	private MGProgressDialog			mProgressDialog;

	@Override
	public void setContentView()
	{
		setContentView(R.layout.layout_car_list);
	}

	@Override
	public void initData(Bundle savedInstanceState)
	{
		mProgressDialog = new MGProgressDialog(mContext);
		// Lets onEventMainThread receive EventUpdateCarList; paired with the unregister in
		// onDestroy.
		EventBus.getDefault().register(this);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

	}

	@Override
	public void initViews()
	{
		// The right action bar button is handled in onClick as a manual refresh.
		super.setupActionBar(getText(R.string.title_my_car).toString(), 2, R.drawable.ic_actionbar_back,
				R.drawable.ic_actionbar_refresh, R.drawable.ic_home_actionbar_bg, -1);

		listView = (SwipeMenuListView) findViewById(R.id.swipemenu_listView);
		// The adapter wraps mCarObjList itself, so list changes show after notifyDataSetChanged in
		// requestObjectList.
		listView.setAdapter(mAdapter = new CommonAdapter<CarObject>(mContext, mCarObjList,
				R.layout.list_item_my_car)
		{

			@Override
			public void convert(ViewHolder holder, CarObject item)
			{
				holder.setBackground(R.id.rl_item_wrapper, mCarObjList, item,
						R.drawable.selector_item_card_top_bg, R.drawable.selector_item_card_middle_bg,
						R.drawable.selector_item_card_bottom_bg);
				holder.setImageByUrl(R.id.iv_car_logo, item.getVehlog(), R.drawable.ic_car_logo_holder,
						R.drawable.ic_car_logo_holder);
				// Brand and series are joined by a dash, e.g. brand X and series Y give X-Y;
				// String.valueOf turns a null brand into the text null.
				holder.setText(R.id.tv_car_brand, new StringBuilder(String.valueOf(item.getVehbrand()))
						.append("-").append(item.getVehseries()).toString());
				holder.setText(R.id.tv_carLicenseNo, item.getVehname());

				holder.setPadding(R.id.rl_item_wrapper, DimenUtils.dip2px(mContext, 10),
						DimenUtils.dip2px(mContext, 10), DimenUtils.dip2px(mContext, 10),
						DimenUtils.dip2px(mContext, 10));

			}
		});

		SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator()
		{

			@Override
			public void create(SwipeMenu menu)
			{
				// Each row gets a single red delete action 100dp wide, so the only menu index the
				// click listener sees is 0.
				SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
				deleteItem.setBackground(new ColorDrawable(Color.parseColor("#F75549")));
				deleteItem.setWidth(DimenUtils.dip2px(mContext, 100));
				deleteItem.setTitle(getText(R.string.delete).toString());
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);

				menu.addMenuItem(deleteItem);
			}
		};
		listView.setMenuCreator(swipeMenuCreator);

		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
		{

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index)
			{
				switch (index)
				{
					case 0:// 删除
						// The row goes to mDelPos before the dialog shows, so the confirm handler
						// knows which car was chosen.
						mDelPos = position;
						mAleartDialog.show();
						break;

					default:
						break;
				}

			}
		});

		// The password dialog content is inflated once and its views kept in fields so the
		// checkbox listener and confirm handler can read them.
		View view = mInflater.inflate(R.layout.dialog_contentview_pwd_validate, null);

		tv_alart_desc = (TextView) view.findViewById(R.id.tv_alart_desc);
		tv_alart_desc.setText(getText(R.string.del_car_warning_tips));

		cb_see_pwd = (CheckBox) view.findViewById(R.id.cb_see_pwd);
		et_input = (EditTextView) view.findViewById(R.id.et_input);

		cb_see_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Checked shows the password as plain text, unchecked masks it; focus is requested
				// again after each switch.
				if (isChecked)
				{
					et_input.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else
				{
					et_input.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}

				SoftInputUtils.requestFocus(mContext, et_input);
			}
		});

		mSimpleDialog = new SimpleDialogBuilder(mContext).setContentView(view)
				.setTitle(R.string.dialog_title_pwd_validate)
				.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// 验证密码，通过后解绑车辆
						if (StringUtils.isEmpty(et_input.getText()))
						{
							// An empty input only shows a toast; this branch does not dismiss the
							// dialog.
							mToast.toastMsg(R.string.account_check_info_password_error_null);
						} else if (CryptoUtils.MD5Encode(et_input.getText().toString()).equals(
								mCurUser.getUserPwd()))
						{

							// The input is MD5-hashed and compared with mCurUser.getUserPwd();
							// only on a match is the car at mCarPos unbound and the dialog
							// dismissed.
							unBindCar(mCurUser.getUserId(), mCarObjList.get(mCarPos).getId());
							dialog.dismiss();

						} else
						{
							mToast.toastMsg(R.string.pwd_validate_failed);
						}
					}
				}).create();

		TextView alertTextView = (TextView) mInflater.inflate(R.layout.layout_alert_dialog_view, null);
		alertTextView.setText(R.string.del_car_alert);
		mAleartDialog = new SimpleDialogBuilder(mContext).setContentView(alertTextView)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						// After dismissing, removal moves on to the password dialog rather than
						// unbinding directly.
						if (mDelPos != -1)
						{
							handleItem(mDelPos);
						}

					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).create();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id)
			{
				Intent intent = new Intent(mContext, CarInfoActivity.class);
				// The tapped CarObject itself is the extra, so putExtra needs it to be
				// Serializable or Parcelable.
				intent.putExtra("carObj", mCarObjList.get(pos));
				startActivity(intent);

			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int pos, long id)
			{
				mDelPos = pos;

				mAleartDialog.show();
				// Returning true consumes the long press, so the normal item click does not also
				// open the details screen.
				return true;
			}
		});

	}

	/**
	 * Set while an unbind is in flight so the following reload can announce success; cleared when
	 * the unbind response fails or cannot be parsed, and after the success toast.
	 */
	private boolean	isDoingRemoveCar	= false;

	protected void unBindCar(int uid, int objectId)
	{
		isDoingRemoveCar = true;
		ApiClient.unBind(uid, objectId, 0, new ApiClient.onReqStartListener()
		{

			@Override
			public void onReqStart()
			{
				// On success this dialog stays up: requestObjectList finds it already showing,
				// keeps this message, and its response dismisses it.
				mProgressDialog.setMessage(R.string.process_waiting).show();

			}
		}, new Response.Listener<JSONObject>()
		{

			@Override
			public void onResponse(JSONObject response)
			{
				try
				{
					// Success is error == 0; the reload, not this handler, then dismisses the
					// progress dialog and shows the success toast.
					if (response.has("error") && response.getInt("error") == 0)
					{
						// 更新成功，重新请求车辆列表
						requestObjectList();

					} else
					{
						isDoingRemoveCar = false;
						mProgressDialog.dismiss();
						// Falls back to a generic network message when the reply has no reason.
						mToast.toastMsg(response.has("reason") ? response.getString("reason")
								: getText(R.string.bad_network));
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
					isDoingRemoveCar = false;
					mProgressDialog.dismiss();
					mToast.toastMsg(getText(R.string.bad_network));
				}

			}
		}, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));

	}

	private void requestObjectList()
	{
		ApiClient.getObjectList(mCurUser.getUserId(), new ApiClient.onReqStartListener()
		{

			@Override
			public void onReqStart()
			{
				// Skips showing when the unbind progress dialog is already up, so a reload after
				// unbind keeps that message.
				if (mProgressDialog != null && !mProgressDialog.isShowing())
					mProgressDialog.setMessage(R.string.load_data_waiting).show();

			}
		}, new Response.Listener<JSONObject>()
		{

			@Override
			public void onResponse(JSONObject response)
			{
				mProgressDialog.dismiss();
				try
				{
					if (response.has("error") && response.getInt("error") == 0)
					{
						// fastjson parses the result array into CarObject instances; the first
						// then becomes the current car and is posted on EventBus.
						List<CarObject> list = JSON.parseArray(response.getJSONArray("result").toString(),
								CarObject.class);
						updateCarObjList(list);
						setCurCarObj(mCarObjList.get(0));
						EventBus.getDefault().post(mCurCarObj);
						if (isDoingRemoveCar)
						{
							// 解绑车辆后列表已刷新，提示解绑成功
							mToast.toastMsg(R.string.unbind_success);
							isDoingRemoveCar = false;
						}
					} else if (response.has("error") && response.getInt("error") == 40011)
					{
						// For error code 40011 the list and current car are cleared and a
						// NoCarEvent is posted instead.
						mToast.toastMsg(response.has("reason") ? response.getString("reason")
								: getText(R.string.bad_network));
						mCarObjList.clear();
						mCurCarObj = null;
						EventBus.getDefault().post(new NoCarEvent());
					} else
					{
						mToast.toastMsg(response.has("reason") ? response.getString("reason")
								: getText(R.string.bad_network));
					}
					// Runs for every parsed response, so the list shows refreshed and cleared data
					// alike.
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));

	}

	protected void handleItem(int position)
	{
		// Keeps the row for the password dialog's confirm handler.
		mCarPos = position;
		mSimpleDialog.show();
	}

	@Override
	public void handleData()
	{
		// The first load uses the same request as refresh and unbind.
		requestObjectList();
	}

	/**
	 * EventBus calls this on the main thread for each posted EventUpdateCarList, so changes made
	 * elsewhere reload this list.
	 */
	public void onEventMainThread(EventUpdateCarList carList)
	{
		requestObjectList();
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = null;
		switch (v.getId())
		{
			case R.id.tv_btn_add_car:
				// Adding a car opens the QR scan screen with two boolean extras set.
				intent = new Intent(mContext, QRCodeScanActivity.class);
				intent.putExtra("isFromAddCar", true);
				intent.putExtra("isFromCarList", true);
				startActivity(intent);
				break;

			case R.id.iv_ab_left_btn:
				finish();
				break;

			case R.id.iv_ab_right_btn:
				requestObjectList();
				break;

			default:
				break;
		}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// After this no further events reach the destroyed activity.
		EventBus.getDefault().unregister(this);
	}

}
