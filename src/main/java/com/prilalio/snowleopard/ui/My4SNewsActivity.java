/*
 * Shows one page of 4S news for the current user's car and opens a tapped item in WebActivity.
 * handleData asks ApiClient for page mCurPage of mPageSize items, sending the user's mobile,
 * password, car id, news type and city. The response listener reads MG[0].Status[0].Result: "0"
 * shows a no-records message, and any other value parses MG[1].Info into My4SNews objects, puts
 * them in the list that backs the adapter and refreshes the view. Network failures go to
 * GlobalNetErrorHandler.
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
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.ApiClient;
import com.prilalio.snowleopard.api.GlobalNetErrorHandler;
import com.prilalio.snowleopard.bean.My4SNews;
import com.prilalio.snowleopard.ui.widget.CommonAdapter;
import com.prilalio.snowleopard.ui.widget.MGProgressDialog;
import com.prilalio.snowleopard.ui.widget.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class My4SNewsActivity extends BaseActivity {
    private ListView lv_listview;
    private TextView tv_no_records;
    private MGProgressDialog mProgressDialog;

    /**
     * The list given to the adapter; onResponse changes it and then calls notifyDataSetChanged,
     * and the click handler indexes it by row position.
     */
    private CommonAdapter<My4SNews> mAdapter;
    private ArrayList<My4SNews> mMy4sNewsList;

    /**
     * The first request asks for page 1 with 10 items.
     */
    private int mCurPage = 1;
    private int mPageSize = 10;
    /**
     * When true, the loading dialog is skipped and new items are added after the current ones
     * instead of replacing them.
     */
    private boolean mIsLoadMore = false;

    /**
     * An empty city and news type 1 are sent with every request.
     */
    private String mCity = "";
    private int mNewsType = 1;


    @Override
    public void setContentView() {
        setContentView(R.layout.layout_list_generic);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mProgressDialog = new MGProgressDialog(mContext);
        mMy4sNewsList = new ArrayList<>();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initViews() {
        super.setupActionBar(getText(R.string.title_4s_news).toString(), 1, R.drawable.ic_actionbar_back, -1, R.drawable.ic_4s_actionbar_bg, -1);

        lv_listview = (ListView) findViewById(R.id.lv_listview);
        tv_no_records = (TextView) findViewById(R.id.tv_no_records);

        // Each row loads its picture from the item URL, using the same placeholder while loading
        // and on error, then sets the title and time.
        lv_listview.setAdapter(mAdapter = new CommonAdapter<My4SNews>(mContext, mMy4sNewsList, R.layout.list_item_my_4s_news) {
            @Override
            public void convert(ViewHolder holder, My4SNews item) {
                holder.setImageByUrl(R.id.iv_item_news_pic, item.getImg(), R.drawable.ic_loading_common, R.drawable.ic_loading_common);
                holder.setText(R.id.tv_item_news_title, item.getTitle());
                holder.setText(R.id.tv_item_news_time, item.getNewsTime());
            }
        });


        lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                // The row position is used directly as the index into mMy4sNewsList.
                My4SNews item = mMy4sNewsList.get(pos);
                Intent intent = new Intent(mContext, WebActivity.class);
                // The title is passed under both "4sNewsTitle" and "adTitle"; "title" is the fixed
                // default news heading, not the item's title.
                intent.putExtra("4sNewsTitle", item.getTitle());
                intent.putExtra("adTitle", item.getTitle());
                intent.putExtra("4SNewsTime", item.getNewsTime());
                intent.putExtra("4SNewsRecId", item.getRecID());
                intent.putExtra("4SNewsContent", item.getNewsContent());

                intent.putExtra("title", getString(R.string.title_news_default));
                intent.putExtra("isFrom4SNews", true);
                intent.putExtra("ifCanShare", true);
                intent.putExtra("fromFlag", 4);
                intent.putExtra("isNews", true);

                startActivity(intent);
            }
        });


    }

    @Override
    public void handleData() {
        loadData(mCurPage, mPageSize);
    }

    /**
     * Passes the page arguments through unchanged; any earlier dialog is dismissed at the start of
     * onResponse, so it closes on every reply, including a Result of "0".
     */
    private void loadData(int curPage, int pageSize) {
        ApiClient.getMy4sNewsList(mCurUser.getUserMobile(), mCurUser.getUserPwd(), mCurCarObj.getId(),
                mNewsType, mCity, curPage, pageSize,
                new ApiClient.onReqStartListener() {
                    @Override
                    public void onReqStart() {
                        if (!mIsLoadMore) {
                            mProgressDialog.setMessage(R.string.load_data_waiting).show();
                        }
                    }
                },

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }

                        try {
                            JSONArray mg = response.getJSONArray("MG");

                            JSONObject statusObj = (JSONObject) mg.opt(0);
                            statusObj = (JSONObject) statusObj.getJSONArray("Status").opt(0);

                            // On Result "0" the current list is left as it is; the server Reason
                            // is shown if present, otherwise a generic load-failure text.
                            if (statusObj.getString("Result").equals("0")) { // 没有数据
                                if (statusObj.has("Reason")) {
                                    tv_no_records.setText(statusObj.getString("Reason"));
                                } else {
                                    tv_no_records.setText(R.string.load_data_failed);
                                }

                                tv_no_records.setVisibility(View.VISIBLE);
                            } else {

                                tv_no_records.setVisibility(View.GONE);
                                JSONObject info_obj = (JSONObject) mg.opt(1);
                                JSONArray info_array = info_obj.getJSONArray("Info");

                                // fastjson maps each Info object to a My4SNews. An empty Info
                                // array gives an empty list, so a first-page reload with
                                // mIsLoadMore false clears the old rows and shows nothing.
                                List<My4SNews> my4sNewsList = JSON.parseArray(info_array.toString(), My4SNews.class);
                                if (!mIsLoadMore) {
                                    mMy4sNewsList.clear();
                                }

                                mMy4sNewsList.addAll(my4sNewsList);
                                mAdapter.notifyDataSetChanged();

                            }

                        } catch (JSONException e) {
                            mToast.toastMsg(R.string.server_ret_data_error);
                            e.printStackTrace();
                        }


                    }
                }, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ab_left_btn:
                finish();
                break;
            default:
                break;
        }
    }

}
