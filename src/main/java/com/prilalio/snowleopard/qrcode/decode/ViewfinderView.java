package com.prilalio.snowleopard.qrcode.decode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 覆盖在相机预览上的取景框：中间方框透明，四周半透明遮罩，框内一条红色扫描线
 */
public final class ViewfinderView extends View {

	private final Paint mPaint = new Paint();

	public ViewfinderView(Context context) {
		super(context);
	}

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void drawViewfinder() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth(), height = getHeight();
		int side = Math.min(width, height) * 3 / 5;
		int left = (width - side) / 2, top = (height - side) / 2, right = left + side, bottom = top + side;
		mPaint.setColor(0x60000000);
		canvas.drawRect(0, 0, width, top, mPaint);
		canvas.drawRect(0, top, left, bottom, mPaint);
		canvas.drawRect(right, top, width, bottom, mPaint);
		canvas.drawRect(0, bottom, width, height, mPaint);
		mPaint.setColor(0xFFFFFFFF);
		mPaint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(left, top, right, bottom, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0xFFFF0000);
		canvas.drawRect(left + 2, height / 2 - 1, right - 2, height / 2 + 1, mPaint);
	}
}
