/*
 * Static helpers that keep no state besides one lazily built Gson. They read the running-process
 * list to tell whether the app's main process is in the foreground or gone, check connectivity,
 * vibrate, and play the notification sound when SysConfig.msgSound allows it. They also look up
 * mipmap resources, read and write whole files, format byte sizes, and open attachments. Text
 * attachments go to ShowTxtFileActivity; other files go out as a FileProvider URI in a view
 * intent. isBackground is built on isForeground.
 */
package com.mobile.pro.prokf.utils;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.activity.ShowTxtFileActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.List;

public class Util {
    /**
     * Created on the first getGson call and shared afterwards; the synchronized getter ensures
     * concurrent first calls still build only one instance.
     */
    private static Gson gson;

    /**
     * The app's shared Gson; dates are written as "yyyy-MM-dd HH:mm:ss" so stored json reads back
     * the same whatever the device locale.
     */
    public static synchronized Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        }
        return gson;
    }

    /**
     * 进程名，找不到时返回 null
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses can return null, so a null list is treated like an empty one, and
        // the first entry with the given pid wins.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /**
     * 网络是否可用
     */
    public static boolean isConnectivity(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service is reported as no network rather than throwing.
        if (cm == null)
            return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        // An active network that is not yet connected, such as one still connecting, counts as
        // unavailable.
        return info != null && info.isConnected();
    }

    /**
     * 当前网络类型，如 "WIFI"、"MOBILE"；无网络时为 ""
     */
    public static String getCurrentNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            return "";
        // Every connected type other than TYPE_WIFI is reported as "MOBILE", including any
        // non-cellular type.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }

    /**
     * 指定包名的主进程是否在前台
     */
    public static boolean isForeground(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Only a process named exactly as the package matches, so extra processes named
                // "package:suffix" are ignored. Its importance must equal IMPORTANCE_FOREGROUND,
                // so a merely visible process gives false.
                if (info.processName.equals(packageName)
                        && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 应用界面是否在后台（包括界面进程已被杀掉）
     */
    public static boolean isBackground(Context context) {
        // This is also true when the process list is null, because isForeground then returns
        // false.
        return !isForeground(context, context.getPackageName());
    }

    /**
     * 界面所在的主进程是否已不在运行（只剩消息服务进程）
     */
    public static boolean isKill(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // A null process list falls through to true, so the main process is treated as
                // killed.
                if (info.processName.equals(context.getPackageName())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 所有权限都已授予；空数组（请求被取消）为 false
     */
    public static boolean verifyPermissions(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0)
            return false;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 震动，单位毫秒
     */
    public static void vibrate(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator())
            return;
        // VibrationEffect exists only from API 26; older devices use the plain duration overload.
        if (Build.VERSION.SDK_INT >= 26) {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(milliseconds);
        }
    }

    /**
     * 新消息提示音，设置中关闭了消息声音时不响
     */
    public static void notifSound(Context context) {
        // The flag is read on every call, so turning the setting off silences the very next
        // message.
        if (!SysConfig.msgSound)
            return;
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
        // getRingtone can return null when no ringtone can be resolved for the uri, so play is
        // skipped then.
        if (ringtone != null) {
            ringtone.play();
        }
    }

    /**
     * 资源名，如 "com.mobile.pro.prokf:mipmap/emoji_0x1f604"
     */
    public static String getSouceName(Context context, int resId) {
        return context.getResources().getResourceName(resId);
    }

    /**
     * mipmap 资源名对应的 id，没有时为 0
     */
    public static int getSouceId(Context context, String name) {
        // A fully qualified name as returned by getSouceName also resolves, since getIdentifier
        // accepts "package:type/entry".
        return context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }

    /**
     * 读出整个文件，失败时返回 null
     */
    public static byte[] getBytes(String filePath) {
        File file = new File(filePath);
        // The buffer is sized before the file is opened. A missing file has length 0, then
        // FileInputStream throws FileNotFoundException, and the caller gets null.
        byte[] buffer = new byte[(int) file.length()];
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            int offset = 0;
            int read;
            // read may return fewer bytes than asked, so the loop keeps reading until the buffer
            // is full or the stream ends.
            while (offset < buffer.length && (read = in.read(buffer, offset, buffer.length - offset)) != -1) {
                offset += read;
            }
            return buffer;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // A failure while closing is ignored because the result is already decided.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 把数据写入文件（覆盖），返回该文件；写入失败时文件可能不存在
     */
    public static File getFileFromBytes(byte[] data, String filePath) {
        File file = new File(filePath);
        FileOutputStream out = null;
        try {
            // Missing parent directories are created first; if mkdirs fails, the stream
            // constructor throws and the error is only logged.
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // Without append mode, any existing content is truncated before the write.
            out = new FileOutputStream(file);
            out.write(data);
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
        return file;
    }

    /**
     * 文件大小，如 1536 得到 "1.5K"
     */
    public static String getFileSizeString(long size) {
        // "0.#" keeps at most one decimal and drops a trailing zero: 2048 gives "2K", and 1048575
        // is 1023.999 KB, which rounds to "1024K".
        DecimalFormat df = new DecimalFormat("0.#");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024d) + "K";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024d * 1024)) + "M";
        }
        // Everything from 1 GB up stays in G, for example 3221225472 gives "3G".
        return df.format(size / (1024d * 1024 * 1024)) + "G";
    }

    /**
     * 打开附件：文本文件（txt）在应用自己的页面显示，其他类型用系统中能打开该类型的应用打开，类型按扩展名判断
     */
    public static void showAttachment(Context context, String extension, String filePath) {
        if (context == null)
            return;
        // Matching is case-insensitive, and the path is passed to the viewer in the "url" extra.
        if ("txt".equalsIgnoreCase(extension)) {
            Intent intent = new Intent(context, ShowTxtFileActivity.class);
            intent.putExtra("url", filePath);
            context.startActivity(intent);
            return;
        }
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                extension == null ? "" : extension.toLowerCase());
        if (mimeType == null) {
            mimeType = "*/*";
        }
        // The authority must match a provider declared as package name + ".provider", and the file
        // must lie under that provider's configured paths, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(filePath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        // The read grant lets the receiving app open the content URI, and NEW_TASK allows starting
        // from a non-Activity context.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
        }
    }
}
