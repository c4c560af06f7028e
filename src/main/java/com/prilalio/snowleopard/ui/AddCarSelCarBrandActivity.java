package com.prilalio.snowleopard.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.ApiClient;
import com.prilalio.snowleopard.bean.CarBrand;
import com.prilalio.snowleopard.ui.widget.CommonAdapter;
import com.prilalio.snowleopard.ui.widget.MGProgressDialog;
import com.prilalio.snowleopard.ui.widget.ViewHolder;
import com.prilalio.snowleopard.utils.StringUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择品牌列表Activity，按拼音首字母分组
 */
public class AddCarSelCarBrandActivity extends BaseActivity implements Response.ErrorListener,
        Response.Listener<JSONObject>, ApiClient.onReqStartListener {

    // 首字母及拼音序中该字母的第一个汉字
    private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";
    private static final String LETTER_BOUNDS = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";

    private final Collator mCollator = Collator.getInstance(Locale.CHINA);
    private ArrayList<CarBrand> mCarBrandList;
    private CommonAdapter<CarBrand> mAdapter;
    private MGProgressDialog mProgressDialog;
    private boolean isFromUpdate;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_add_car_sel_car_brand);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mCarBrandList = new ArrayList<CarBrand>();
        isFromUpdate = getIntent().getBooleanExtra("isFromUpdate", false);
    }

    @Override
    public void initViews() {
        super.setupActionBar(getText(R.string.add_car_sel_car_brand).toString(), 1,
                R.drawable.ic_actionbar_back, -1, R.drawable.ic_home_actionbar_bg, -1);

        ListView lv = (ListView) findViewById(R.id.car_brand_list);
        lv.setAdapter(mAdapter = new CommonAdapter<CarBrand>(mContext, mCarBrandList, R.layout.list_item_car_type) {
            @Override
            public void convert(ViewHolder holder, CarBrand item) {
                int pos = mCarBrandList.indexOf(item);
                String letter = getLetter(item);
                // 首字母变化处显示分组标题
                boolean isFirst = pos == 0 || !letter.equals(getLetter(mCarBrandList.get(pos - 1)));
                holder.setVisibility(R.id.header, isFirst ? View.VISIBLE : View.GONE);
                holder.setText(R.id.header, letter);
                holder.setText(R.id.car_type_name, item.getBrandName());
                if (StringUtils.isEmpty(item.getLogo())) {
                    holder.setImageDrawable(R.id.car_name_logo, getResources().getDrawable(R.drawable.ic_car_logo_holder));
                } else {
                    holder.setImageByUrl(R.id.car_name_logo, item.getLogo(), R.drawable.ic_car_logo_holder, R.drawable.ic_car_logo_holder);
                }
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, AddCarSelCarSeriesActivity.class);
                if (isFromUpdate) {
                    intent.putExtra("isFromUpdate", true);
                }
                intent.putExtra("mSelectedCarBrand", mCarBrandList.get(position));
                startActivity(intent);
            }
        });
    }

    private String getLetter(CarBrand brand) {
        String name = brand.getBrandName();
        if (StringUtils.isEmpty(name)) {
            return "#";
        }
        String first = name.substring(0, 1).toUpperCase(Locale.US);
        if (first.charAt(0) >= 'A' && first.charAt(0) <= 'Z') {
            return first;
        }
        for (int i = LETTER_BOUNDS.length() - 1; i >= 0; i--) {
            if (mCollator.compare(first, LETTER_BOUNDS.substring(i, i + 1)) >= 0) {
                return LETTERS.substring(i, i + 1);
            }
        }
        return "#";
    }

    @Override
    public void handleData() {
        ApiClient.setListeners(this, this, this);
        // 获取品牌列表
        ApiClient.getVehicleBrandList();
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
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        try {
            if (response.has("resultcode") && response.getInt("resultcode") == 200) {
                if (response.has("result")) {
                    List<CarBrand> list = JSON.parseArray(response.getJSONArray("result").toString(), CarBrand.class);
                    Collections.sort(list, new Comparator<CarBrand>() {
                        @Override
                        public int compare(CarBrand a, CarBrand b) {
                            int c = getLetter(a).compareTo(getLetter(b));
                            return c != 0 ? c : mCollator.compare(a.getBrandName(), b.getBrandName());
                        }
                    });
                    mCarBrandList.clear();
                    mCarBrandList.addAll(list);
                    mAdapter.notifyDataSetChanged();
                }
            }
            else {
                mToast.toastMsg(response.has("reason") ? response.getString("reason")
                        : getText(R.string.bad_network));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mToast.toastMsg(getText(R.string.network_timeout_req_again));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_ab_left_btn) {
            finish();
        }
    }

}
