/*
 * Lists the car types of a series chosen on the previous screen and hands the full brand, series
 * and type choice to AddCarInfoActivity. initData restores the brand, series and isFromUpdate flag
 * from saved state or the launching Intent and keeps the series id; initViews shows the series
 * name and binds an adapter to the still empty mCarTypeList. handleData requests the types for
 * that id. The progress dialog opens on request start and closes on either reply, and a successful
 * reply is appended to the list. A tap sends all three selections on with a flag that clears the
 * screens above the target.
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
import com.prilalio.snowleopard.bean.CarType;
import com.prilalio.snowleopard.ui.widget.CommonAdapter;
import com.prilalio.snowleopard.ui.widget.MGProgressDialog;
import com.prilalio.snowleopard.ui.widget.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择车型列表Activity
 * 
 */
public class AddCarSelCarTypeActivity extends BaseActivity implements Response.ErrorListener,
        Response.Listener<JSONObject>, ApiClient.onReqStartListener {

    private TextView tv_from;
    private ListView lv_list;

    /**
     * Id sent to getVehicleTypeList, taken from mSelectedCarSeriers in initData.
     */
    private int mSeriersId;
    private CarBrand mSelectedCarBrand;
    private CarSeriers mSelectedCarSeriers;
    /**
     * Backing list shared with mAdapter; it only grows in onResponse, so every change must be
     * followed by notifyDataSetChanged.
     */
    private ArrayList<CarType> mCarTypeList;
    private CommonAdapter<CarType> mAdapter;
    private MGProgressDialog mProgressDialog;
    /**
     * Only decides whether the click listener reuses its Intent; it is not forwarded as an extra.
     */
    private boolean isFromUpdate;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_add_car_sel_car_list);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mCarTypeList = new ArrayList<CarType>();
        // Saved state wins over the Intent; the series must be present from either source, as the
        // line after this block reads its id.
        if (savedInstanceState != null) {
            mSelectedCarSeriers = (CarSeriers) savedInstanceState.getSerializable("mSelectedCarSeriers");
            mSelectedCarBrand = (CarBrand) savedInstanceState.getSerializable("mSelectedCarBrand");
            isFromUpdate = savedInstanceState.getBoolean("isFromUpdate", false);
        }
        else {
            mSelectedCarSeriers = (CarSeriers) getIntent().getSerializableExtra("mSelectedCarSeriers");
            mSelectedCarBrand = (CarBrand) getIntent().getSerializableExtra("mSelectedCarBrand");
            isFromUpdate = getIntent().getBooleanExtra("isFromUpdate", false);
        }
        // Series id is cached here because handleData needs it before any list interaction.
        mSeriersId = mSelectedCarSeriers.getSeriesId();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys mirror those read in initData; renaming one breaks restoration.
        outState.putSerializable("mSelectedCarSeriers", mSelectedCarSeriers);
        outState.putSerializable("mSelectedCarBrand", mSelectedCarBrand);
        outState.putBoolean("isFromUpdate", isFromUpdate);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initViews() {
        super.setupActionBar(getText(R.string.add_car_sel_car_type).toString(), 1,
                R.drawable.ic_actionbar_back, -1, R.drawable.ic_home_actionbar_bg, -1);

        tv_from = (TextView) findViewById(R.id.tv_from);
        lv_list = (ListView) findViewById(R.id.lv_list);

        // Header shows the series label followed directly by the series name.
        tv_from.setText(getText(R.string.car_series).toString() + mSelectedCarSeriers.getSeriesName());
        lv_list.setAdapter(mAdapter = new CommonAdapter<CarType>(mContext, mCarTypeList,
                R.layout.list_item_textview) {
            @Override
            public void convert(ViewHolder holder, CarType item) {
                holder.setText(R.id.tv_text, item.getTypeName());
            }
        });
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // One Intent is built with the listener and kept across taps; when isFromUpdate is
            // true it is reused, and each tap overwrites the same three extras.
            Intent intent = new Intent(mContext, AddCarInfoActivity.class);

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without the update flag a fresh Intent is made for every tap, so no extras carry
                // over.
                if (!isFromUpdate) {
                    intent = new Intent(mContext, AddCarInfoActivity.class);
                }
                intent.putExtra("mSelectedCarBrand", mSelectedCarBrand);
                intent.putExtra("mSelectedCarSeriers", mSelectedCarSeriers);
                // position indexes mCarTypeList, the same list the adapter draws, so the tapped
                // row is the one sent.
                intent.putExtra("mSelectedCarType", mCarTypeList.get(position));
                // If an AddCarInfoActivity is already in the task, everything above it, including
                // the brand, series and type lists, is cleared, so back does not step through the
                // selection screens again.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
                startActivity(intent);
            }
        });
    }

    @Override
    public void handleData() {
        // Listeners are registered before the request so its start, success and error callbacks
        // reach this activity.
        ApiClient.setListeners(this, this, this);
        // 获取车型列表
        ApiClient.getVehicleTypeList(mSeriersId);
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
        // Dialog is closed first so it disappears whatever the reply holds.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        try {
            // Only resultcode 200 is success; a success without "result" leaves the list unchanged
            // and silent.
            if (response.has("resultcode") && response.getInt("resultcode") == 200) {
                if (response.has("result")) {
                    JSONArray jsonArr = response.getJSONArray("result");
                    // fastjson turns each array element into a CarType; rows are appended, not
                    // replaced.
                    List<CarType> list = JSON.parseArray(jsonArr.toString(),
                            CarType.class);
                    mCarTypeList.addAll(list);
                    mAdapter.notifyDataSetChanged();
                }
            }
            else {
                // Uses the server's reason when given, otherwise the generic bad_network text.
                mToast.toastMsg(response.has("reason") ? response.getString("reason")
                        : getText(R.string.bad_network));
            }
        } catch (JSONException e) {
            // A malformed reply is only logged and the list stays as it was.
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Every Volley failure shows the same timeout message.
        mToast.toastMsg(getText(R.string.network_timeout_req_again));
    }

}
