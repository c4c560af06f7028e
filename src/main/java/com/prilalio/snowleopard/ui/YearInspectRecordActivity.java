/*
 * Loads the current car's annual-inspection records from the InspectionInfo endpoint with fun=1
 * and lists them with the total of their costs. handleData and pull-to-refresh each start an
 * AsyncLoadInfo thread, which calls getCurCarNjlData. That method parses the reply into mNjjlList
 * and posts a message code to mHandler, which on code 200 builds the list through
 * getDataAndUpdateUI. mIsPull2Refresh decides whether feedback uses a progress dialog and the
 * whole content area, or the refresh view's own indicator.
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
import com.prilalio.snowleopard.bean.YearInspectRecordItemObj;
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

public class YearInspectRecordActivity extends BaseActivity 
{
	private TextView tv_norecord;//无记录显示和不正确请求的提示信息
	private TextView tv_errmsg;
	private List<YearInspectRecordItemObj> mNjjlList;
	private LinearLayout ll_njjl_content;//车辆年检记录列表显示部分的根布局
	private String mObjectId;
	private TextView tv_njfy_zzc;//年检的总费用
	private Intent forwardIntent;
	/**
	 * Read from the intent or from saved state; when true, the loading thread does not send the
	 * progress message 0.
	 */
	private boolean isAddFinished;
	private ListView lv_nj_record;
	private LinearLayout ll_nj_data_list_wrapper;
	private Pull2RefreshView mPull2RefreshView;
	/**
	 * Set to true by the first pull-to-refresh and never cleared, so every later load uses
	 * refresh-style feedback.
	 */
	private boolean mIsPull2Refresh = false;
	private TextView tv_nj_nomore;
	
	/**
	 * Built on the main thread, so every UI change from a loading thread goes through these codes:
	 * 0 loading, 100 hide "no more", 101 reload, 200 data ready, 3404 no records, 4404 server
	 * reason, and 404, 1404 and 2404 for failures.
	 */
	public Handler mHandler = new Handler(new Handler.Callback() 
	{
		ProgressDialog progressDialog;
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (!mIsPull2Refresh)
				{
					ll_njjl_content.setVisibility(View.GONE);
					progressDialog = ProgressDialog.show(YearInspectRecordActivity.this, "", "正在获取车辆年检记录", false,true);
					progressDialog.setCanceledOnTouchOutside(false);// 设置点击对话框外侧时对话框不消失
				}
				break;
			case 100:
				tv_nj_nomore.setVisibility(View.GONE);
				break;
			case 101:
				new AsyncLoadInfo(mObjectId).start();
				break;
			case 200:
				if (progressDialog != null)
				{
					progressDialog.dismiss();
				}
				// mNjjlList was assigned on the worker thread before 200 was sent, so it is filled
				// by the time this message runs.
				getDataAndUpdateUI();
				ll_nj_data_list_wrapper.setVisibility(View.VISIBLE);
				lv_nj_record.setVisibility(View.VISIBLE);
				tv_norecord.setVisibility(View.GONE);
				if (!mIsPull2Refresh)
				{
					ll_njjl_content.setVisibility(View.VISIBLE);
				}
				else
				{
					mPull2RefreshView.finishRefreshing();
					tv_nj_nomore.setVisibility(View.VISIBLE);
				}
				break;
			case 404:
				tv_errmsg.setText("解析失败");
				tv_errmsg.setVisibility(View.VISIBLE);
				if (progressDialog != null)
				{
					progressDialog.dismiss();
				}
				break;
			case 1404:
				tv_errmsg.setText("设备信息有误,请求失败");
				tv_errmsg.setVisibility(View.VISIBLE);
				if (progressDialog != null)
				{
					progressDialog.dismiss();
				}
				break;
			case 2404:
				tv_errmsg.setText("服务器请求失败");
				tv_errmsg.setVisibility(View.VISIBLE);
				if (progressDialog != null)
				{
					progressDialog.dismiss();
				}
				break;
			case 3404:
				// Without pull-to-refresh, the content area is revealed with the empty-list text;
				// with it, the spinner stops and the list wrapper is hidden.
				if (!mIsPull2Refresh)
				{
					ll_njjl_content.setVisibility(View.VISIBLE);
					ll_nj_data_list_wrapper.setVisibility(View.GONE);
					tv_norecord.setVisibility(View.VISIBLE);//显示无记录
					if (progressDialog != null)
					{
						progressDialog.dismiss();
					}
				}
				else
				{
					mPull2RefreshView.finishRefreshing();
					ll_nj_data_list_wrapper.setVisibility(View.GONE);
					tv_norecord.setVisibility(View.VISIBLE);//显示无记录
				}
				break;
			case 4404:
				if (!mIsPull2Refresh)
				{
					tv_errmsg.setText("请求失败，原因：" + msg.obj.toString());
					tv_errmsg.setVisibility(View.VISIBLE);
					ll_njjl_content.setVisibility(View.GONE);
					if (progressDialog != null)
					{
						progressDialog.dismiss();
					}
				}
				else
				{
					mPull2RefreshView.finishRefreshing();
					tv_norecord.setText("请求失败，原因：" + msg.obj.toString());
					tv_norecord.setVisibility(View.VISIBLE);
					lv_nj_record.setVisibility(View.GONE);
				}
				break;
			}
			return true;
		}
	});
		
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_year_inspect_record);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		if (savedInstanceState != null)
		{ 
			// Falls back to "" when the key is absent, whereas the intent path gives null, which
			// getCurCarNjlData reports as 1404.
			mObjectId = savedInstanceState.getString("mObjectId", "");
			isAddFinished = savedInstanceState.getBoolean("isAddFinished");
		}
		else
		{
			Intent fromIntent = this.getIntent();
			mObjectId = fromIntent.getStringExtra("mObjectId");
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
		super.setupActionBar(getText(R.string.title_year_inspect_records).toString(),
				2,
				R.drawable.ic_actionbar_back, R.drawable.ic_actionbar_add, R.drawable.ic_carcondtion_actionbar_bg, -1);
		tv_njfy_zzc = (TextView) findViewById(R.id.tv_njfy_zzc);
		lv_nj_record = (ListView) findViewById(R.id.lv_nj_record);
		tv_norecord = (TextView) findViewById(R.id.tv_nj_norecord);
		tv_errmsg = (TextView) findViewById(R.id.tv_errmsg);
		ll_njjl_content = (LinearLayout) findViewById(R.id.ll_njjl_content);
		ll_nj_data_list_wrapper = (LinearLayout) findViewById(R.id.ll_nj_data_list_wrapper);
		mPull2RefreshView = (Pull2RefreshView) findViewById(R.id.nj_refreshable_view);
		tv_nj_nomore = (TextView) findViewById(R.id.tv_nj_nomore);
		mPull2RefreshView.setOnRefreshListener(new Pull2RefreshView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				// Switches to refresh-style feedback before the load starts, and uses message 100
				// to hide the "no more" text.
				mIsPull2Refresh =true;
				mHandler.sendEmptyMessage(100);
				try {
					// Waits one second before starting the load.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				new AsyncLoadInfo(mObjectId).start();
				
			}
		}, 1);

	}

	@Override
	public void handleData() {
		new AsyncLoadInfo(mObjectId).start();
	}
	
	/**
	 * Runs on the worker thread. A Status.Result of "0" is an error, and its Reason chooses 3404
	 * for the no-record text or 4404 otherwise. Any other Result parses MG.Info into mNjjlList and
	 * sends 200. A missing stream sends 2404, a null body or parse error sends 404, and a null id
	 * sends 1404.
	 */
	public void getCurCarNjlData(String objectId)
	{
		if(objectId != null)
		{
			String url = "http://server.example/snow_v3/MII/InspectionInfo.aspx?fun=1" + "&objectId=" + objectId;
			url = url.replace(" ", "%20");
			InputStream inputStream = Network.getResponse(url);
			if (inputStream == null) {
				mToast.toastMsg(R.string.network_error);
				mHandler.sendEmptyMessage(2404);
			} else {
				try {
					String jsonStr = ObjectList.inputStreamTOString(inputStream, "UTF-8");
					if (jsonStr != null)
					{
						try 
						{
							JSONObject mgValObj = new JSONObject(jsonStr).getJSONObject("MG");
							JSONObject statusValObj = mgValObj.getJSONObject("Status");
							if (statusValObj.getString("Result").equals("0")) 
							{
								Message msg = new Message();
								msg.obj = statusValObj.getString("Reason");
								// The no-record case is recognized only by this exact string; any
								// other wording goes to 4404.
								if(statusValObj.getString("Reason").equals("查不到年检记录!"))
								{
									msg.what = 3404;
								}
								else
								{
									msg.what = 4404;
									Log.e("njjl_url", url);
									Log.e("njjl_jsonData", jsonStr);
								}
								mHandler.sendMessage(msg);
							}
							else
							{
								//对mNjjlList要进行解析数据
								JSONArray infoValObj = mgValObj.getJSONArray("Info");
								// fastjson maps each array element onto a
								// YearInspectRecordItemObj, including the InspectionDate and
								// InspectionCost fields used for display.
								mNjjlList = JSON.parseArray(infoValObj.toString(), YearInspectRecordItemObj.class);
								mHandler.sendEmptyMessage(200);
							}
						}catch (JSONException je) {
							je.printStackTrace();
							Log.e("myerr", "JSON解析错误");
							mHandler.sendEmptyMessage(404);
						}
					}
					else 
					{
						mHandler.sendEmptyMessage(404);
					}
				}catch (Exception e) 
				{
					e.printStackTrace();
					mHandler.sendEmptyMessage(404);
				}
			}
		}
		else
		{
			mHandler.sendEmptyMessage(1404);
		}
	}
	
	/**
	 * Builds one row per record, keyed by the names in from, which SimpleAdapter binds to the two
	 * views in to, and then replaces the list adapter. An empty list gives no rows and a total of
	 * "0.00".
	 */
	protected void getDataAndUpdateUI() 
	{
		double totalExpenditure = 0;
		String[] from = {"tv_njjl_date", "tv_njjl_cost" };
		int[] to = { R.id.tv_njjl_date, R.id.tv_njjl_cost };
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		DecimalFormat df = new DecimalFormat("#0.00");
		for (YearInspectRecordItemObj njjlItemObj : mNjjlList) {
			Map<String, String> m = new HashMap<String, String>();
			m.put("tv_njjl_date", njjlItemObj.InspectionDate);
			// An InspectionCost that does not parse as a double is shown as received and left out
			// of the total. With "#0.00", "120.5" shows as "120.50" and ".5" as "0.50".
			// The raw parsed values are summed and formatting is applied only to the total. For
			// example, 120.5 + 80 displays "200.50".
			try {
				double cost = Double.parseDouble(njjlItemObj.InspectionCost);
				m.put("tv_njjl_cost", String.valueOf(df.format(cost)));
				totalExpenditure += cost;
			} catch (Exception e) {
				m.put("tv_njjl_cost", njjlItemObj.InspectionCost);
			}
			list.add(m);
		}
		tv_njfy_zzc.setText(df.format(totalExpenditure));
		SimpleAdapter adapter = new SimpleAdapter(this, list,
				R.layout.list_item_year_inspect_record, from, to);
		lv_nj_record.setAdapter(adapter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.iv_ab_left_btn:
			finish();
			break;
		case R.id.iv_ab_right_btn:
		    forwardIntent = new Intent(mContext, YearInspectRecordAddActivity.class);
            forwardIntent.putExtra("mObjectId", mObjectId);
            startActivity(forwardIntent);
            // This screen closes as soon as the add screen is started.
            finish();
			break;
		}
	}
	
	/**
	 * Loader thread; it shows the progress dialog through code 0 unless isAddFinished is set, then
	 * runs getCurCarNjlData.
	 */
	public class AsyncLoadInfo extends Thread
	{
		String objectId;
		public AsyncLoadInfo(String objectId)
		{
			this.objectId = objectId;
		}
		@Override
		public void run()
		{
			// quit is called before loop, so loop returns at once and the thread ends right after
			// the request.
			Looper.prepare();
			if (!isAddFinished)
			{
				mHandler.sendEmptyMessage(0);
			}
			getCurCarNjlData(objectId);
			Looper.myLooper().quit();
			Looper.loop();
		}
	}
}
