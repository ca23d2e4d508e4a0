/*
 * Shows a caller-supplied adapter's rows in a list inside a focusable popup and passes row clicks
 * on to an optional listener. The constructor builds the layout, sizes the window and wires the
 * list. The popup then receives each click from the list and forwards it to whatever listener was
 * set last.
 */
package com.mobile.pro.prokf.customview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.utils.DrawInfo;

public class PopuWinList extends PopupWindow implements AdapterView.OnItemClickListener {


    private BaseAdapter adapter;
    private ListView lv_pupu;
    /**
     * Stays null until setOnItemClickListener is called, and setting it again replaces the earlier
     * listener.
     */
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public PopuWinList(Context context, final View anchor, BaseAdapter adapters, int width) {

        View contentView = View.inflate(context, R.layout.list_popu_layout, null);
        // A width of 0 means full DrawInfo.sys_width, while any other value, negative included, is
        // passed straight to setWidth.
        if (width != 0) {

            this.setWidth(width);
        } else {
            this.setWidth(DrawInfo.sys_width);
        }
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setFocusable(true);
        this.setOutsideTouchable(false);
        this.setContentView(contentView);
        this.update();
        lv_pupu = (ListView) contentView.findViewById(R.id.lv_pupu);
        adapter = adapters;
        lv_pupu.setAdapter(adapter);
        // The popup itself is the list's click handler, so clicks arrive at onItemClick below.
        lv_pupu.setOnItemClickListener(this);

    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no listener set, clicks are ignored without error.
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(parent,view,position,id);
        }
    }
}
