/*
 * Shows the car series of one brand chosen on the previous screen and passes the tapped series on
 * to the car type screen. initData takes the brand and the isFromUpdate flag from saved state or,
 * on a fresh start, from the launching Intent, and initViews binds an adapter to the still empty
 * mCarSeriersList. handleData asks ApiClient for the brand's series with this activity as
 * listener. The request start opens a progress dialog, and onResponse or onErrorResponse closes
 * it, with a successful reply appended to the shared list before the adapter is refreshed. A tap
 * forwards the brand, the series and, when set, the update flag.
 */
package com.prilalio.snowleopard.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.ApiClient;
import com.prilalio.snowleopard.bean.CarBrand;
import com.prilalio.snowleopard.bean.CarSeriers;
import com.prilalio.snowleopard.ui.widget.CommonAdapter;
import com.prilalio.snowleopard.ui.widget.MGProgressDialog;
import com.prilalio.snowleopard.ui.widget.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择车系列表Activity
 * 
 */
public class AddCarSelCarSeriesActivity extends BaseActivity implements Response.ErrorListener,
        Response.Listener<JSONObject>, ApiClient.onReqStartListener {

    private TextView tv_from;
    private ListView lv_list;

    /**
     * Id sent to getVehicleSeriesList, copied from mSelectedCarBrand in initData.
     */
    private int mBrandId;
    private CarBrand mSelectedCarBrand;
    /**
     * Backing list shared with mAdapter; created empty in initData and only grown in onResponse,
     * so the adapter must be notified after every change.
     */
    private ArrayList<CarSeriers> mCarSeriersList;
    private CommonAdapter<CarSeriers> mAdapter;
    /**
     * Built lazily on the first request start and reused for later requests.
     */
    private MGProgressDialog mProgressDialog;
    /**
     * True when the flow edits an existing car; this screen only hands it on to the next one.
     */
    private boolean isFromUpdate;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_add_car_sel_car_list);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mCarSeriersList = new ArrayList<CarSeriers>();
        // Saved state takes priority so the brand survives recreation; either source must carry
        // the brand, because the line after this block dereferences it.
        if (savedInstanceState != null) {
            mSelectedCarBrand = (CarBrand) savedInstanceState.getSerializable("mSelectedCarBrand");
            isFromUpdate = savedInstanceState.getBoolean("isFromUpdate", false);
        }
        else {
            mSelectedCarBrand = (CarBrand) getIntent().getSerializableExtra("mSelectedCarBrand");
            isFromUpdate = getIntent().getBooleanExtra("isFromUpdate", false);
        }
        mBrandId = mSelectedCarBrand.getBrandId();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys must match those read in initData or a recreated screen loses its brand.
        outState.putSerializable("mSelectedCarBrand", mSelectedCarBrand);
        outState.putSerializable("isFromUpdate", isFromUpdate);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initViews() {
        super.setupActionBar(getText(R.string.add_car_sel_car_series).toString(), 1,
                R.drawable.ic_actionbar_back, -1, R.drawable.ic_home_actionbar_bg, -1);

        tv_from = (TextView) findViewById(R.id.tv_from);
        lv_list = (ListView) findViewById(R.id.lv_list);

        // Header is the brand label followed directly by the brand name, with no separator added.
        tv_from.setText(getText(R.string.car_brand).toString() + mSelectedCarBrand.getBrandName());
        lv_list.setAdapter(mAdapter = new CommonAdapter<CarSeriers>(mContext, mCarSeriersList,
                R.layout.list_item_textview) {
            @Override
            public void convert(ViewHolder holder, CarSeriers item) {
                holder.setText(R.id.tv_text, item.getSeriesName());
            }
        });
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, AddCarSelCarTypeActivity.class);
                // Only a true flag is added; the next screen reads a missing extra as false.
                if (isFromUpdate) {
                    intent.putExtra("isFromUpdate", true);
                }
                // position indexes the same list the adapter shows, so it matches the tapped row.
                intent.putExtra("mSelectedCarSeriers", mCarSeriersList.get(position));
                intent.putExtra("mSelectedCarBrand", mSelectedCarBrand);
                startActivity(intent);
            }
        });
    }

    @Override
    public void handleData() {
        ApiClient.setListeners(this, this, this);
        // 获取车系列表
        ApiClient.getVehicleSeriesList(mBrandId);
    }

    @Override
    public void onReqStart() {
        if (mProgressDialog == null) {
            mProgressDialog = new MGProgressDialog(mContext);
        }
        mProgressDialog.setMessage(getText(R.string.load_data_waiting).toString());
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        // Dialog is closed first so it goes away whatever the reply contains.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        try {
            // Only a resultcode of exactly 200 counts as success; a success without "result"
            // changes nothing and shows no message.
            if (response.has("resultcode") && response.getInt("resultcode") == 200) {
                if (response.has("result")) {
                    JSONArray jsonArr = response.getJSONArray("result");
                    // fastjson maps each array element to a CarSeriers; rows are appended rather
                    // than replacing what is already listed.
                    List<CarSeriers> list = JSON
                            .parseArray(jsonArr.toString(), CarSeriers.class);
                    mCarSeriersList.addAll(list);
                    mAdapter.notifyDataSetChanged();
                }
            }
            else {
                // Server reason is preferred; a reply such as {"resultcode":500} with no reason
                // shows the generic bad_network text.
                mToast.toastMsg(response.has("reason") ? response.getString("reason")
                        : getText(R.string.bad_network));
            }
        } catch (JSONException e) {
            // A malformed reply is only logged, leaving the list as it was.
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Every Volley failure shows the same timeout message, whatever its cause.
        mToast.toastMsg(getText(R.string.network_timeout_req_again));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Action bar back button just closes this screen.
            case R.id.iv_ab_left_btn:
                finish();
                break;
            default:
                break;
        }
    }

}
