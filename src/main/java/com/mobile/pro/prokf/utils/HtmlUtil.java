/*
 * Turns chat-message HTML into text using regular expressions compiled once. One method drops only
 * font tags; the other turns br into newlines, strips every tag and decodes entities.
 */
package com.mobile.pro.prokf.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天消息中的 html 处理
 */
public class HtmlUtil {
    private static final Pattern FONT_TAG = Pattern.compile("</?font[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern BR_TAG = Pattern.compile("<br\\s*/?>", Pattern.CASE_INSENSITIVE);
    private static final Pattern HTML_TAG = Pattern.compile("<[^>]+>");
    /**
     * Group 1 holds hex digits and group 2 decimal digits. The length caps keep the parsed value
     * within int range.
     */
    private static final Pattern CHAR_REF = Pattern.compile("&#(?:[xX]([0-9a-fA-F]{1,6})|([0-9]{1,7}));");

    /**
     * 去掉 font 标签，保留其中的文字和其他标签
     */
    public static String delFontTag(String html) {
        if (html == null)
            return null;
        return FONT_TAG.matcher(html).replaceAll("");
    }

    /**
     * html 转纯文本：br 变换行，去掉其余标签，还原常见的实体和数字字符引用（&#NNNN; &#xHHHH;）。null 得到 ""
     */
    public static String getTextFromHtml(String html) {
        if (html == null)
            return "";
        String text = BR_TAG.matcher(html).replaceAll("\n");
        text = HTML_TAG.matcher(text).replaceAll("");
        // Named entities are decoded before numeric ones, and &amp; is left until last, so
        // "&amp;lt;" becomes "&lt;" and not "<".
        text = text.replace("&nbsp;", " ")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
                .replace("&#39;", "'");
        Matcher ref = CHAR_REF.matcher(text);
        StringBuffer decoded = new StringBuffer();
        while (ref.find()) {
            int code = ref.group(1) != null ? Integer.parseInt(ref.group(1), 16) : Integer.parseInt(ref.group(2));
            // A code point above 0x10FFFF stays as its original reference text. quoteReplacement
            // keeps a "$" or "\" in the decoded text from being read as a group reference.
            ref.appendReplacement(decoded, Matcher.quoteReplacement(
                    Character.isValidCodePoint(code) ? new String(Character.toChars(code)) : ref.group()));
        }
        return ref.appendTail(decoded).toString().replace("&amp;", "&");
    }
}
