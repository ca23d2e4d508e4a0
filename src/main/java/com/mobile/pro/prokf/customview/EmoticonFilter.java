package com.mobile.pro.prokf.customview;

import android.widget.EditText;

/**
 * 输入框文字变化时的过滤器，由 EmoticonsEditText 在每次文字变化后调用。
 */
public abstract class EmoticonFilter {

    /**
     * text 为变化后的全部文字，从 start 起 lengthBefore 个字符被替换为 lengthAfter 个新字符。
     */
    public abstract void filter(EditText editText, CharSequence text, int start, int lengthBefore, int lengthAfter);
}
