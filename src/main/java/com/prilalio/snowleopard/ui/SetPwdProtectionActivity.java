/*
 * Lets the user pick three different security questions from a server-supplied list and type an
 * answer to each, then submits the question ids with MD5 hashes of the answers. initData seeds
 * three lists with a placeholder hint (id -1), initViews wires the spinners, and handleData loads
 * the questions, appends them to all three lists and binds the adapters in updateUI. The three
 * selection listeners share the lists and the mLastPwdQuestion fields: picking a question removes
 * it from the other two lists and returns the previous pick, so one question cannot be offered
 * twice. isFromRegister decides whether leaving is blocked and where a successful submit leads.
 */
package com.prilalio.snowleopard.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.ApiClient;
import com.prilalio.snowleopard.api.GlobalNetErrorHandler;
import com.prilalio.snowleopard.bean.PwdQuestion;
import com.prilalio.snowleopard.ui.widget.CommonAdapter;
import com.prilalio.snowleopard.ui.widget.MGProgressDialog;
import com.prilalio.snowleopard.ui.widget.SimpleDialogBuilder;
import com.prilalio.snowleopard.ui.widget.ViewHolder;
import com.prilalio.snowleopard.utils.CryptoUtils;
import com.prilalio.snowleopard.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密保设置页面
 */
public class SetPwdProtectionActivity extends BaseActivity {

    /**
     * Each spinner has its own list, but all three hold the same PwdQuestion objects, so a
     * question can be removed from one list while it stays in the others.
     */
    private List<PwdQuestion> mPwdQuestionList1;
    private List<PwdQuestion> mPwdQuestionList2;
    private List<PwdQuestion> mPwdQuestionList3;
    /**
     * Raw question list from the server, copied into each of the three spinner lists.
     */
    private List<PwdQuestion> mPwdQuestionList;

