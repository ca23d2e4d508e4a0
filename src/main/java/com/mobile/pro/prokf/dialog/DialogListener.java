/*
 * Callbacks through which a dialog fragment reports confirm, cancel and close to its owner.
 */
package com.mobile.pro.prokf.dialog;

import androidx.fragment.app.DialogFragment;

public interface DialogListener {

    void onConfirm(DialogFragment fragment);

    void onCancel(DialogFragment fragment);

    void onClose(DialogFragment fragment);
}
