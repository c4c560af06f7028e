/*
 * Collects free-text feedback, shows how many of the 200 allowed characters remain, and submits it
 * with the app name and version through ObjectList.submitAdvice. onClick checks the input on the
 * UI thread, a SumbitThread runs the request, and the handler shows a progress dialog on message
 * 0. On message 1 the handler dismisses the dialog and then either closes the screen or shows the
 * server's reason.
 */
package com.prilalio.snowleopard.ui;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.ObjectList;
import com.prilalio.snowleopard.utils.VersionUtils;

public class FeedbackActivity extends BaseActivity {
    private EditText et_feedback;
    private Button btn_sb_info;
    private TextView tv_textsize;
    /**
     * Kept so that a press while a submission is still running starts no second thread.
     */
    SumbitThread sumbitThread;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_feedback);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void initViews() {
        super.setupActionBar(getText(R.string.title_feedback).toString(), 1,
                R.drawable.ic_actionbar_back, -1,
                R.drawable.ic_home_actionbar_bg, -1);
        et_feedback = (EditText) findViewById(R.id.et_feedback);
        btn_sb_info = (Button) findViewById(R.id.btn_sb_info);
        tv_textsize = (TextView) findViewById(R.id.tv_textsize);
        btn_sb_info.setOnClickListener(this);
        et_feedback.addTextChangedListener(watcher);

    }


    /**
     * All three callbacks refresh the counter, so it follows every edit of the field.
     */
    TextWatcher watcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            textCountSet();
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            textCountSet();
        }

        public void afterTextChanged(Editable s) {
            textCountSet();
        }
    };

    // 提示输入文字字数统计
    private void textCountSet() {
        // Counts the trimmed text, so leading and trailing spaces use none of the 200-character
        // allowance; for example, 150 characters show 50 in the normal color and 205 show "已超出5个字"
        // in red.
        String textContent = et_feedback.getText().toString().trim();
        int currentLength = textContent.length();
        if (currentLength <= 200) {
            tv_textsize.setTextColor(Color.rgb(0x67, 0x67, 103));
            tv_textsize
                    .setText(String.valueOf(200 - textContent.length()));
        } else {
            tv_textsize.setTextColor(Color.RED);
            tv_textsize.setText("已超出" + String.valueOf(currentLength - 200)
                    + "个字");

        }
    }


    @Override
    public void handleData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sb_info:
                // A field that is empty after trimming is rejected here; the length limit below
                // also uses the trimmed text.
                if (et_feedback.getText().toString().trim().equals("")) {
                    Toast.makeText(mContext, "请输入反馈内容", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    if (et_feedback.getText().toString().trim().length() > 200) {
                        Toast.makeText(
                                mContext,
                                "已超出"
                                        + (et_feedback.getText().toString()
                                        .trim().length() - 200) + "个字",
                                Toast.LENGTH_SHORT).show();
                    } else if (sumbitThread == null || !sumbitThread.isAlive()) {
                        sumbitThread = new SumbitThread();
                        sumbitThread.start();
                    }
                }
                break;
            case R.id.iv_ab_left_btn:
                finish();
                break;
        }
    }

    private class SumbitThread extends Thread {
        @Override
        public void run() {

            // Message 0 shows the progress dialog before the blocking request starts.
            handler.sendEmptyMessage(0);
            Bundle b = ObjectList.submitAdvice(mCurUser.getUserAndPwd(), "",
                    VersionUtils.getVersionName(), getString(R.string.app_name),
                    et_feedback.getText().toString());
            Message msg = new Message();
            msg.what = 1;
            msg.setData(b);
            handler.sendMessage(msg);
        }
    }

    private Handler handler = new Handler(new Handler.Callback() {
        // Set by message 0 and dismissed by message 1; the same thread sends 0 before 1, so the
        // handler receives them in that order.
        private ProgressDialog progressDialog;

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    progressDialog = ProgressDialog.show(mContext, "", "正在提交...",
                            true, true);
                    progressDialog.setCanceledOnTouchOutside(false);

                    break;
                case 1:
                    progressDialog.dismiss();
                    Bundle b = msg.getData();
                    // Only Result "1" counts as success and closes the screen; any other value
                    // shows Reason and keeps the typed text for another try.
                    if (b.getString("Result").equals("1")) {
                        Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT)
                                .show();
                        finish();
                    } else {
                        Toast.makeText(mContext, b.getString("Reason"),
                                Toast.LENGTH_SHORT).show();
                    }

                    break;
                default:
                    break;
            }
            return true;
        }
    });
}
