/*
 * Shows a full-width dialog anchored to the bottom for editing a remark. The text field is
 * pre-filled from userRemark, and submit stores the trimmed, non-empty text back there for the
 * caller to read through getUserRemark. Results reach the caller through DialogListener. Submit
 * calls onConfirm and then, through dismiss, onClose; the cancel button triggers only onClose. A
 * back press or an outside touch triggers onCancel followed by onClose. The listener must be set
 * before these events to receive them.
 */
package com.mobile.pro.prokf.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.base.BaseActivity;

public class UseRemarkDialog extends DialogFragment implements View.OnClickListener {
    private DialogListener dialogListener;
    private Button button_submit;
    private Button button_canel;
    private EditText words;
    /**
     * Holds the text to pre-fill and, after a successful submit, the entered remark.
     */
    private String userRemark;

    public String getUserRemark() {
        return userRemark;
    }

    public void setUserRemark(String userRemark) {
        this.userRemark = userRemark;
    }

    public DialogListener getDialogListener() {
        return dialogListener;
    }

    public void setDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applies full width and content height to the window each time the fragment starts; a
        // null dialog is skipped.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    /**
     * 取消时执行的操作
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (dialogListener!=null) {
            dialogListener.onCancel(this);
        }
    }

    /**
     * 关闭时执行的操作
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dialogListener!=null) {
            dialogListener.onClose(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wL = window.getAttributes();
        wL.gravity = Gravity.BOTTOM;
        wL.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wL);
        View view = inflater.inflate(R.layout.dialog_user_remark, container);
        button_submit = view.findViewById(R.id.button_submit);
        button_submit.setOnClickListener(this);

        button_canel = view.findViewById(R.id.button_canel);
        button_canel.setOnClickListener(this);

        words = view.findViewById(R.id.words);
        // A null remark leaves the field as the layout defines it; an empty string clears it.
        if (userRemark!=null) {
            words.setText(userRemark);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_submit:
                // The text is trimmed, so input made only of spaces counts as empty and shows the
                // notnull toast without closing the dialog.
                String remark=words.getText().toString().trim();
                if (remark.equalsIgnoreCase("")) {
                    ((BaseActivity) getActivity()).showToast(getResources().getString(R.string.notnull));
                    return;
                }

                // userRemark is updated before onConfirm so the listener can read the new value
                // through getUserRemark.
                userRemark=remark;
                if (dialogListener != null) {
                    dialogListener.onConfirm(this);
                }
                // dismiss leads to onDismiss, so the listener gets onClose right after onConfirm.
                dismiss();
                break;
            case R.id.button_canel:
                dismiss();
                break;
            default:
                break;
        }
    }
}
