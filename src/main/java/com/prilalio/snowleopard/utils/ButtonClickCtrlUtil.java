package com.prilalio.snowleopard.utils;

/**
 * 快速双击事件处理（防重复点击）
 */
public class ButtonClickCtrlUtil {

	private final static String TAG = ButtonClickCtrlUtil.class.getSimpleName();
	private final static long DEFALUT_INTERVAL_TIME = 500;

	private long mLastClickTime;
	private long mMaxClickIntervalTime;

	public ButtonClickCtrlUtil() {
		this(DEFALUT_INTERVAL_TIME);
	}

	/**
	 * Zero falls back to 500 ms; any other value, negative included, is used as given.
	 */
	public ButtonClickCtrlUtil(long intervalTime) {
		if (intervalTime == 0) {
			mMaxClickIntervalTime = DEFALUT_INTERVAL_TIME;
		} else {
			mMaxClickIntervalTime = intervalTime;
		}
	}

	public boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - mLastClickTime;
		// Rapid clicks do not move mLastClickTime, so the window counts from the last accepted
		// click. The first call and a clock that stepped back (timeD <= 0) count as accepted
		// clicks.
		if (0 < timeD && timeD < mMaxClickIntervalTime) {
			return true;
		}
		mLastClickTime = time;
		return false;
	}

}
