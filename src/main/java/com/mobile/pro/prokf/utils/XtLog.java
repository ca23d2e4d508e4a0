/*
 * log2 adds each message to a text file on the sdcard, followed by the local date and time and
 * CRLF. The file is opened in append mode and closed on each call. Failures are printed, not
 * thrown.
 */
package com.mobile.pro.prokf.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class XtLog {
    public static void log(String info) {

    }
    public static void log1(String info) {

    }
    public static void log2(String info) {
        try {
            File lx=new File("/sdcard/xtlog2.txt");
            FileOutputStream out = new FileOutputStream(lx,true);
            out.write((info+"   "+new Date().toLocaleString()+"\r\n").getBytes());
            out.close();
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
