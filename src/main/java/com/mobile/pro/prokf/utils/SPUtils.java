/*
 * Caches one wrapper per SharedPreferences file name and exposes typed get and save calls on it.
 * Names map to "xtconfig", or "xtconfig_" plus the given name, so per-agent stores stay apart from
 * the shared one. Writes use apply, which updates memory at once and writes to disk in the
 * background.
 */
package com.mobile.pro.prokf.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * SharedPreferences 工具。getInstance(context, null) 是全部用户共用的配置，
 * getInstance(context, agentId) 是该客服自己的配置。
 */
public class SPUtils {
    private static final String DEFAULT_NAME = "xtconfig";
    /**
     * Guarded by the synchronized getInstance; entries are never removed.
     */
    private static final Map<String, SPUtils> instances = new HashMap<String, SPUtils>();

    private SharedPreferences sp;

    private SPUtils(Context context, String spName) {
        // Using the application context keeps the cached instance from holding on to an Activity.
        sp = context.getApplicationContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    /**
     * One instance per store name; a null or empty name gives the shared store.
     */
    public static synchronized SPUtils getInstance(Context context, String name) {
        // For example, the name "1001" gives the file "xtconfig_1001", while null and "" both give
        // "xtconfig".
        String spName = (name == null || name.length() == 0) ? DEFAULT_NAME : DEFAULT_NAME + "_" + name;
        SPUtils spUtils = instances.get(spName);
        if (spUtils == null) {
            spUtils = new SPUtils(context, spName);
            instances.put(spName, spUtils);
        }
        return spUtils;
    }

    public void saveString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void saveBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void saveInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void saveFloat(String key, float value) {
        sp.edit().putFloat(key, value).apply();
    }

    public float getFloat(String key, float defValue) {
        return sp.getFloat(key, defValue);
    }
}
