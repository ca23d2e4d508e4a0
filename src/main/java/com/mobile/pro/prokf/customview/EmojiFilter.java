/*
 * Replaces emoji key strings in an EditText's text with emoji spans after an edit. filter first
 * strips existing EmojiSpan objects from the edited start to the end, then searches that same
 * range for every key of the default icon map and has EmojiDisplay attach a span for each hit. The
 * icon size is measured from the field's font on the first call and reused afterwards.
 */
package com.mobile.pro.prokf.customview;

import android.text.Spannable;
import android.widget.EditText;

import com.mobile.pro.prokf.customview.emoji.EmojiDisplay;
import com.mobile.pro.prokf.customview.emoji.EmojiSpan;
import com.mobile.pro.prokf.model.EmojiIcon;
import com.mobile.pro.prokf.utils.DrawInfo;
import com.mobile.pro.prokf.utils.EmojiDataUtils;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 原始输入过滤展示
 */
public class EmojiFilter extends EmoticonFilter {
    /**
     * -1 marks "not yet measured"; the first filter call replaces it with the font height.
     */
    private int emojiSize =-1;
    @Override
    public void filter(EditText editText, CharSequence text, int start, int lengthBefore, int lengthAfter) {
        emojiSize=emojiSize==-1?DrawInfo.getFontHeight(editText):emojiSize;

        Spannable spannable=editText.getText();
        // Old spans from start onward are dropped so that deleted or changed keys do not keep
        // stale images.
        clearSpan(spannable, start, text.toString().length());

        Map<String, EmojiIcon> iconMap=EmojiDataUtils.getInstance(editText.getContext()).getDefaulticonMap();
        for (Map.Entry<String, EmojiIcon> iconEntry:iconMap.entrySet()){
            Pattern emojiPattern= Pattern.compile(Pattern.quote(iconEntry.getKey()));
            // Keys are matched literally through Pattern.quote, and only in the text from start
            // onward, so matcher offsets are relative to start and are shifted back when the span
            // is placed.
            Matcher matcher=emojiPattern.matcher(text.toString().substring(start,text.toString().length()));

            while (matcher.find()){
                EmojiDisplay.emojiDisplay(editText.getContext(),editText.getText(),iconEntry.getKey(),emojiSize,start+matcher.start(),start+matcher.end());
            }
        }
    }

    private void clearSpan(Spannable spannable, int start, int length) {
        // An empty range leaves the spans untouched.
        if (start == length) {
            return;
        }
        EmojiSpan[] spans=spannable.getSpans(start,length,EmojiSpan.class);
        for (int index=0;index<spans.length;index++){
            spannable.removeSpan(spans[index]);
        }
    }
}
