/*
 * Builds a single-choice list from the title, items and preselected index set beforehand, and
 * passes each tap straight to the caller's listener.
 */
package com.mobile.pro.prokf.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

/**
 * 通用单选框：标题、选项列表和选中项由调用者设置，点选后调用 listener（由它关闭对话框）。
 * 用 Activity.getFragmentManager() 显示。
 */
public class CommonSelectDialog extends DialogFragment {

    private String title;
    private String[] items;
    /** 选中项，-1 为不选 */
    private int selectIndex = -1;
    private DialogInterface.OnClickListener listener;

    public void setTitle(String title) {
        this.title = title;
    }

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
        // A single-choice list does not close on a tap, so the listener receives the dialog and
        // the tapped index and must dismiss it itself. A selectIndex of -1 shows no item checked.
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setSingleChoiceItems(items, selectIndex, listener)
                .create();
    }
}
