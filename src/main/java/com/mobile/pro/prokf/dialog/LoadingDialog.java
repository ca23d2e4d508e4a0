/*
 * Shows a TipDialog with a message inside a DialogFragment and forwards cancellation to an
 * optional listener. The same TipDialog instance is reused if onCreateDialog runs again, and
 * setMsg updates it live once it exists.
 */
package com.mobile.pro.prokf.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class LoadingDialog extends DialogFragment {
    private TipDialog tipDialog = null;
    private DialogInterface.OnCancelListener listener = null;
    private String msg = null;

    public DialogInterface.OnCancelListener getListener() {
        return listener;
    }

    public void setListener(DialogInterface.OnCancelListener listener) {
        this.listener = listener;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
        if(tipDialog != null){
            tipDialog.setMsg(msg);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if(tipDialog == null){
            tipDialog = new TipDialog(getActivity());
        }
        // Touches outside never close it. The message set so far, possibly null, is applied each
        // time the dialog is created.
        tipDialog.setCanceledOnTouchOutside(false);
        tipDialog.setMsg(msg);
        return tipDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if(listener != null){
            listener.onCancel(dialog);
        }
    }

}
