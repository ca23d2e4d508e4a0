/*
 * Small file helpers: splitting names out of paths, reading a whole file as UTF-8 text, resolving
 * a Uri to a local path through the media store, and writing a Bitmap to a JPEG file or into the
 * system gallery. I/O failures are printed and end as a null result, an unwritten file or a
 * failure toast, not an exception.
 */
package com.mobile.pro.prokf.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    /**
     * 扩展名（不含“.”），如 "a.tar.gz" 得到 "gz"；没有扩展名时得到 ""
     */
    public static String getExtensionName(String filename) {
        if (filename == null)
            return "";
        int dot = filename.lastIndexOf('.');
        // A dot at the very end gives "", as does a name with no dot. A leading dot, as in
        // ".bashrc", gives "bashrc".
        if (dot > -1 && dot < filename.length() - 1) {
            return filename.substring(dot + 1);
        }
        return "";
    }

    /**
     * 路径或网址中最后一个“/”之后的文件名
     */
    public static String getFileName(String path) {
        if (path == null)
            return null;
        // With no "/", lastIndexOf returns -1, so the whole string comes back. A path ending in
        // "/" gives "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * 以 UTF-8 读出整个文件；读取失败时返回 null
     */
    public static String getFileAsString(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            // Copies in 4 KB chunks until read returns -1 at end of file.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // Bytes are decoded only after the whole file is read, so a multi-byte UTF-8 character
            // split across two chunks still decodes correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // A close failure is ignored so it cannot replace the text already being returned.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * uri 对应的本地文件路径：file 的直接取路径，content 的查媒体库的 DATA 列；查不到时返回 null
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null)
            return null;
        String scheme = uri.getScheme();
        // A Uri with no scheme is taken as a bare file path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String data = null;
        // Any other scheme, such as http, falls through and returns null.
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    // When the provider has no DATA column, the index is -1 and null is returned.
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    /**
     * 以 jpg 保存图片到指定路径，已有的文件会被覆盖
     */
    public static void saveImageToFile(Context context, String path, Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            File file = new File(path);
            // Creates missing parent directories. If mkdirs fails, the FileOutputStream below
            // throws and the exception is printed.
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            // JPEG at quality 90 of 100, so any transparency in the bitmap is lost.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 保存图片到系统相册，结果在主线程提示。可在子线程调用
     */
    public static void saveImageToGallery(final Context context, Bitmap bitmap) {
        String url = null;
        try {
            // insertImage returns the new item's Uri string, or null when the insert fails. A
            // thrown exception leaves url null as well.
            url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                    "IMG_" + System.currentTimeMillis(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final boolean saved = url != null;
        // Posting to the main looper lets a worker thread trigger the toast, since a Toast needs a
        // looper thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, saved ? "图片已保存到相册" : "图片保存失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
