package com.mobile.pro.prokf.utils;

import android.content.Context;

import com.mobile.pro.prokf.SysConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取 assets/config.properties 中的配置，应用启动时最先调用。
 * Key read: hostadd (the site that serves hostInfo.xml, the privacy page and updates), which
 * replaces SysConfig.hostadd. Without the file, or without the key, the built-in value stays.
 */
public class PropUtil {
    private static final String CONFIG_FILE = "config.properties";

    public static void init(Context context) {
        Properties props = new Properties();
        InputStream in = null;
        try {
            in = context.getAssets().open(CONFIG_FILE);
            props.load(in);
        } catch (IOException e) {
            // 没有配置文件时使用默认值
            return;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        String hostadd = props.getProperty("hostadd");
        if (hostadd != null && hostadd.trim().length() > 0) {
            SysConfig.hostadd = hostadd.trim();
        }
    }
}
