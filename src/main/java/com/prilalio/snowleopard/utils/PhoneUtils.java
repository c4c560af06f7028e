package com.prilalio.snowleopard.utils;

import android.widget.EditText;

/**
 * 手机号
 */
public class PhoneUtils {

    /** 11 位, 以 1 开头; 不合格时在输入框上提示 */
    public static boolean validatePhoneNum(String number, EditText field) {
        if (StringUtils.isEmpty(number)) {
            field.setError("请输入手机号码");
        } else if (!number.matches("1\\d{10}")) {
            field.setError("手机号码格式不正确");
        } else {
            return true;
        }
        field.requestFocus();
        return false;
    }
}
