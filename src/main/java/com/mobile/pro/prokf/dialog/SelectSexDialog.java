/*
 * Same single-choice pattern as CommonSelectDialog but with a fixed title; the items and the
 * preselected index come from the caller.
 */
package com.mobile.pro.prokf.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

/**
 * 选择性别的单选框，点选后调用 listener（由它关闭对话框）。
 * 用 Activity.getFragmentManager() 显示。
 */
public class SelectSexDialog extends DialogFragment {

    private String[] items;
    /** 选中项，-1 为不选 */
    private int selectIndex = -1;
    private DialogInterface.OnClickListener listener;

    public void setItems(String[] items) {
        this.items = items;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    public void setListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A tap does not close a single-choice list, so the listener gets the dialog and the index
        // and must dismiss it. An index of -1 leaves nothing checked.
        return new AlertDialog.Builder(getActivity())
                .setTitle("选择性别")
                .setSingleChoiceItems(items, selectIndex, listener)
                .create();
    }
}
