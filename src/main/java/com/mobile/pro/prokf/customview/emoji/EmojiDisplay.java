/*
 * Turns bracketed emoji codes in chat text into images while the text itself stays unchanged.
 * spannableFilter scans the text with a regex and passes each match and its offsets to
 * emojiDisplay, which looks the code up through EmojiDataUtils and lays an EmojiSpan over those
 * characters.
 */
package com.mobile.pro.prokf.customview.emoji;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.mobile.pro.prokf.model.EmojiIcon;
import com.mobile.pro.prokf.utils.EmojiDataUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把表情文字（如 "[0x1f604]"）显示为表情图片。
 */
public class EmojiDisplay {

    /** 表情文字都写在方括号里 */
    private static final Pattern EMOJI_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

    /**
     * 把 spannable 中 start 到 end 的文字 emojiKey 换成表情图片。不认识的 emojiKey 不处理。
     */
    public static void emojiDisplay(Context context, Spannable spannable, String emojiKey, int fontSize, int start, int end) {
        // The lookup key is the whole match, brackets included, and the span covers the same start
        // to end range.
        EmojiIcon emojiIcon = EmojiDataUtils.getInstance(context).getEmojiIcon(emojiKey);
        if (emojiIcon == null) {
            return;
        }
        spannable.setSpan(new EmojiSpan(context, emojiIcon.getIconId(), fontSize), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * builder 的文字与 text 相同，text 中所有认识的表情文字都在 builder 中换成图片后返回 builder。
     */
    public static CharSequence spannableFilter(Context context, SpannableStringBuilder builder, CharSequence text, int fontSize) {
        // Offsets come from text but are applied to builder, so they only line up when both hold
        // the same characters.
        Matcher matcher = EMOJI_PATTERN.matcher(text);
        // The bracket-free inner class means "[[0x1f604]]" yields only "[0x1f604]", and "[]"
        // yields nothing.
        while (matcher.find()) {
            emojiDisplay(context, builder, matcher.group(), fontSize, matcher.start(), matcher.end());
        }
        return builder;
    }
}
