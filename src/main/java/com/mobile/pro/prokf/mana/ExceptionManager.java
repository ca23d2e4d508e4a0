/*
 * Records throwables as local ExceptionBean rows and later sends them to the main server.
 * saveExceptin builds one row from the stack trace text, the message and the device dump from
 * getBuildInfo, then stores it through the bean's own save. uploadException later drains the
 * stored rows up to the current highest id on a background thread, with one remote call per row.
 * The two steps share only the database table, so a row can be saved without a connection and
 * waits there until the next upload.
 */
package com.mobile.pro.prokf.mana;

import android.os.Build;
import android.util.Log;

import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.XtApplication;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.biz.service.bean.ExceptionBean;
import com.garrotix.rpc.ICallRemoteJavaResponder;
import com.garrotix.rpc.JavaRemoteCallClient;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.List;

import org.litepal.crud.DataSupport;

public class ExceptionManager {

    public static void saveExceptin(Throwable e) {
        if (e == null) {
            return;
        }
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);

            // The loop then appends each cause's own trace in chain order, outermost first, to the
            // same writer.
            e.printStackTrace(pw);

            Throwable cause = e.getCause();
            while (cause != null) {
                cause.printStackTrace(pw);
                cause = cause.getCause();
            }

            String result = sw.toString();
            pw.close();
            ExceptionBean bean = new ExceptionBean();
            bean.setStackInfo(result);
            bean.setExceptionMsg(e.getMessage());
            bean.setBuildInfo(getBuildInfo());
            bean.save();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds "NAME=value" lines ending in CRLF, starting with the app version and followed by each
     * field of android.os.Build that can be read through reflection. f.get(null) works because
     * those fields are static. A field that throws is skipped without a trace.
     */
    public static String getBuildInfo() {
        String result = "APP_VERSION=" + SysConfig.getVersion(XtApplication.getInstance()) + "\r\n";
        Field[] fields = Build.class.getDeclaredFields();//获得所有字段

        for (Field f : fields) {
            try {
                f.setAccessible(true);
                result += f.getName() + "=" + f.get(null) + "\r\n";
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Runs on its own thread. The rows read are deleted right after reading, before any result
     * arrives, so each stored row is sent at most once whatever the call outcome; a row saved
     * meanwhile stays for the next upload. Each bean goes in a
     * separate remote call, and replies are only logged.
     */
    public static void uploadException() {
        new Thread() {
            @Override
            public void run() {
                // The highest id is read once and serves as the bound for both the query and the
                // delete.
                String maxId = String.valueOf(DataSupport.max(ExceptionBean.class, "id", long.class));
                List<ExceptionBean> list = DataSupport.where("id <= ?", maxId).find(ExceptionBean.class);
                DataSupport.deleteAll(ExceptionBean.class, "id <= ?", maxId);
                if (list != null && !list.isEmpty()) {
                    JavaRemoteCallClient mainserver = JavaRemoteUtils.getMainServer();
                    for (ExceptionBean bean : list) {
                        mainserver.callRemoteMethod("sysConfig", "saveExceptionBean",
                                new ICallRemoteJavaResponder() {
                                    @Override
                                    public void onResult(Object o) {
                                        if (o != null) {
                                            Log.e("Exception-Result", o.toString());
                                        }
                                    }

                                    @Override
                                    public void onStatus(Object o) {
                                        if (o != null) {
                                            Log.e("Exception-Status", o.toString());
                                        }
                                    }
                                }, bean);
                    }
                }
            }
        }.start();
    }

}
