/*
 * Draws a crop overlay: a translucent black mask over the whole view except a centred square
 * window, which is then outlined by 2-pixel white lines.
 */
package com.prilalio.snowleopard.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 设置矩形裁剪框
 */
public class ClipView extends View {

	/**
	 * Horizontal inset in pixels on each side of the square; the square's side is the view width
	 * minus twice this.
	 */
	public static final int BORDERDISTANCE = 50;// 左右边框间距
	private Paint mPaint;

	public ClipView(Context context) {
		this(context, null);
	}

	public ClipView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ClipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint = new Paint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		// Example: on a 1080 × 1920 view the side is 980, so the window spans x 50 to 1030 and y
		// 470 to 1450, and the four dark rectangles cover everything outside it.
		int borderlength = width - BORDERDISTANCE * 2;
		// 根据需要画出边框
		mPaint.setColor(0xAA000000);
		// 上边框
		canvas.drawRect(0, 0, width, (height - borderlength) / 2, mPaint);
		// 下边框
		canvas.drawRect(0, (height + borderlength) / 2, width, height, mPaint);
		// 左边框
		canvas.drawRect(0, (height - borderlength) / 2, BORDERDISTANCE, (height + borderlength) / 2, mPaint);
		// 右边框
		canvas.drawRect(borderlength + BORDERDISTANCE, (height - borderlength) / 2, width, (height + borderlength) / 2,
				mPaint);
		// ----------边框线-----------//
		mPaint.setColor(0xFFFFFFFF);
		mPaint.setStrokeWidth(2.0f);
		// 上
		canvas.drawLine(BORDERDISTANCE, (height - borderlength) / 2, width - BORDERDISTANCE, (height - borderlength) / 2,
				mPaint);
		// 下
		canvas.drawLine(BORDERDISTANCE, (height + borderlength) / 2, width - BORDERDISTANCE,
				(height + borderlength) / 2, mPaint);
		// 左
		canvas.drawLine(BORDERDISTANCE, (height - borderlength) / 2, BORDERDISTANCE,
				(height + borderlength) / 2, mPaint);
		// 右
		canvas.drawLine(width - BORDERDISTANCE, (height - borderlength) / 2, width - BORDERDISTANCE,
				(height + borderlength) / 2, mPaint);

	}
}
