/*
 * Draws random money amounts from one shared Random.
 */
package com.mobile.pro.prokf.utils;

import java.util.Random;

public class RedPackageUtil {
    /**
     * 随机红包的上限（元）
     */
    private static final int MAX_MONEY = 20;
    private static final Random random = new Random();

    /**
     * 随机红包金额，0 到 20 元，保留两位小数
     */
    public static float getRadomRed() {
        // nextInt(2001) yields 0 to 2000 inclusive, so amounts run from 0.00 to 20.00 in 0.01
        // steps.
        return random.nextInt(MAX_MONEY * 100 + 1) / 100f;
    }
}
