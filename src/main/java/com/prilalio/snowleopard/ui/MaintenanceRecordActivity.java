/*
 * Shows a vehicle's maintenance records as a list with a total cost, loaded from a remote service
 * for the object id passed in the intent. Each load runs on an AsyncLoadInfo worker thread. The
 * worker calls getCurCarByjlData to fetch and parse the JSON, stores the rows in mByjlList and
 * reports through numeric message codes to mHandler. The handler runs on the main thread and
 * switches the views, the progress dialog and the refresh state. Pull-to-refresh starts a reload,
 * and the action bar's add button leaves for the add screen.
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
import com.prilalio.snowleopard.bean.MaintenanceRerordItemObj;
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

/**
 * 保养记录界面
 */
public class MaintenanceRecordActivity extends BaseActivity {
	private Intent forwardIntent;

	private TextView tv_errmsg;
	private LinearLayout ll_byjl_content;
	private TextView tv_total_expenditure;
	private ListView lv_by_record;
	private TextView tv_norecord;// 无数据时显示
	private LinearLayout ll_by_data_list_wrapper;

	/**
	 * Id sent to the service, restored from saved state or read from the intent; it is null when
	 * the intent lacks the extra, which leads to code 1404.
	 */
	private String mObjectId;
	/**
	 * Written on the worker thread and read by getDataAndUpdateUI on the main thread only after
	 * code 200 is posted.
	 */
	private List<MaintenanceRerordItemObj> mByjlList;

	/**
	 * Set on the first pull-to-refresh and never cleared here, so every later load, from any
	 * trigger, takes the refresh branches in mHandler.
	 */
	private boolean mIsPull2Refresh = false;

	// 是否返回自新增保养记录界面
	private boolean isAddFinished = false;

