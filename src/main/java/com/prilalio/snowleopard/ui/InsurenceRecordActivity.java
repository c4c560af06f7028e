/*
 * Shows a vehicle's insurance records in a pull-to-refresh list, with a formatted total of their
 * costs. handleData, the refresh listener and message 101 each start an AsyncLoadInfo thread. That
 * thread fetches JSON for mObjectId, stores the parsed records in mBxjlList and reports the result
 * to mHandler as a numeric what code. The handler shows or hides views depending on
 * mIsPull2Refresh, and on success calls getDataAndUpdateUI to build the list adapter. The right
 * action-bar button passes mObjectId to the add screen and closes this one.
 */
package com.prilalio.snowleopard.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.Network;
import com.prilalio.snowleopard.api.ObjectList;
import com.prilalio.snowleopard.bean.InsurenceRecordItemObj;
import com.prilalio.snowleopard.ui.widget.Pull2RefreshView;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InsurenceRecordActivity extends BaseActivity {

	private TextView tv_errmsg;
	private LinearLayout ll_bxjl_content;
	private TextView tv_norecord;
	/** 车保险记录列表 */
	private ListView lv_bx_record;
	/** 车保险记录总价 */
	private TextView tv_bx_zzc;
	private LinearLayout ll_bx_data_list_wrapper;

	private List<InsurenceRecordItemObj> mBxjlList;

	private Intent forwardIntent;
	/** 是否刚刚添加完保险记录 */
	private boolean isAddFinished;
	private String mObjectId;

	/** 是否下拉刷新了 */
	private boolean mIsPull2Refresh = false;
	private Pull2RefreshView mPull2RefreshView;
	private TextView tv_bx_nomore;

	/**
	 * Built while the activity is constructed, so Handler(Callback) binds to that thread's Looper
	 * and every view change runs there. Codes: 0 starts a load, 100 starts a refresh, 101 reloads
	 * after an add, 200 is success, 404 a parse failure, 1404 a null object id, 2404 no response,
	 * 3404 no records, and 4404 a server failure with the reason in msg.obj.
	 */
	public Handler mHandler = new Handler(new Handler.Callback() {
		// Shared across messages but created only by message 0 outside a refresh, so the other
		// cases check it for null before dismissing.
		ProgressDialog progressDialog;

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			/** 不是下拉刷新需要取消listview重新载入 */
			case 0:
				// During a pull-to-refresh the refresh header already shows progress, so the
				// content stays visible and no dialog opens.
				if (!mIsPull2Refresh) {
					ll_bxjl_content.setVisibility(View.GONE);
					progressDialog = ProgressDialog.show(mContext, "", "正在获取车辆保险记录", false, true);
					progressDialog.setCanceledOnTouchOutside(false);
				}
				break;
			/** 下拉刷新开始，隐藏没有更多的提示 */
			case 100:
				tv_bx_nomore.setVisibility(View.GONE);
				break;
			case 101:// 刚完成添加
				// isAddFinished is true on this path, so this thread and the one from handleData
				// both skip message 0 and open no dialog.
				new AsyncLoadInfo(mObjectId).start();
				break;
			/** 加载解析成功，开始显示 */
			case 200:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// Reads mBxjlList, which the worker thread assigned just before it sent 200.
				getDataAndUpdateUI();
				ll_bx_data_list_wrapper.setVisibility(View.VISIBLE);
				lv_bx_record.setVisibility(View.VISIBLE);
				tv_norecord.setVisibility(View.GONE);
				if (!mIsPull2Refresh) {
					ll_bxjl_content.setVisibility(View.VISIBLE);
				} else {
					// 下拉刷新结束
					mPull2RefreshView.finishRefreshing();
					tv_bx_nomore.setVisibility(View.VISIBLE);
				}
				break;
			/** 解析错误 */
			case 404:
				tv_errmsg.setText("解析失败");
				if (mIsPull2Refresh) {
					mPull2RefreshView.finishRefreshing();
				}
				tv_errmsg.setVisibility(View.VISIBLE);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			/** 设备信息有误,请求失败 */
			case 1404:
				tv_errmsg.setText("设备信息有误,请求失败");
				if (mIsPull2Refresh) {
					mPull2RefreshView.finishRefreshing();
				}
				tv_errmsg.setVisibility(View.VISIBLE);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			/** 服务器请求失败 */
			case 2404:
				mToast.toastMsg(R.string.network_error);
				tv_errmsg.setText("服务器请求失败");
				if (mIsPull2Refresh) {
					mPull2RefreshView.finishRefreshing();
				}
				tv_errmsg.setVisibility(View.VISIBLE);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			/** 无数据，显示无data */
			case 3404:
				// 常规
				if (!mIsPull2Refresh) {
					ll_bxjl_content.setVisibility(View.VISIBLE);
					ll_bx_data_list_wrapper.setVisibility(View.GONE);
					tv_norecord.setVisibility(View.VISIBLE);

					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				} else {// 下啦刷新结束
					mPull2RefreshView.finishRefreshing();
					ll_bx_data_list_wrapper.setVisibility(View.GONE);
					tv_norecord.setVisibility(View.VISIBLE);
				}
				break;
			/** 请求失败，显示原因 */
			case 4404:
				if (!mIsPull2Refresh) {
					// msg.obj is the server's Reason string attached in getCurCarBxjlData.
					tv_errmsg.setText("请求失败，原因：" + msg.obj.toString());
					tv_errmsg.setVisibility(View.VISIBLE);
					ll_bxjl_content.setVisibility(View.GONE);
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				} else {// 下啦刷新结束
					mPull2RefreshView.finishRefreshing();
					tv_norecord.setText("请求失败，原因：" + msg.obj.toString());
					tv_norecord.setVisibility(View.VISIBLE);
					lv_bx_record.setVisibility(View.GONE);
				}
				break;
			}
			return true;
		}
	});

	@Override
	public void setContentView() {
		

		setContentView(R.layout.activity_insurence_recored);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Restores the id and flag so a recreated activity reloads the same vehicle's records.
			mObjectId = savedInstanceState.getString("mObjectId", "");
			isAddFinished = savedInstanceState.getBoolean("isAddFinished");
		} else {
			Intent fromIntent = getIntent();
			mObjectId = fromIntent.getStringExtra("mObjectId");

			// getStringExtra returns null when the extra is absent, and a null id ends as message
			// 1404.
			isAddFinished = fromIntent.getBooleanExtra("isAddFinished", false);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("mObjectId", mObjectId);
		outState.putBoolean("isAddFinished", isAddFinished);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initViews() {
		super.setupActionBar(getText(R.string.title_insurence_records).toString(), 2,
				R.drawable.ic_actionbar_back, R.drawable.ic_actionbar_add, R.drawable.ic_carcondtion_actionbar_bg, -1);

		tv_errmsg = (TextView) findViewById(R.id.tv_bx_rec_errmsg);
		ll_bxjl_content = (LinearLayout) findViewById(R.id.ll_bxjl_content);
		tv_norecord = (TextView) findViewById(R.id.tv_bx_norecord);
		lv_bx_record = (ListView) findViewById(R.id.lv_bx_record);
		tv_bx_zzc = (TextView) findViewById(R.id.tv_bx_zzc);
		ll_bx_data_list_wrapper = (LinearLayout) findViewById(R.id.ll_bx_data_list_wrapper);
		mPull2RefreshView = (Pull2RefreshView) findViewById(R.id.bx_refreshable_view);
		tv_bx_nomore = (TextView) findViewById(R.id.tv_bx_nomore);

		mPull2RefreshView.setOnRefreshListener(new Pull2RefreshView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				mIsPull2Refresh = true;
				// Message 100 hides the "no more" hint, then the load starts after a one-second
				// pause.
				mHandler.sendEmptyMessage(100);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				new AsyncLoadInfo(mObjectId).start();
			}
		}, 3);
	}

	@Override
	public void handleData() {
		// 如果刚刚添加完保险
		if (isAddFinished) {
			// Queues a second load through the handler in addition to the direct load on the next
			// line.
			mHandler.sendEmptyMessage(101);
		}
		new AsyncLoadInfo(mObjectId).start();
	}

	/**
	 * 获取解析出的数据，更新UI
	 */
	protected void getDataAndUpdateUI() {
		/** 所有<保险金额>总和 */
		double totalExpenditure = 0;
		// 用SimpleAdapter在此需要用Map存储数据，并转换成List
		String[] from = { "tv_bxjl_date", "tv_bxjl_company", "tv_bxjl_cost" };
		// Parallel to from: the key at index i fills the view with the id at index i in each list
		// row.
		int[] to = { R.id.tv_bxjl_date, R.id.tv_bxjl_company, R.id.tv_bxjl_cost };
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// For example, 5 formats as "5.00" and 0.456 as "0.46".
		DecimalFormat df = new DecimalFormat("#0.00");// 保留2位小数，不足补零

		// An InsureCost that does not parse as a number is shown as received and left out of the
		// total. For example, "12.5" and "100" show as 12.50 and 100.00, with a total of 112.50.
		for (InsurenceRecordItemObj bxjlItemObj : mBxjlList) {
			Map<String, String> m = new HashMap<String, String>();
			m.put("tv_bxjl_date", bxjlItemObj.InsureDate);// 保险日期
			m.put("tv_bxjl_company", bxjlItemObj.InsureCompany);// 保险公司
			try {
				double cost = Double.parseDouble(bxjlItemObj.InsureCost);
				m.put("tv_bxjl_cost", df.format(cost));// 保险费用
				totalExpenditure = totalExpenditure + cost;// 统计保险费用总和
			} catch (Exception e) {
				m.put("tv_bxjl_cost", bxjlItemObj.InsureCost);
			}
			list.add(m);
		}

		// 显示保险记录总金额
		tv_bx_zzc.setText(df.format(totalExpenditure));
		// Each call builds a new adapter, replacing the rows from any previous load.
		SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.list_item_insurence_record, from, to);
		lv_bx_record.setAdapter(adapter);
	}

	/**
	 * 异步加载车保险记录信息
	 */
	public class AsyncLoadInfo extends Thread {
		String objectId;

		public AsyncLoadInfo(String objectId) {
			this.objectId = objectId;
		}

		@Override
		public void run() {
			// Gives this worker thread a Looper, which the quit after the fetch ends. run never
			// calls Looper.loop, so this Looper processes no messages.
			Looper.prepare();
			// isAddFinished comes from initData, so after an add no load, including a later
			// pull-to-refresh, shows the loading dialog.
			if (!isAddFinished) {// 如果刚刚添加完保险也不需要显示转圈
				mHandler.sendEmptyMessage(0);
			}
			getCurCarBxjlData(objectId);
			Looper.myLooper().quit();
		}
	}

	/**
	 * 获取当前车辆保险数据
	 */
	public void getCurCarBxjlData(String objectId) {
		// A null id skips the request and reports 1404.
		if (objectId != null) {
			String url = "http://api.vehicle.example" + "/snow_v3/MII/InsureInfo.aspx?fun=2" + "&objectId=" + objectId;
			// Only spaces are escaped, so an id of "A B" is sent as "A%20B" and other characters
			// are sent unchanged.
			url = url.replace(" ", "%20");
			InputStream inputStream = Network.getResponse(url);
			if (inputStream == null) {
				mHandler.sendEmptyMessage(2404);
			} else {
				try {
					String jsonStr = ObjectList.inputStreamTOString(inputStream, "UTF-8");
					Log.e("err_jsonStr", jsonStr);
					Log.e("err_url", url);
					if (jsonStr != null) {
						try {
							JSONObject jObj = new JSONObject(jsonStr);
							JSONObject mgValObj = jObj.getJSONObject("MG");
							JSONObject statusValObj = mgValObj.getJSONObject("Status");
							// Result "0" means failure. The reason "查不到相关数据" shows the empty state
							// (3404), and any other reason is shown as an error (4404).
							if (statusValObj.getString("Result").equals("0")) {// 失败
								Message msg = new Message();
								msg.obj = statusValObj.getString("Reason");
								if (statusValObj.getString("Reason").equals("查不到相关数据")) {
									msg.what = 3404;
								} else {
									msg.what = 4404;
									Log.e("byjl_url", url);
									Log.e("byjl_jsonData", jsonStr);
								}
								mHandler.sendMessage(msg);
							} else {// 成功
									// 取得保险记录列表
								JSONArray infoValObj = mgValObj.getJSONArray("Info");
								// fastjson maps the Info array to a new list of records, which
								// replaces mBxjlList.
								mBxjlList = JSON.parseArray(infoValObj.toString(), InsurenceRecordItemObj.class);
								mHandler.sendEmptyMessage(200);

							}
						} catch (JSONException je) {
							je.printStackTrace();
							Log.e("myerr", "JSON解析错误");
							mHandler.sendEmptyMessage(404);
						}
					} else {
						mHandler.sendEmptyMessage(404);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(404);
				}
			}
		} else {
			mHandler.sendEmptyMessage(1404);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_ab_left_btn:
			finish();
			break;
		case R.id.iv_ab_right_btn:
			// Passes the same vehicle id to the add screen, and then finishes this activity.
			forwardIntent = new Intent(mContext, InsurenceRecordAddActivity.class);
			forwardIntent.putExtra("mObjectId", mObjectId);
			startActivity(forwardIntent);
			finish();
			break;
		}
	}

}
