/*
 * Keeps two lists of chosen types. selectCmsTypes is the confirmed list, which the caller reads
 * after onConfirm. The other is a working copy made each time the dialog is built, which onCheck
 * edits as the adapter reports checks. Confirm replaces the confirmed list with the working copy;
 * cancel or back simply drops the copy. The type tree in mItems belongs to this fragment, is
 * fetched remotely only while it is empty, and is filled through mHandler when the reply arrives.
 * serverAddress and typeId must be set before the first show.
 */
package com.mobile.pro.prokf.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.garrotix.biz.service.bean.CmsType;
import com.garrotix.rpc.ICallRemoteJavaResponder;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.adpter.FoodTypeAdapter;
import com.mobile.pro.prokf.adpter.OnCheckListener;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布时多选分类：按分组列出 typeId 下的分类树，确定后 getSelectCmsTypes 返回选中的分类。
 * 分类树第一次显示时从 serverAddress 加载。
 */
public class SelectFoodTypeDialog extends DialogFragment implements OnCheckListener {

    private String title;
    private String serverAddress;
    private String typeId;
    private DialogListener dialogListener;
    /** 已确定的选择 */
    private List<CmsType> selectCmsTypes = new ArrayList<CmsType>();
    /** 本次打开后勾选的分类，确定时才生效 */
    private List<CmsType> checkedCmsTypes;
    /**
     * The fetched tree is kept across openings of the same fragment instance. A failed load leaves
     * it empty, so the next opening asks again.
     */
    private List<CmsType> mItems = new ArrayList<CmsType>();
    private FoodTypeAdapter adapter;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    public List<CmsType> getSelectCmsTypes() {
        return selectCmsTypes;
    }

    public void setSelectCmsTypes(List<CmsType> selectCmsTypes) {
        this.selectCmsTypes = selectCmsTypes;
    }

    /**
     * 7 加载成功，6 加载失败
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 对话框已关闭
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case 7:
                    // The list is cleared and refilled in place because the adapter holds this
                    // same list object.
                    mItems.clear();
                    mItems.addAll((List<CmsType>) msg.obj);
                    adapter.notifyDataSetChanged();
                    break;
                case 6:
                    ((BaseActivity) getActivity()).showToast(getResources().getString(R.string.neterror));
                    break;
            }
        }
    };

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // This is a copy, so checks made inside the dialog do not touch the confirmed list until
        // confirm is pressed.
        checkedCmsTypes = new ArrayList<CmsType>(selectCmsTypes);
        adapter = new FoodTypeAdapter(requireContext(), mItems, this, 0);
        adapter.setSelectCmsTypes(checkedCmsTypes);
        ListView listView = new ListView(requireContext());
        listView.setAdapter(adapter);
        if (mItems.isEmpty()) {
            loadCmsTypes();
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setView(listView)
                .setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The working list itself becomes the confirmed one. The next
                        // onCreateDialog copies it again, so later edits do not leak into it.
                        selectCmsTypes = checkedCmsTypes;
                        if (dialogListener != null) {
                            dialogListener.onConfirm(SelectFoodTypeDialog.this);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialogListener != null) {
                            dialogListener.onCancel(SelectFoodTypeDialog.this);
                        }
                    }
                })
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // onClose follows every close. The back key or an outside touch gives only onClose, since
        // this class does not override onCancel.
        if (dialogListener != null) {
            dialogListener.onClose(this);
        }
    }

    /**
     * 分类格子勾选或取消，分类按名称比较
     */
    @Override
    public void onCheck(Object tag, Object obj, boolean isChecked) {
        CmsType cmsType = (CmsType) obj;
        // Any entry with the same name, ignoring case, is removed first, and the tapped type is
        // added back only when checked. For example, with [Noodles] checked, unchecking noodles
        // leaves [] and checking Rice gives [Rice]. The loop stops after one removal, so the list
        // stays free of duplicate names as long as it started that way.
        for (CmsType checked : checkedCmsTypes) {
            if (checked.getTypeName().equalsIgnoreCase(cmsType.getTypeName())) {
                checkedCmsTypes.remove(checked);
                break;
            }
        }
        if (isChecked) {
            checkedCmsTypes.add(cmsType);
        }
    }

    private void loadCmsTypes() {
        JavaRemoteUtils.getFriendRemoteObject(serverAddress).callRemoteMethod("cmsTypeManager", "getCmsTypeTree", new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object obj) {
                // A null result is treated as a failure.
                Message msg = Message.obtain();
                msg.what = obj != null ? 7 : 6;
                msg.obj = obj;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onStatus(Object obj) {
                Message msg = Message.obtain();
                msg.what = 6;
                msg.obj = obj;
                mHandler.sendMessage(msg);
            }
        }, new Object[]{typeId});
    }
}
