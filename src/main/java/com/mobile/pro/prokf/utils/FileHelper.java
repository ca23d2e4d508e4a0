/*
 * Renders a byte count with a binary unit.
 */
package com.mobile.pro.prokf.utils;

import java.text.DecimalFormat;

public class FileHelper {

    /**
     * 转换文件大小，如 1536 得到 "1.50KB"
     */
    public static String FormetFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("0.00");
        // The thresholds are powers of 1024. Bytes stay whole and larger units keep two decimals,
        // so 1048576 gives "1.00MB".
        if (fileS < 1024) {
            return fileS + "B";
        } else if (fileS < 1048576) {
            return df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            return df.format((double) fileS / 1048576) + "MB";
        } else {
            return df.format((double) fileS / 1073741824) + "GB";
        }
    }
}
