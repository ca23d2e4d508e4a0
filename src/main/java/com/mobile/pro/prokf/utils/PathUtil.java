/*
 * A lazily created singleton that, once init has run with a context, holds the absolute paths of
 * three subdirectories, voice, video and file, under the app's storage. The getters return null
 * before init.
 */
package com.mobile.pro.prokf.utils;

import android.content.Context;

import java.io.File;

/**
 * 本地文件目录：语音、视频、文件。init 之后各目录已存在，路径末尾不带“/”。
 */
public class PathUtil {
    private static PathUtil instance;

    private String voicepath;
    private String movepath;
    private String filepath;

    private PathUtil() {
    }

    /**
     * Synchronized so concurrent first calls share one instance. init is separate and can be
     * called again to recompute the paths.
     */
    public static synchronized PathUtil getInstance() {
        if (instance == null) {
            instance = new PathUtil();
        }
        return instance;
    }

    /**
     * The directories go under the app's external files directory, or its internal one when no
     * external storage is mounted.
     */
    public void init(Context context) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        voicepath = makeDir(root, "voice");
        movepath = makeDir(root, "video");
        filepath = makeDir(root, "file");
    }

    private static String makeDir(File root, String name) {
        File dir = new File(root, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public String getVoicepath() {
        return voicepath;
    }

    public String getMovepath() {
        return movepath;
    }

    public String getFilepath() {
        return filepath;
    }
}
