/*
 * Encodes bytes as one unbroken Base64 line through Android's Base64 class.
 */
package com.mobile.pro.prokf.utils;

import android.util.Base64;

public class Base64Util {

    /**
     * Base64 编码，结果不换行
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
