/*
 * Receives the values CommWordsInfoDialog collects on submit, and its cancellation.
 */
package com.mobile.pro.prokf.dialog;

public interface LinkInfoListener {
    void onConfirm(String linkTitle, String linkUrl, String colorValue);
    void onCancel();
}
