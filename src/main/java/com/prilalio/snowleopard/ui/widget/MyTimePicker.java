/*
 * Provides a view with two NumberPickers, one for a start hour and one for an end hour, each
 * showing labels from "00:00" to "23:00". The constructor inflates the layout into this frame, and
 * init fills both pickers once; each picker's value is an index into its own label list. The
 * getters return the label at the selected index. The chaining setters select the label matching
 * StringUtils.hour2Str of the given hour and leave the selection unchanged when no label matches.
 */
package com.prilalio.snowleopard.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.utils.StringUtils;

import java.util.ArrayList;

/**
 * 选择一天内的时间段
 */
public class MyTimePicker extends FrameLayout {

	private NumberPicker mStartHourSpinner;
	private NumberPicker mEndHourSpinner;
	/**
	 * Labels for each picker, indexed by picker value, so index 0 is the minimum hour.
	 */
	private ArrayList<String> mStartHourValArr;
	private ArrayList<String> mEndHourValArr;
	private int mMinStartHour = 0;// 0点
	private int mMaxStartHour = 23;// 23点
	private int mMinEndHour = 0;
	private int mMaxEndHour = 23;

	public MyTimePicker(Context context) {
		this(context, null);
	}

	public MyTimePicker(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyTimePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_dialog_time_period_picker, this, true);
		init();
	}

	private void init() {
		mStartHourValArr = new ArrayList<String>();
		mEndHourValArr = new ArrayList<String>();

		mStartHourSpinner = (NumberPicker) findViewById(R.id.startHour);
		mStartHourSpinner.setOnLongPressUpdateInterval(100);
		setStartHourSpinner(mMinStartHour, mMaxStartHour);
		mEndHourSpinner = (NumberPicker) findViewById(R.id.endHour);
		mEndHourSpinner.setOnLongPressUpdateInterval(100);
		setEndHourSpinner(mMinEndHour, mMaxEndHour);
	}

	/**
	 * 设置开始NumberPicker
	 * 
	 * @param minStartHour
	 * @param maxStartHour
	 */
	private void setStartHourSpinner(int minStartHour, int maxStartHour) {
		// With the defaults 0 and 23, hours is 23, so values 0 to 23 map onto the 24 labels.
		int hours = maxStartHour - minStartHour;
		mStartHourSpinner.setMinValue(0);
		if (hours >= 0) {
			mStartHourSpinner.setMaxValue(hours);
		} else {
			mStartHourSpinner.setMaxValue(mMaxStartHour);
		}
		for (int i = minStartHour; i <= maxStartHour; i++) {
			if (i < 10) {
				mStartHourValArr.add("0" + i + ":00");
			} else {
				mStartHourValArr.add(i + ":00");
			}
		}
		// NumberPicker needs at least as many displayed values as its value range; the loop above
		// supplies maxStartHour - minStartHour + 1 labels.
		mStartHourSpinner.setDisplayedValues(mStartHourValArr.toArray(new String[mStartHourValArr.size()]));
	}

	/**
	 * 设置结束NumberPicker
	 * 
	 * @param endMinHour
	 * @param endMaxHour
	 */
	private void setEndHourSpinner(int endMinHour, int endMaxHour) {
		// Here the difference is min minus max: with 0 and 23 it is -23, so the else branch sets
		// the maximum to mMaxEndHour, 23, which matches the 24 labels.
		int hours = endMinHour - endMaxHour;
		mEndHourSpinner.setMinValue(0);
		if (hours >= 0) {
			mEndHourSpinner.setMaxValue(hours);
		} else {
			mEndHourSpinner.setMaxValue(mMaxEndHour);
		}
		for (int i = endMinHour; i <= endMaxHour; i++) {
			if (i < 10) {
				mEndHourValArr.add("0" + i + ":00");
			} else {
				mEndHourValArr.add(i + ":00");
			}
		}
		mEndHourSpinner.setDisplayedValues(mEndHourValArr.toArray(new String[mEndHourValArr.size()]));
	}

	public String getStartHour() {
		// Works because picker value 0 is the first label, since both pickers' minimum is 0.
		return mStartHourValArr.get(mStartHourSpinner.getValue());
	}

	public String getEndHour() {
		return mEndHourValArr.get(mEndHourSpinner.getValue());
	}

	public MyTimePicker setStartHour(int startHour) {
		String startHourStr = StringUtils.hour2Str(startHour);
		// An hour with no matching label, e.g. one outside 0 to 23, leaves the current selection.
		if (mStartHourValArr.contains(startHourStr)) {
			mStartHourSpinner.setValue(mStartHourValArr.indexOf(startHourStr));
		}
		return this;
	}

	public MyTimePicker setEndHour(int endHour) {
		String endHourStr = StringUtils.hour2Str(endHour);
		if (mEndHourValArr.contains(endHourStr)) {
			mEndHourSpinner.setValue(mEndHourValArr.indexOf(endHourStr));
		}
		return this;
	}
}
