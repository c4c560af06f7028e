/*
 * Turns keypad callbacks into a four-digit masked entry shown across four text views of the
 * activity. mText holds the digits and mIndex the count. Digit and delete events select a box
 * through mIndex while addIndex and minusIndex keep both values in step. When the fourth digit
 * arrives, the listener receives the whole string. The four views must already be in the
 * activity's content when the constructor runs, because bindView looks them up straight away.
 */
package com.prilalio.snowleopard.ui.widget;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.prilalio.snowleopard.R;

/**
 * <p/>
 * 名称：NumericEditText<br/>
 * 描述：数字编辑框<br/>
 */
public class NumericEditText implements NumericKeyboard.OnNumericKeyboardListener {

    private Activity mActivity;
    /**
     * Digits entered so far, from 0 to 4. It also picks the next box to fill, and every method
     * changes it together with mText so it equals mText's length.
     */
    private int mIndex;
    private final int INDEX_FRIST = 0;
    private final int INDEX_SECOND = 1;
    private final int INDEX_THIRD = 2;
    /**
     * addIndex accepts a digit only while mIndex is at most this value.
     */
    private final int INDEX_END = 3;

    private TextView mTwFrist;
    private TextView mTwSecond;
    private TextView mTwThird;
    private TextView mTwFourth;

    /**
     * Only this mask appears in the boxes; the real digits live only in mText.
     */
    private final String PASSWORD_ASTERISK = "•";
    private final String TAG = getClass().getSimpleName();

    public final static int NUMERIC_EDITTEXT_MAX_LENGTH = 4;

    private StringBuffer mText = new StringBuffer();

    /**
     * 监听
     */
    private OnNumericEditTextListener mListener;

    public NumericEditText(Activity activity) {
        this.mActivity = activity;
        bindView();
    }

    private View findViewById(int viewId) {
        return mActivity.findViewById(viewId);
    }

    private void bindView() {
        mTwFrist = (TextView) findViewById(R.id.numeric_frist);
        mTwSecond = (TextView) findViewById(R.id.numeric_second);
        mTwThird = (TextView) findViewById(R.id.numeric_third);
        mTwFourth = (TextView) findViewById(R.id.numeric_fourth);

        // Returning true marks every long press on the boxes as handled, so no default long-press
        // handling runs.
        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        };
        mTwFrist.setOnLongClickListener(onLongClickListener);
        mTwSecond.setOnLongClickListener(onLongClickListener);
        mTwThird.setOnLongClickListener(onLongClickListener);
        mTwFourth.setOnLongClickListener(onLongClickListener);
    }

    /**
     * 清除编辑框
     */
    public void clearNumericEditText() {
        mTwFrist.setText("");
        mTwSecond.setText("");
        mTwThird.setText("");
        mTwFourth.setText("");
        // Both values are reset together to keep mIndex equal to mText's length.
        mIndex = 0;
        mText.delete(0, mText.length());
    }

    private void addIndex(int num) {
        if (mIndex < INDEX_FRIST || mIndex > INDEX_END) {
            return;
        }
        mText.append(num);
        mIndex++;

        // The fourth digit moves mIndex to 4 and, with a listener, reports the whole string.
        // Later digits are ignored.
        if (mIndex == NUMERIC_EDITTEXT_MAX_LENGTH && mListener != null && mText != null) {
            mListener.onNumericEditTextFinish(mText.toString());
        }
    }

    private void minusIndex() {
        if (mIndex > INDEX_FRIST) {
            mIndex--;
        }

        if (mText.length() > INDEX_FRIST) {
            // Uses the already decremented index, which is the last character: with "12", mIndex
            // drops from 2 to 1 and "1" remains.
            mText.deleteCharAt(mIndex);
        }
    }

    /**
     * 设置数字编辑框监听
     *
     * @param listener
     */
    public void setOnNumericEditTextListener(OnNumericEditTextListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onCancleClick() {

    }

    @Override
    public void onDeleteClick() {
        // The index is decremented first so the switch blanks the removed digit's box. With
        // nothing entered, it stays 0 and the empty first box is blanked again.
        minusIndex();
        switch (mIndex) {
            case INDEX_FRIST:
                mTwFrist.setText("");
                break;
            case INDEX_SECOND:
                mTwSecond.setText("");
                break;
            case INDEX_THIRD:
                mTwThird.setText("");
                break;
            case INDEX_END:
                mTwFourth.setText("");
                break;
        }
    }

    @Override
    public void onNumericClick(int num) {
        // The box is masked before addIndex increments the index. At mIndex 4 no case matches and
        // addIndex drops the digit.
        switch (mIndex) {
            case INDEX_FRIST:
                mTwFrist.setText(PASSWORD_ASTERISK);
                break;
            case INDEX_SECOND:
                mTwSecond.setText(PASSWORD_ASTERISK);
                break;
            case INDEX_THIRD:
                mTwThird.setText(PASSWORD_ASTERISK);
                break;
            case INDEX_END:
                mTwFourth.setText(PASSWORD_ASTERISK);
                break;
        }
        addIndex(num);
    }

    public interface OnNumericEditTextListener {
        /**
         * 输入结束
         *
         * @param number 数字
         */
        void onNumericEditTextFinish(String number);

    }
}
