/*
 * Stacks two icons in one frame and cross-fades them. A value from 0 to 1 sets the down icon's
 * opacity and gives the up icon the remainder, so together the pair always reaches full opacity.
 * Only the attribute constructor reads the icons and inflates the children.
 */
package com.mobile.pro.prokf.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mobile.pro.prokf.R;

public class AlphaButton extends FrameLayout {
    private ImageView iv_down;
    private ImageView iv_up;
    private int down_icon_id;
    private int up_icon_id;


    public AlphaButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        //获取自定义属性
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.alpha_button);
        // Index 1 of the styleable is the up icon and index 0 the down icon; a missing attribute
        // yields 0.
        up_icon_id = array.getResourceId(1, 0);
        down_icon_id = array.getResourceId(0, 0);

        array.recycle();
        init(context);
    }

    public AlphaButton(Context context) {
        super(context);
    }

    private void init(Context context) {
        //获取xml自定义组件视图
        View view = LayoutInflater.from(context).inflate(R.layout.image_above, this, true);
        //获取组件句柄
        iv_down = (ImageView) view.findViewById(R.id.iv_down);
        iv_up = (ImageView) view.findViewById(R.id.iv_up);
        //设置按钮组件
        iv_down.setImageResource(down_icon_id);
        iv_up.setImageResource(up_icon_id);
        // Starts unselected, with the up icon fully shown.
        setAlpha(0);
    }

    //设置alpha
    public void setAlpha(float alpha) {
        // Overrides View.setAlpha, so the frame's own opacity never changes. For example, 0.3
        // gives down 0.3 and up 0.7.
        iv_down.setAlpha(alpha);
        iv_up.setAlpha(1-alpha);
    }

    //设置选中
    public void setSelected() {
        iv_down.setAlpha(1f);
        iv_up.setAlpha(0);
    }

    public ImageView getIv_up() {
        return iv_up;
    }

    public ImageView getIv_down() {
        return iv_down;
    }

}
