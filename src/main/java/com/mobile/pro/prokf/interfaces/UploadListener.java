/*
 * Reports how an upload ended: a result path on success, or an error.
 */
package com.mobile.pro.prokf.interfaces;

public interface UploadListener {
    void onUploadCompleted(Object pathStr, Object resultPath);

    void onUploadError(Object pathStr, Object errMsg);
}
