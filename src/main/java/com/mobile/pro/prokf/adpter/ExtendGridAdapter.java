/*
 * Fills the extension grid: each cell inflates extend_item_layout, shows the bean's name as its
 * label, and shows its icon key, parsed as HTML, in an IconfontView.
 */
package com.mobile.pro.prokf.adpter;

import android.content.Context;
import android.text.Html;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.customview.IconfontView;
import com.mobile.pro.prokf.model.ExtenBean;
import com.yuyh.easyadapter.abslistview.EasyLVAdapter;
import com.yuyh.easyadapter.abslistview.EasyLVHolder;

import java.util.List;

/**
 *   扩展功能icon数据
 */

public class ExtendGridAdapter extends EasyLVAdapter<ExtenBean> {

    private Context mcontext;
    public ExtendGridAdapter(Context context, List<ExtenBean> list) {
        super(context, list);
        this.mcontext=context;
    }

    @Override
    public void convert(EasyLVHolder holder, int position, ExtenBean bean) {
        IconfontView if_image = holder.getView(R.id.if_image);
        holder.setText(R.id.extend_text,bean.getName());
        // Html.fromHtml turns any character references in the key into the characters themselves
        // before the view draws them.
        if_image.setText(Html.fromHtml(bean.getIcon_key()));
    }

    @Override
    public int getLayoutId(int position, ExtenBean o) {
        return R.layout.extend_item_layout;
    }
}
