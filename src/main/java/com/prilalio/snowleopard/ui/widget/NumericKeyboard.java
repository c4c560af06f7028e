/*
 * Turns presses on twelve keypad views of the activity into listener calls. The ten digit keys
 * call onNumericClick with their value. Cancel and delete call their own callbacks and skip the
 * digit call. One instance is the click listener for every key, so onClick tells keys apart by
 * view id. Presses made before a listener is set are dropped.
 */
package com.prilalio.snowleopard.ui.widget;

import android.app.Activity;
import android.view.View;

import com.prilalio.snowleopard.R;

/**
 * <p/>
 * 名称：NumericKeyboard<br/>
 * 描述：数字键盘<br/>
 */
public class NumericKeyboard implements View.OnClickListener {
    private OnNumericKeyboardListener mKeyboardListener;

    /**
     * Each key view must exist in the activity's current content, or the lookup gives no view to
     * attach the listener to.
     */
    public NumericKeyboard(Activity activity) {
        activity.findViewById(R.id.numeric_one).setOnClickListener(this);
        activity.findViewById(R.id.numeric_two).setOnClickListener(this);
        activity.findViewById(R.id.numeric_three).setOnClickListener(this);
        activity.findViewById(R.id.numeric_four).setOnClickListener(this);
        activity.findViewById(R.id.numeric_five).setOnClickListener(this);
        activity.findViewById(R.id.numeric_six).setOnClickListener(this);
        activity.findViewById(R.id.numeric_seven).setOnClickListener(this);
        activity.findViewById(R.id.numeric_eight).setOnClickListener(this);
        activity.findViewById(R.id.numeric_nine).setOnClickListener(this);
        activity.findViewById(R.id.numeric_cancle).setOnClickListener(this);
        activity.findViewById(R.id.numeric_zero).setOnClickListener(this);
        activity.findViewById(R.id.numeric_delete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Starts at 0, the same value the zero key sets. A view id not listed below also reaches
        // onNumericClick with 0.
        int num = 0;
        switch (v.getId()) {
            case R.id.numeric_one:
                num = 1;
                break;
            case R.id.numeric_two:
                num = 2;
                break;
            case R.id.numeric_three:
                num = 3;
                break;
            case R.id.numeric_four:
                num = 4;
                break;
            case R.id.numeric_five:
                num = 5;
                break;
            case R.id.numeric_six:
                num = 6;
                break;
            case R.id.numeric_seven:
                num = 7;
                break;
            case R.id.numeric_eight:
                num = 8;
                break;
            case R.id.numeric_nine:
                num = 9;
                break;
            case R.id.numeric_cancle:
                if (mKeyboardListener != null) {
                    mKeyboardListener.onCancleClick();
                }
                // Returning here keeps cancel from also being reported as digit 0 by the call
                // below.
                return;
            case R.id.numeric_zero:
                num = 0;
                break;
            case R.id.numeric_delete:
                if (mKeyboardListener != null) {
                    mKeyboardListener.onDeleteClick();
                }
                // Returning here keeps delete from also being reported as digit 0 by the call
                // below.
                return;
        }

        // Digit keys arrive here; the null check drops presses made before a listener is set.
        if (mKeyboardListener != null) {
            mKeyboardListener.onNumericClick(num);
        }
    }

    /**
     * 设置数字键盘输入监听
     *
     * @param listener
     */
    public void setOnNumericKeyboardListener(OnNumericKeyboardListener listener) {
        mKeyboardListener = listener;
    }

    public interface OnNumericKeyboardListener {
        /**
         * 取消按钮单击
         */
        void onCancleClick();

        /**
         * 删除键
         */
        void onDeleteClick();

        /**
         * 数字键单击
         *
         * @param num 数值
         */
        void onNumericClick(int num);
    }
}
