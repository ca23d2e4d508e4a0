/*
 * Maps the device manufacturer string to one of four system tags by case-insensitive substring
 * match, checked in order.
 */
package com.mobile.pro.prokf.utils;

import android.os.Build;

/**
 * 手机厂商系统，用于选择推送通道
 */
public class ProductUtils {

    /**
     * "emui"（华为、荣耀）、"miui"（小米、红米）、"oppo"（OPPO、一加、realme），其他为 "android"
     */
    public static String getSystem() {
        // A null manufacturer becomes "" and so yields "android". Lower-casing uses the default
        // locale.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (manufacturer.contains("huawei") || manufacturer.contains("honor")) {
            return "emui";
        } else if (manufacturer.contains("xiaomi") || manufacturer.contains("redmi")) {
            return "miui";
        } else if (manufacturer.contains("oppo") || manufacturer.contains("oneplus") || manufacturer.contains("realme")) {
            return "oppo";
        }
        return "android";
    }
}
