/*
 * Extends EditText with a list of EmoticonFilter objects. After each text change it calls every
 * filter, in the order they were added, with the change range.
 */
package com.mobile.pro.prokf.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 可显示表情的输入框，文字变化后交给已添加的过滤器处理（如 EmojiFilter 把表情文字换成图片）。
 */
public class EmoticonsEditText extends EditText {

    private List<EmoticonFilter> mFilterList;

    public EmoticonsEditText(Context context) {
        super(context);
    }

    public EmoticonsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmoticonsEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The list is created lazily. Adding the same filter twice makes it run twice per change.
     */
    public void addEmoticonFilter(EmoticonFilter emoticonFilter) {
        if (mFilterList == null) {
            mFilterList = new ArrayList<>();
        }
        mFilterList.add(emoticonFilter);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The super constructor sets the initial text before mFilterList exists.
        if (mFilterList == null) {
            return;
        }
        // A filter that edits the text triggers onTextChanged again, so it should leave the text
        // alone when there is nothing to replace, or the calls repeat.
        for (EmoticonFilter emoticonFilter : mFilterList) {
            emoticonFilter.filter(this, text, start, lengthBefore, lengthAfter);
        }
    }
}
