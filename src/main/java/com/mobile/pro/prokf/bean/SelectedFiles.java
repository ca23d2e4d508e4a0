/*
 * Keeps the files chosen for upload, keyed by string, and their total size in process-wide static
 * fields.
 */
package com.mobile.pro.prokf.bean;

import java.io.File;
import java.util.HashMap;

/**
 * 选择性上传文件信息及大小
 *
 */
public class SelectedFiles {
    public static HashMap<String, File> files;//文件列表
    public static long totalFileSize;//文件总大小
}
