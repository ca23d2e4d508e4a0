/*
 * Wraps a String array in a CommonAdapter that shows each string in the tv_show view of
 * string_item_layout.
 */
package com.mobile.pro.prokf.utils;

import android.content.Context;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.adpter.CommonAdapter;
import com.mobile.pro.prokf.adpter.ViewHolder;

import java.util.Arrays;
import java.util.List;

/**
 * Adapter的工具类，简化了Adapter的书写
 */
public class AdapterUtils {

    /*
     * 获得一个字符串String的Adapter适配器。此方法可以将一个string数组转化为一个Adapter.
     * @param context 当前页面的上下文
     * @param str 需要转换为adapter的数据
     * @return 返回一个转换好的Adapter
     */
    public static CommonAdapter<String> getStringAdapter (Context context, String[] str){

        // Arrays.asList gives a fixed-size view backed by str, so later writes to the array show
        // through, and a null array throws NullPointerException.
        List<String> list = Arrays.asList(str);
        return new CommonAdapter<String>(context, list, R.layout.string_item_layout) {
            @Override
            public void convert(ViewHolder viewHolder, String item) {
                viewHolder.setText(R.id.tv_show, item);
            }
        };
    }
}
