package com.prilalio.snowleopard.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮，点击切换状态。状态改变前通知监听器，监听器返回false则不改变。
 */
public class SwitchButton extends View {

	private boolean mSwitchOn;
	private OnSwitchListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public interface OnSwitchListener {
		boolean onSwitch(SwitchButton v, boolean switchStatus);
	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		mListener = listener;
	}

	public boolean isSwitchOn() {
		return mSwitchOn;
	}

	public void setSwitch(boolean switchOn) {
		if (switchOn == mSwitchOn || mListener != null && !mListener.onSwitch(this, switchOn)) {
			return;
		}
		mSwitchOn = switchOn;
		invalidate();
	}

	/**
	 * The state changes at once; the animation time is not used.
	 */
	public void setSwitch(boolean switchOn, int animDuration) {
		setSwitch(switchOn);
	}

	public void toggleSwitch() {
		setSwitch(!mSwitchOn);
	}

	@Override
	public boolean performClick() {
		toggleSwitch();
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float dp = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (52 * dp), widthMeasureSpec), resolveSize((int) (30 * dp), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), r = getHeight() / 2f;
		mRect.set(0, 0, w, 2 * r);
		mPaint.setColor(mSwitchOn ? 0xFF4CD964 : 0xFFCCCCCC);
		canvas.drawRoundRect(mRect, r, r, mPaint);
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(mSwitchOn ? w - r : r, r, r - 2, mPaint);
	}
}
