/*
 * Format checks for user input; each one rejects null or empty text first, then requires the whole
 * string to match its pattern.
 */
package com.mobile.pro.prokf.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 输入格式校验
 */
public class Validator {
    private static final String REGEX_EMAIL = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$";
    // 11位手机号，1开头、第二位3到9
    private static final String REGEX_MOBILE = "^1[3-9]\\d{9}$";
    // 18位身份证号，最后一位可为X
    private static final String REGEX_ID_CARD = "^\\d{17}[\\dXx]$";

    public static boolean isEmail(String email) {
        return !TextUtils.isEmpty(email) && Pattern.matches(REGEX_EMAIL, email);
    }

    public static boolean isMobile(String mobile) {
        return !TextUtils.isEmpty(mobile) && Pattern.matches(REGEX_MOBILE, mobile);
    }

    public static boolean isIDCard(String idCard) {
        return !TextUtils.isEmpty(idCard) && Pattern.matches(REGEX_ID_CARD, idCard);
    }
}
