/*
 * Lists the agent's common phrases in an AlertDialog and hands the tapped one to the listener. The
 * list lives in the static SysConfig.commWordsList and is shared across openings. onCreateDialog
 * starts a remote load only when the list is null; the remote callback posts the result to
 * mHandler, which stores it and refreshes the adapter, and the adapter always reads the static
 * list. A failed load leaves the list null so the next opening tries again, while a loaded empty
 * list is kept and not reloaded.
 */
package com.mobile.pro.prokf.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.garrotix.biz.service.bean.CommWords;
import com.garrotix.rpc.ICallRemoteJavaResponder;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.mobile.pro.prokf.utils.StringUtil;

import java.util.List;

import me.wcy.htmltext.HtmlText;

/**
 * 聊天时选择一条常用语。常用语列表先取 SysConfig.commWordsList，还没有时从服务器加载并存入其中。
 */
public class SelectCommWordsDialog extends DialogFragment {

    private SelectCommonWordListener selectCommonWordListener;
    /**
     * The adapter has no list of its own; it reads the count and each row from
     * SysConfig.commWordsList whenever it is asked.
     */
    private CommWordsAdapter adapter = new CommWordsAdapter();

    public interface SelectCommonWordListener {
        void selectCommonWord(CommWords commWords);
    }

    public void setSelectCommonWordListener(SelectCommonWordListener selectCommonWordListener) {
        this.selectCommonWordListener = selectCommonWordListener;
    }

    /**
     * 7 加载成功，6 加载失败
     */
    private Handler mHandler = new Handler() {
        // mHandler uses the looper of the thread that creates the fragment, normally the main
        // thread. That is why the remote callbacks post here instead of touching views directly.
        @Override
        public void handleMessage(Message msg) {
            // 对话框已关闭
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case 7:
                    // The list is stored even when it is empty; the empty case only adds a no-data
                    // toast.
                    SysConfig.commWordsList = (List<CommWords>) msg.obj;
                    if (SysConfig.commWordsList.isEmpty()) {
                        ((BaseActivity) getActivity()).showToast(getResources().getString(R.string.nodata));
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 6:
                    ((BaseActivity) getActivity()).showToast(getResources().getString(R.string.neterror));
                    // On failure the dialog closes, since there is nothing to choose.
                    dismiss();
                    break;
            }
        }
    };

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (SysConfig.commWordsList == null) {
            // The load starts before the dialog exists; rows appear when notifyDataSetChanged runs
            // after the reply arrives.
            loadCommWords();
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.me4)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (selectCommonWordListener != null) {
                            // which is the adapter position, so it indexes the same static list
                            // the row was drawn from.
                            selectCommonWordListener.selectCommonWord(SysConfig.commWordsList.get(which));
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }

    private void loadCommWords() {
        JavaRemoteUtils.getUserServer().callRemoteMethod("commWordsManager", "getCommWordsList", new ICallRemoteJavaResponder() {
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
        }, new Object[]{SysConfig.curAgent.getAgentId()});
    }

    private class CommWordsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return SysConfig.commWordsList == null ? 0 : SysConfig.commWordsList.size();
        }

        @Override
        public Object getItem(int position) {
            return SysConfig.commWordsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused, and only its label text is replaced.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_commword_item, parent, false);
            }
            TextView item_label = (TextView) convertView.findViewById(R.id.item_label);
            // Words are stored as HTML.
            HtmlText.from(StringUtil.removeEmptyHtmlTags(SysConfig.commWordsList.get(position).getWords())).into(item_label);
            return convertView;
        }
    }
}
