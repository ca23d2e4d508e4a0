package com.mobile.pro.prokf.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * 分享：交给系统的分享面板，分享标题、文字和链接
 */
public class ShareUtil {

    /**
     * The text is followed by the url on its own line unless it already contains it. imageUrl is
     * not attached: a plain-text share carries no remote image.
     */
    public static void showShare(Context context, String title, String url, String imageUrl, String text) {
        String content = text == null ? "" : text;
        if (!TextUtils.isEmpty(url) && !content.contains(url)) {
            content = TextUtils.isEmpty(content) ? url : content + "\n" + url;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        Intent chooser = Intent.createChooser(intent, "分享到");
        // 调用方可能传入非 Activity 的 context
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
