/*
 * Stacks two differently colored text views in one frame and cross-fades them by splitting one
 * opacity value between them: down gets the value and up gets the rest. The colors and a shared
 * text size come from XML attributes in the attribute constructor, which is the only one that
 * inflates the children.
 */
package com.mobile.pro.prokf.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mobile.pro.prokf.R;

/**
 * 文本灰度变化
 *
 */
public class AlphaTextView extends FrameLayout{
    private TextView tv_down;
    private TextView tv_up;
    private int up_color_id;
    private int down_color_id;
    private int textsize;

    public AlphaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        //获取自定义属性
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.alpha_textview);
        // Index 1 holds the up color, index 0 the down color and index 2 the text size.
        up_color_id = array.getResourceId(1, 0);
        down_color_id = array.getResourceId(0, 0);
        // Without a size attribute the default is 12sp converted to pixels. At a scaled density of
        // 2.0 that is 24px, truncated to an int.
        textsize = (int) array.getDimension(2, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, context.getResources().getDisplayMetrics()));

        array.recycle();
        init(context);
    }

    public AlphaTextView(Context context) {
        super(context);
    }

    private void init(Context context) {
        //获取xml自定义组件视图
        View view = LayoutInflater.from(context).inflate(R.layout.textview_above, this, true);
        //获取组件句柄
        tv_down = (TextView) view.findViewById(R.id.tv_down);
        tv_up = (TextView) view.findViewById(R.id.tv_up);
        //设置按钮组件
        tv_down.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        tv_up.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        // getColor throws Resources.NotFoundException for id 0, so both color attributes must be
        // present.
        tv_down.setTextColor(context.getResources().getColor(down_color_id));
        tv_up.setTextColor(context.getResources().getColor(up_color_id));
        setAlpha(0);
    }

    //设置alpha
    public void setAlpha(float alpha) {
        // Overrides View.setAlpha; for example, 0.25 gives down 0.25 and up 0.75.
        tv_down.setAlpha(alpha);
        tv_up.setAlpha(1-alpha);
    }

    //设置选中
    public void setSelected() {
        tv_down.setAlpha(1f);
        tv_up.setAlpha(0);
    }

    public TextView getTv_up() {
        return tv_up;
    }

    public TextView getTv_down() {
        return tv_down;
    }
}