    private Spinner sp_q1, sp_q2, sp_q3;//密保问题列表
    private EditText et_q1, et_q2, et_q3;//密保答案
    private PwdQuestion mPwdQuestion1, mPwdQuestion2, mPwdQuestion3;//密保问题
    private CommonAdapter<PwdQuestion> mAdapter1, mAdapter2, mAdapter3;
    /**
     * Placeholder rows with id -1 kept at index 0 of each list; everywhere below, id -1 means
     * "nothing chosen yet".
     */
    private PwdQuestion mDefaultHint1, mDefaultHint2, mDefaultHint3;
    private MGProgressDialog mProgressDialog;
    private boolean isFromRegister;// 是否是注册后跳过来的
    /**
     * Each spinner's pick before its latest selection, compared by reference to find what must be
     * handed back to the other two lists.
     */
    private PwdQuestion mLastPwdQuestion1, mLastPwdQuestion2, mLastPwdQuestion3;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_set_pwd_protection);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mProgressDialog = new MGProgressDialog(mContext);

        mPwdQuestionList1 = new ArrayList<>();
        mPwdQuestionList2 = new ArrayList<>();
        mPwdQuestionList3 = new ArrayList<>();
        mDefaultHint1 = new PwdQuestion();
        mDefaultHint1.setId(-1);
        mDefaultHint1.setTip(getString(R.string.select_q_1_hint));
        mDefaultHint2 = new PwdQuestion();
        mDefaultHint2.setId(-1);
        mDefaultHint2.setTip(getString(R.string.select_q_2_hint));
        mDefaultHint3 = new PwdQuestion();
        mDefaultHint3.setId(-1);
        mDefaultHint3.setTip(getString(R.string.select_q_3_hint));

        mPwdQuestionList1.add(mDefaultHint1);
        mPwdQuestionList2.add(mDefaultHint2);
        mPwdQuestionList3.add(mDefaultHint3);

        // The saved state is read first so the flag survives recreation; the intent extra is only
        // used on a fresh start.
        if (savedInstanceState != null) {
            isFromRegister = savedInstanceState.getBoolean("isFromRegister", false);
        } else {
            isFromRegister = getIntent().getBooleanExtra("isFromRegister", false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("isFromRegister", isFromRegister);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initViews() {
        super.setupActionBar(getText(R.string.title_set_pwd_protection).toString(), 1, R.drawable.ic_actionbar_back, -1, R.drawable.ic_home_actionbar_bg, -1);
        sp_q1 = (Spinner) findViewById(R.id.sp_q1);
        sp_q2 = (Spinner) findViewById(R.id.sp_q2);
        sp_q3 = (Spinner) findViewById(R.id.sp_q3);
        sp_q1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the question from the tag on the row's first child; convert stores the
                // item as the tag of the tv_text view.
                mPwdQuestion1 = (PwdQuestion) ((ViewGroup) view).getChildAt(0).getTag();

                // The placeholder is never removed, so it stays at index 0 of the other lists.
                if (mPwdQuestion1.getId() != -1) {
                    mPwdQuestionList2.remove(mPwdQuestion1);
                    mPwdQuestionList3.remove(mPwdQuestion1);
                }

                // Gives the previous pick back to the other lists, appended at the end. Example:
                // list 2 is [hint, A, C] while B is chosen here; switching to A turns it into
                // [hint, C, B].
                if (mLastPwdQuestion1 != null && mLastPwdQuestion1 != mPwdQuestion1 && mLastPwdQuestion1.getId() != -1) {
                    mPwdQuestionList2.add(mLastPwdQuestion1);
                    mPwdQuestionList3.add(mLastPwdQuestion1);
                }

                mLastPwdQuestion1 = mPwdQuestion1;
                // The lists changed under the adapters, so the other two spinners must redraw
                // before their positions are fixed up.
                mAdapter2.notifyDataSetChanged();
                mAdapter3.notifyDataSetChanged();
                // Removing or adding items shifts positions, so each other spinner is moved back
                // to the object it had chosen; with list 2 going from [hint, A, B, C] to [hint, A,
                // C], a chosen C moves from index 3 to 2.
                reselect(sp_q2, mPwdQuestionList2, mPwdQuestion2);
                reselect(sp_q3, mPwdQuestionList3, mPwdQuestion3);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sp_q2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same steps as the first spinner, with lists 1 and 3 as the ones that change.
                mPwdQuestion2 = (PwdQuestion) ((ViewGroup) view).getChildAt(0).getTag();
                if (mPwdQuestion2.getId() != -1) {
                    mPwdQuestionList1.remove(mPwdQuestion2);
                    mPwdQuestionList3.remove(mPwdQuestion2);
                }

                if (mLastPwdQuestion2 != null && mLastPwdQuestion2 != mPwdQuestion2 && mLastPwdQuestion2.getId() != -1) {
                    mPwdQuestionList1.add(mLastPwdQuestion2);
                    mPwdQuestionList3.add(mLastPwdQuestion2);
                }
                mLastPwdQuestion2 = mPwdQuestion2;
                mAdapter1.notifyDataSetChanged();
                mAdapter3.notifyDataSetChanged();
                reselect(sp_q1, mPwdQuestionList1, mPwdQuestion1);
                reselect(sp_q3, mPwdQuestionList3, mPwdQuestion3);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sp_q3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same steps again, with lists 1 and 2 as the ones that change.
                mPwdQuestion3 = (PwdQuestion) ((ViewGroup) view).getChildAt(0).getTag();
                if (mPwdQuestion3.getId() != -1) {
                    mPwdQuestionList1.remove(mPwdQuestion3);
                    mPwdQuestionList2.remove(mPwdQuestion3);
                }
                if (mLastPwdQuestion3 != null && mLastPwdQuestion3 != mPwdQuestion3 && mLastPwdQuestion3.getId() != -1) {
                    mPwdQuestionList1.add(mLastPwdQuestion3);
                    mPwdQuestionList2.add(mLastPwdQuestion3);
                }
                mLastPwdQuestion3 = mPwdQuestion3;
                mAdapter1.notifyDataSetChanged();
                mAdapter2.notifyDataSetChanged();
                reselect(sp_q1, mPwdQuestionList1, mPwdQuestion1);
                reselect(sp_q2, mPwdQuestionList2, mPwdQuestion2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        et_q1 = (EditText) findViewById(R.id.et_q1);
        et_q2 = (EditText) findViewById(R.id.et_q2);
        et_q3 = (EditText) findViewById(R.id.et_q3);

    }

    @Override
    public void handleData() {
        loadData();
    }

    private void loadData() {
        ApiClient.getPwdQuestionList(new ApiClient.onReqStartListener() {
            @Override
            public void onReqStart() {
                // The dialog shown here is dismissed in the response handler below.
                mProgressDialog.setMessage(R.string.load_data_waiting).show();
            }
        }, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mProgressDialog.dismiss();
                try {
                    // Only error == 0 counts as success; any other reply shows its reason, or the
                    // generic network message when there is none.
                    if (response.has("error") && response.getInt("error") == 0) {
                        mPwdQuestionList = JSON.parseArray(response.getJSONArray("result").toString(), PwdQuestion.class);
                        // Server questions go after the placeholder, so server item i sits at
                        // index i + 1 in each list.
                        mPwdQuestionList1.addAll(mPwdQuestionList);
                        mPwdQuestionList2.addAll(mPwdQuestionList);
                        mPwdQuestionList3.addAll(mPwdQuestionList);
                        updateUI();
                    } else {
                        mToast.toastMsg(response.has("reason") ? response.getString("reason") : getString(R.string.bad_network));
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged; the dialog was already dismissed above.
                    e.printStackTrace();
                }
            }
        }, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
    }

    protected void updateUI() {
        // Each row stores its PwdQuestion as the tag on tv_text, which the selection listeners
        // read back. This first adapter also hides rows whose isSelected() is true; its second
        // if/else runs last and so decides the visibility.
        sp_q1.setAdapter(mAdapter1 = new CommonAdapter<PwdQuestion>(mContext, mPwdQuestionList1, R.layout.list_item_textview_style3) {
            @Override
            public void convert(ViewHolder holder, PwdQuestion item) {
                holder.setTag(R.id.tv_text, item);
                holder.setText(R.id.tv_text, item.getTip());
                if (item.isHidden()) holder.setVisibility(R.id.rl_wrapper, View.GONE);
                else holder.setVisibility(R.id.rl_wrapper, View.VISIBLE);

                if (item.isSelected() || item.isHidden()) holder.setVisibility(R.id.rl_wrapper, View.GONE);
                else holder.setVisibility(R.id.rl_wrapper, View.VISIBLE);
            }
        });
        sp_q2.setAdapter(mAdapter2 = new CommonAdapter<PwdQuestion>(mContext, mPwdQuestionList2, R.layout.list_item_textview_style3) {
            @Override
            public void convert(ViewHolder holder, PwdQuestion item) {
                holder.setTag(R.id.tv_text, item);
                holder.setText(R.id.tv_text, item.getTip());
                if (item.isHidden()) holder.setVisibility(R.id.rl_wrapper, View.GONE);
                else holder.setVisibility(R.id.rl_wrapper, View.VISIBLE);
            }
        });
        sp_q3.setAdapter(mAdapter3 = new CommonAdapter<PwdQuestion>(mContext, mPwdQuestionList3, R.layout.list_item_textview_style3) {
            @Override
            public void convert(ViewHolder holder, PwdQuestion item) {
                holder.setTag(R.id.tv_text, item);
                holder.setText(R.id.tv_text, item.getTip());
                if (item.isHidden()) holder.setVisibility(R.id.rl_wrapper, View.GONE);
                else holder.setVisibility(R.id.rl_wrapper, View.VISIBLE);
            }
        });
    }

    private void onExit() {
        // After registration, leaving is blocked: the dialog only closes itself and the activity
        // stays open until the submit succeeds.
        if (isFromRegister) {
            TextView alertTextView = (TextView) mInflater.inflate(R.layout.layout_alert_dialog_view, null);
            alertTextView.setText(R.string.set_pwd_protection_alert);
            new SimpleDialogBuilder(mContext)
                    .setTitle(R.string.prompt)
                    .setContentView(alertTextView)
                    .setPositiveButton(R.string.button_iknow, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Routes the system back key through the same register check as the action bar back
        // button.
        onExit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn_confirm:
                handleSubmit();
                break;
            case R.id.iv_ab_left_btn:
                onExit();
                break;
        }
    }

    /** 列表变动后, 让下拉框仍显示已选的问题 */
    private void reselect(Spinner sp, List<PwdQuestion> list, PwdQuestion question) {
        // Looks the question up with indexOf, so a null question or one no longer in the list
        // leaves the spinner alone; the spinner is only moved when the index really differs.
        int i = question == null ? -1 : list.indexOf(question);
        if (i >= 0 && sp.getSelectedItemPosition() != i) sp.setSelection(i);
    }

    private void handleSubmit() {
        // Checks run in a fixed order and the first failure shows its toast and stops. The first
        // question is tested for null; the other two are only tested for the placeholder id.
        if (mPwdQuestion1 == null || mPwdQuestion1.getId() == -1) {
            mToast.toastMsg("请选择问题1");
        } else if (StringUtils.isEmpty(et_q1.getText().toString().trim())) {
            mToast.toastMsg("请填写问题1");
        } else if (mPwdQuestion2.getId() == -1) {
            mToast.toastMsg("请选择问题2");
        } else if (StringUtils.isEmpty(et_q2.getText().toString().trim())) {
            mToast.toastMsg("请填写问题2");
        } else if (mPwdQuestion3.getId() == -1) {
            mToast.toastMsg("请选择问题3");
        } else if (StringUtils.isEmpty(et_q3.getText().toString().trim())) {
            mToast.toastMsg("请填写问题3");
        } else if (mPwdQuestion1.getId() == mPwdQuestion2.getId() || mPwdQuestion1.getId() == mPwdQuestion3.getId() || mPwdQuestion2.getId() == mPwdQuestion3.getId()) {//不能设置相同问题
            mToast.toastMsg("不能设置相同问题!");
        } else {
            // The emptiness checks trim the answers, but each hash is taken over the text exactly
            // as typed. The leading 0 and the user id are passed through as they are.
            ApiClient.submitPwdProtection(0, mCurUser.getUserId(), mPwdQuestion1.getId(), CryptoUtils.MD5Encode(et_q1.getText().toString()), mPwdQuestion2.getId(), CryptoUtils.MD5Encode(et_q2.getText().toString()), mPwdQuestion3.getId(), CryptoUtils.MD5Encode(et_q3.getText().toString()), new ApiClient.onReqStartListener() {
                @Override
                public void onReqStart() {
                    mProgressDialog.setMessage(R.string.submit_waiting).show();
                }
            }, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    mProgressDialog.dismiss();
                    try {
                        // On success, a user coming from registration moves on to the car guide,
                        // flagged with isFromSetUserInfo; otherwise this screen just closes.
                        if (response.has("error") && response.getInt("error") == 0) {
                            mToast.toastMsg("密保设置成功!");
                            if (isFromRegister) {
                                // In this branch the activity is not finished, so it stays below
                                // the guide in the back stack.
                                startActivity(new Intent(mContext, AddCarGuideActivity.class).putExtra("isFromSetUserInfo", true));
                            } else finish();
                        } else {
                            mToast.toastMsg(response.has("reason") ? response.getString("reason") : getString(R.string.bad_network));
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only logged and the user gets no message.
                        e.printStackTrace();
                    }
                }
            }, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
        }
    }
}
