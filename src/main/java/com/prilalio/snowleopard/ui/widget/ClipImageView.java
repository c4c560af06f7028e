package com.prilalio.snowleopard.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可拖动、双指缩放的图片，配合{@link ClipView}的方形框裁剪头像
 */
public class ClipImageView extends ImageView {

	private final Matrix mMatrix = new Matrix();
	private final ScaleGestureDetector mScaleDetector;
	private float mLastX, mLastY;
	private int mLastPointerCount;

	public ClipImageView(Context context) {
		this(context, null);
	}

	public ClipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				setImageMatrix(mMatrix);
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitClipWindow();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitClipWindow();
	}

	/**
	 * 缩放图片使其铺满裁剪框并居中
	 */
	private void fitClipWindow() {
		Drawable d = getDrawable();
		int side = getWidth() - 2 * ClipView.BORDERDISTANCE;
		if (d == null || side <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		float scale = Math.max((float) side / dw, (float) side / dh);
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate((getWidth() - dw * scale) / 2, (getHeight() - dh * scale) / 2);
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		int count = event.getPointerCount();
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && count == 1 && mLastPointerCount == 1) {
			mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
			setImageMatrix(mMatrix);
		}
		mLastX = event.getX();
		mLastY = event.getY();
		mLastPointerCount = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? 0 : count;
		return true;
	}

	/**
	 * 返回裁剪框（宽为视图宽减两侧边距的正方形，垂直居中）内的图像
	 */
	public Bitmap clip() {
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		draw(new Canvas(bitmap));
		int side = getWidth() - 2 * ClipView.BORDERDISTANCE;
		return Bitmap.createBitmap(bitmap, ClipView.BORDERDISTANCE, (getHeight() - side) / 2, side, side);
	}
}
