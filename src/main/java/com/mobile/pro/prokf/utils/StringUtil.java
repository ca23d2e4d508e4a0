/*
 * Text helpers for the contact list and chat views. setUserInitialLetter files a contact under an
 * uppercase letter or "#" by passing the first character of its name to getPingYin. getPingYin
 * turns Chinese characters into toneless lowercase pinyin. The other helpers trim and truncate
 * text, replace substrings recursively, strip HTML size attributes and hand text to the emoji
 * renderer for a TextView. No state is kept between calls.
 */
package com.mobile.pro.prokf.utils;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.TextView;

import com.mobile.pro.prokf.bean.Contancts;
import com.mobile.pro.prokf.customview.emoji.EmojiDisplay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class StringUtil {

    //获取用户首字母
    public static void setUserInitialLetter(Contancts contancts) {
        // The name is used when it is non-empty, otherwise the phone number turned into text.
        String s;
        if (!TextUtils.isEmpty(contancts.getName())) {
            s = contancts.getName();
        } else {
            s = contancts.getPhonenumber() + "";
        }
        // A leading digit files the contact under "#" without any pinyin lookup.
        if (Character.isDigit(s.charAt(0))) {   //数字开头归为#
            contancts.setBooklable("#");
        } else {
            // Only the first character is converted. A leading whitespace character trims to "",
            // and is then grouped under "#".
            String pinyin = getPingYin(s.substring(0, 1));
            // The first letter of the pinyin is uppercased, e.g. "张三" gives "张", then "zhang",
            // then "Z".
            String name = pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase();
            contancts.setBooklable(name);
            // A first letter outside a–z falls back to "#": "Émile" passes through getPingYin
            // unchanged, gives "É", whose lowercase 'é' is not in range.
            char c = contancts.getBooklable().toLowerCase().charAt(0);
            if (c < 'a' || c > 'z') {//非字母开头
                contancts.setBooklable("#");
            }
        }
    }
    //汉字转成拼音
    public static String getPingYin(String inputString) {

        // Output is lowercase, carries no tone marks and writes ü as "v".
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);

        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

        format.setVCharType(HanyuPinyinVCharType.WITH_V);

        // Leading and trailing whitespace is trimmed first, so it never reaches the output.
        char[] input = inputString.trim().toCharArray();

        String output = "";

        try {

            for (char curchar : input) {

                // Only characters in U+4E00–U+9FA5 are converted. Latin letters, digits and
                // punctuation are copied unchanged.
                if (java.lang.Character.toString(curchar).matches("[\\u4E00-\\u9FA5]+")) {

                    // A character with several readings keeps only the first reading the library
                    // returns.
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(curchar, format);

                    output += temp[0];

                } else

                    output += java.lang.Character.toString(curchar);

            }

        } catch (BadHanyuPinyinOutputFormatCombination e) {

            // The catch wraps the whole loop, so after a format error the text built so far is
            // returned.
            e.printStackTrace();

        }

        return output;
    }

    /**
     * Null or empty input gives "", anything else is trimmed.
     */
    public static String getString(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return str.trim();
    }
    public static String getString(int data) {
        return String.valueOf(data);
    }

    /**
     * to show the emoji of formatting string
     * @param textView
     * @param text emoji string
     */
    public static void spannableEmoticonFilter(TextView textView, CharSequence text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Emoji are resolved using the TextView's font height from DrawInfo, and the styled result
        // replaces the view's text.
        CharSequence s = EmojiDisplay.spannableFilter(textView.getContext(), builder, text, DrawInfo.getFontHeight(textView));
        textView.setText(s);
    }

    /**
     * 字符创替换
     *
     * @param str  原字符串
     * @param s1   要替换的字符
     * @param str2 替换成得字符
     * @return
     */
    public static String replace(String str, String s1, String str2) {
        // Replaces every occurrence by swapping the first one and recursing on the rest, e.g.
        // replace("a-b-c", "-", "+") gives "a+" then "b+" then "c", which is "a+b+c".
        int lenstr = 0;
        lenstr = str.indexOf(s1);
        StringBuffer sb = new StringBuffer();
        if (lenstr == -1) {
            return str;
        }
        sb.append(str.substring(0, lenstr) + str2);
        // A match at the very end stops the recursion, so "ab-" becomes "ab+".
        if (lenstr + s1.length() < str.length())
            sb.append(replace(str.substring(lenstr + s1.length(), str.length()), s1, str2));
        return sb.toString();
    }

    // 去空格后截取到最大长度
    public static String subStirng (String s, int max) {
        // Length is measured after trimming, so "  hello " with max 3 gives "hel".
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        s = s.trim();
        return (s != null && s.length() > max) ? s.substring(0, max) : s;
    }

    public static String delFontSize(String str) {
        // Matches size="12" or size = '3' in any letter case, e.g. <font size="3" color="red">
        // becomes <font  color="red">.
        String patternString3 = "size\\s*=\\s*['\"][0-9]+['\"]";
        Pattern pt = Pattern.compile(patternString3, Pattern.CASE_INSENSITIVE);
        Matcher match = pt.matcher(str);
        StringBuffer sbr = new StringBuffer();
        boolean result = false;
        while (match.find()) {
            result = true;
            match.appendReplacement(sbr, "");
        }
        // The tail is added only after a match. With no match the input string is returned as it
        // is.
        if (result) {
            match.appendTail(sbr);
            str = sbr.toString();
        }
        return str;
    }

     public static String  removeEmptyHtmlTags(String html) {
          return html;
     }

}
