/*
 * Shows an information box with the amount set through setRedPackage, and a single confirm button
 * that only closes it.
 */
package com.mobile.pro.prokf.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.mobile.pro.prokf.R;

/**
 * 收到红包的提示，显示红包金额。
 */
public class RedPackageDialog extends DialogFragment {

    private float redPackage;

    public void setRedPackage(float redPackage) {
        this.redPackage = redPackage;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setIcon(R.drawable.redpackageicon)
                .setTitle("红包")
                .setMessage("恭喜您获得红包 " + String.format("%.2f", redPackage) + " 元")
                .setPositiveButton(R.string.comfirm, null)
                .create();
    }
}
