package com.prilalio.snowleopard.ui.widget;

import android.content.Context;

/**
 * @Description UI层提示操作的相关接口类，用于各UI层实现
 */
public interface IView {

    /**
     * Implemented by UI layers so shared logic can show progress and toast messages without
     * knowing the concrete screen.
     */
    Context getContext();

    /**
     * if view in destroying lifestyle
     */
    boolean isDestroying();

    /**
     * start progress
     */
    void startProgress(int resId);

    /**
     * stop progress
     */
    void stopProgress(int res);

    /**
     * show error toast
     */
    void showError(String errorMsg);

    /**
     * show success toast
     */
    void showSuccess(String successMsg);

    /**
     * show error toast
     */
    void showError(int errorRes);

    /**
     * show success toast
     */
    void showSuccess(int successRes);
}
