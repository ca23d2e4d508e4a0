/*
 * Wraps an AlertDialog in a support DialogFragment and reports its outcome to one DialogListener.
 * The message and listener must be set before the dialog is shown. A null listener only silences
 * the callbacks.
 */
package com.mobile.pro.prokf.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.mobile.pro.prokf.R;

/**
 * 通用确认框：显示提示信息，确定调用 onConfirm，取消（按钮或返回键）调用 onCancel，关闭后都调用 onClose。
 */
public class CommAlertDialog extends DialogFragment {

    private String alertMsg;
    private DialogListener dialogListener;

    public void setAlertMsg(String alertMsg) {
        this.alertMsg = alertMsg;
    }

    public void setDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle("提示")
                .setMessage(alertMsg)
                .setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialogListener != null) {
                            dialogListener.onConfirm(CommAlertDialog.this);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialogListener != null) {
                            dialogListener.onCancel(CommAlertDialog.this);
                        }
                    }
                })
                .create();
    }

    /**
     * 返回键或点击外部取消
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // A cancel also dismisses the dialog, so the listener hears onCancel here and then onClose
        // from onDismiss.
        super.onCancel(dialog);
        if (dialogListener != null) {
            dialogListener.onCancel(this);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dialogListener != null) {
            dialogListener.onClose(this);
        }
    }
}