	// 刷新数据用
	private Pull2RefreshView mPull2RefreshView;
	private TextView tv_by_nomore;// 刷新完成后的提示

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_maintenance_recored);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Saved state takes precedence over the intent, so a recreated activity keeps its id and
		// flag; the keys match those written in onSaveInstanceState.
		if (savedInstanceState != null) {
			mObjectId = savedInstanceState.getString("mObjectId", "");
			isAddFinished = savedInstanceState.getBoolean("isAddFinished");
		} else {
			Intent fromIntent = getIntent();
			isAddFinished = fromIntent.getBooleanExtra("isAddFinished", false);
			mObjectId = fromIntent.getStringExtra("mObjectId");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("mObjectId", mObjectId);
		outState.putBoolean("isAddFinished", isAddFinished);
		super.onSaveInstanceState(outState);
	};

	@Override
	public void initViews() {
		super.setupActionBar(getText(R.string.title_maintenance_records)
				.toString(), 2, R.drawable.ic_actionbar_back,
				R.drawable.ic_actionbar_add,
				R.drawable.ic_carcondtion_actionbar_bg, -1);

		tv_errmsg = (TextView) findViewById(R.id.tv_errmsg);
		ll_byjl_content = (LinearLayout) findViewById(R.id.ll_byjl_content);
		tv_total_expenditure = (TextView) findViewById(R.id.tv_total_expenditure);
		lv_by_record = (ListView) findViewById(R.id.lv_by_record);
		tv_norecord = (TextView) findViewById(R.id.tv_by_norecord);
		ll_by_data_list_wrapper = (LinearLayout) findViewById(R.id.ll_by_data_list_wrapper);
		mPull2RefreshView = (Pull2RefreshView) findViewById(R.id.by_refreshable_view);
		tv_by_nomore = (TextView) findViewById(R.id.tv_by_nomore);

		// 设置下拉刷新监听器
		mPull2RefreshView.setOnRefreshListener(
				new Pull2RefreshView.PullToRefreshListener() {
					@Override
					public void onRefresh() {
						// Marks the load as a refresh, so code 0 opens no dialog and each result
						// branch calls finishRefreshing.
						mIsPull2Refresh = true;
						// 隐藏刷新提示
						mHandler.sendEmptyMessage(100);
						try {
							// Blocks the calling thread for a second before the worker starts; an
							// interrupt is only logged and the load still starts.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						new AsyncLoadInfo(mObjectId).start();
					}
				}, 0);
	}

	@Override
	public void handleData() {
		// After returning from the add screen, code 101 makes the handler start a load in addition
		// to the one started below.
		if (isAddFinished) {
			mHandler.sendEmptyMessage(101);
		}
		new AsyncLoadInfo(mObjectId).start();
	}

	/**
	 * Created without a Looper argument while the activity is constructed, so it is bound to the
	 * main thread and every case runs there, whichever thread sent the code. Codes: 0 loading, 100
	 * hide hint, 101 reload, 200 success, 404 parse error, 1404 no id, 2404 no response, 3404 no
	 * records, 4404 service failure with the reason in obj.
	 */
	public Handler mHandler = new Handler(new Handler.Callback() {

		// Kept across messages so whichever result arrives can dismiss the dialog opened by code
		// 0; it stays null until the first non-refresh load.
		ProgressDialog progressDialog;

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (!mIsPull2Refresh) {
					ll_byjl_content.setVisibility(View.GONE);
					progressDialog = ProgressDialog.show(mContext, "",
							"正在获取车辆保养记录", false, true);
					progressDialog.setCanceledOnTouchOutside(false);
				}
				break;
			case 100:
				tv_by_nomore.setVisibility(View.GONE);
				break;
			case 101:
				new AsyncLoadInfo(mObjectId).start();
				break;
			case 200:// 加载数据
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				getDataAndUpdateUI();
				ll_by_data_list_wrapper.setVisibility(View.VISIBLE);
				lv_by_record.setVisibility(View.VISIBLE);
				tv_norecord.setVisibility(View.GONE);
				tv_errmsg.setVisibility(View.GONE);

				// A first load reveals the content block hidden by code 0; a refresh instead ends
				// the refresh animation and shows the hint hidden by code 100.
				if (!mIsPull2Refresh) {
					ll_byjl_content.setVisibility(View.VISIBLE);
				} else {
					mPull2RefreshView.finishRefreshing();
					tv_by_nomore.setVisibility(View.VISIBLE);
				}
				break;
			case 404:// JSON解析失败
				tv_errmsg.setText("解析失败");
				tv_errmsg.setVisibility(View.VISIBLE);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (mIsPull2Refresh) {
					mPull2RefreshView.finishRefreshing();
				}
				break;
			case 1404:// 数据出错
				tv_errmsg.setText("设备信息有误,请求失败");
				tv_errmsg.setVisibility(View.VISIBLE);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (mIsPull2Refresh) {
					mPull2RefreshView.finishRefreshing();
				}
				break;
			case 2404:// 服务器请求失败
				mToast.toastMsg(R.string.network_error);
				tv_errmsg.setText("服务器请求失败");
				tv_errmsg.setVisibility(View.VISIBLE);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (mIsPull2Refresh) {
					mPull2RefreshView.finishRefreshing();
				}
				break;
			case 3404:
				// No records: the list wrapper is hidden and the empty notice shown, and only a
				// non-refresh load has a dialog to close.
				if (!mIsPull2Refresh) {
					ll_byjl_content.setVisibility(View.VISIBLE);
					ll_by_data_list_wrapper.setVisibility(View.GONE);
					tv_norecord.setVisibility(View.VISIBLE);
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				} else {
					mPull2RefreshView.finishRefreshing();
					ll_by_data_list_wrapper.setVisibility(View.GONE);
					tv_norecord.setVisibility(View.VISIBLE);
				}
				break;
			case 4404:
				// The service's reason goes into the error view on a normal load, but into the
				// empty-notice view on a refresh, where the content block stays visible.
				if (!mIsPull2Refresh) {
					tv_errmsg.setText(
							"请求失败，原因：" + msg.obj.toString());
					tv_errmsg.setVisibility(View.VISIBLE);
					ll_byjl_content.setVisibility(View.GONE);
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				} else {
					mPull2RefreshView.finishRefreshing();
					tv_norecord.setText(
							"请求失败，原因：" + msg.obj.toString());
					tv_norecord.setVisibility(View.VISIBLE);
					lv_by_record.setVisibility(View.GONE);
				}
				break;
			}
			return true;
		}
	});

	protected void getDataAndUpdateUI() {
		String[] from = new String[] { "tv_byjl_date", "tv_byjl_mileage",
				"tv_byjl_cost" };
		int[] to = new int[] { R.id.tv_byjl_date, R.id.tv_byjl_mileage,
				R.id.tv_byjl_cost };
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		double totalExpenditure = 0;
		// Example: costs "120", "abc" and "30.5" show as 120.00, abc and 30.50, and the total
		// reads 150.50.
		DecimalFormat df = new DecimalFormat("#0.00");
		// Requires mByjlList to be set, which only happens on the success path before message 200.
		// A MaintainCost that does not parse as a double is shown as received and left out of the total.
		for (MaintenanceRerordItemObj byjlItemObj : mByjlList) {
			Map<String, String> m = new HashMap<String, String>();
			m.put("tv_byjl_date", byjlItemObj.MaintainDate);
			m.put("tv_byjl_mileage", byjlItemObj.MaintainMile);
			try {
				double cost = Double.parseDouble(byjlItemObj.MaintainCost);
				m.put("tv_byjl_cost", df.format(cost));
				totalExpenditure += cost;
			} catch (Exception e) {
				m.put("tv_byjl_cost", byjlItemObj.MaintainCost);
			}
			list.add(m);
		}
		tv_total_expenditure.setText(df.format(totalExpenditure));
		SimpleAdapter adapter = new SimpleAdapter(this, list,
				R.layout.list_item_maintenance_record, from, to);
		lv_by_record.setAdapter(adapter);
	}

	public void getCurCarByjlData(String objectId) {
		// A null id sends 1404 without making any request.
		if (objectId != null) {
			String url = "http://server.example/snow_v3/MII/MaintenanceInfo.aspx?fun=2&objectId="
					+ objectId;
			// Only spaces are escaped; any other character in the id goes into the query
			// unchanged.
			url = url.replace(" ", "%20");
			InputStream inputStream = Network.getResponse(url);
			if (inputStream == null) {
				mHandler.sendEmptyMessage(2404);
			} else {
				try {
					String jsonStr = ObjectList
							.inputStreamTOString(inputStream, "UTF-8");
					if (jsonStr != null) {
						try {
							JSONObject mgValObj = new JSONObject(jsonStr)
									.getJSONObject("MG");
							JSONObject statusValObj = mgValObj
									.getJSONObject("Status");
							// The expected body has MG holding Status (Result, Reason) and an Info
							// array; a Result of "0" means failure, and a Reason matching the
							// no-data text is treated as an empty result (3404) rather than an
							// error (4404).
							if (statusValObj.getString("Result").equals("0")) {
								Message msg = new Message();
								msg.obj = statusValObj.getString("Reason");
								if (statusValObj.getString("Reason")
										.equals("查不到相关数据")) {
									msg.what = 3404;
								} else {
									msg.what = 4404;
									Log.e("byjl_url", url);
									Log.e("byjl_jsonData", jsonStr);
								}
								mHandler.sendMessage(msg);
							} else {
								JSONArray infoValObj = mgValObj
										.getJSONArray("Info");
								// fastjson maps each Info element onto MaintenanceRerordItemObj
								// fields by name, and the list is assigned before 200 is posted,
								// so the handler reads the new rows.
								mByjlList = JSON.parseArray(
										infoValObj.toString(),
										MaintenanceRerordItemObj.class);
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

	public class AsyncLoadInfo extends Thread {
		String objectId;

		public AsyncLoadInfo(String objectId) {
			this.objectId = objectId;
		}

		@Override
		public void run() {
			// The worker prepares its own Looper, which is quit once the load has finished.
			Looper.prepare();
			// Loads started after returning from the add screen skip code 0, so they neither hide
			// the content nor open a dialog.
			if (!isAddFinished) {
				mHandler.sendEmptyMessage(0);
			}
			getCurCarByjlData(objectId);
			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_ab_left_btn:
			finish();
			break;
		// Passes the id to the add screen and closes this activity instead of waiting for a
		// result.
		case R.id.iv_ab_right_btn:
			forwardIntent = new Intent(mContext,
					MaintenanceRecordAddActivity.class);
			forwardIntent.putExtra("mObjectId", mObjectId);
			startActivity(forwardIntent);
			finish();
			break;
		}
	}
}
