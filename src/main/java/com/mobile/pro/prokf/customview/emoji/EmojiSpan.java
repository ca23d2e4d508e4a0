/*
 * Shows an emoji drawable resource as a size-by-size square in place of its text, loading the
 * drawable on first request and reusing it after that.
 */
package com.mobile.pro.prokf.customview.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import androidx.core.content.ContextCompat;

/**
 * 表情图片，按 size（px）画成正方形，代替表情文字显示。
 */
public class EmojiSpan extends DynamicDrawableSpan {

    private Context context;
    private int resourceId;
    private int size;
    private Drawable drawable;

    public EmojiSpan(Context context, int resourceId, int size) {
        this.context = context;
        this.resourceId = resourceId;
        this.size = size;
    }

    @Override
    public Drawable getDrawable() {
        if (drawable == null) {
            // The bounds, not the resource's own size, decide the span's width and height, so a
            // size of 48 gives a 48x48 image.
            drawable = ContextCompat.getDrawable(context, resourceId);
            drawable.setBounds(0, 0, size, size);
        }
        return drawable;
    }
}
