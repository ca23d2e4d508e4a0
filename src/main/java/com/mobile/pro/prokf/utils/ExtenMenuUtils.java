/*
 * Supplies the fixed set of extension-menu entries, each an ExtenBean with an icon key, an
 * identifying key and a display name. getExtendBeans builds new beans and a new list on every
 * call, so changes made by one caller are not seen by another.
 */
package com.mobile.pro.prokf.utils;

import com.mobile.pro.prokf.model.ExtenBean;

import java.util.ArrayList;
import java.util.List;

public class ExtenMenuUtils {

    /**
     * Match keys against these constants rather than literals, because the stored value of
     * EXTEND_IMAGE is spelled differently from its name.
     */
    public static final String EXTEND_IMAGE = "EXTEND_IAMGE";
    public static final String EXTEND_VIDEO = "EXTEND_VIDEO";
    public static final String EXTEND_FILE = "EXTEND_FILE";
    public static final String EXTEND_LOCATION = "EXTEND_LOCATION";
    public static final String EXTEND_COMMOMWORDS = "EXTEND_COMMOMWORDS";

    public static List<ExtenBean> getExtendBeans(){
        List<ExtenBean> extenBeans = new ArrayList<ExtenBean>();
        ExtenBean ex1 = new ExtenBean();
        // The name is only the display label; the key set on the next line is what identifies the
        // action.
        ex1.setIcon_key("&#xf001a;");
        ex1.setKey(EXTEND_IMAGE);
        ex1.setName("图片");

        ExtenBean ex2 = new ExtenBean();
        ex2.setIcon_key("&#xe615;");
        ex2.setKey(EXTEND_VIDEO);
        ex2.setName("视频");

        ExtenBean ex3 = new ExtenBean();
        ex3.setIcon_key("&#xe695;");
        ex3.setKey(EXTEND_FILE);
        ex3.setName("文件");


        ExtenBean ex4 = new ExtenBean();
        ex4.setIcon_key("&#xe608;");
        ex4.setKey(EXTEND_LOCATION);
        ex4.setName("位置");


        ExtenBean ex5 = new ExtenBean();
        ex5.setIcon_key("&#xe60e;");
        ex5.setKey(EXTEND_COMMOMWORDS);
        ex5.setName("常用语");

        // Insertion order is the menu order: EXTEND_IMAGE, EXTEND_VIDEO, EXTEND_FILE,
        // EXTEND_LOCATION, then EXTEND_COMMOMWORDS.
        extenBeans.add(ex1);
        extenBeans.add(ex2);
        extenBeans.add(ex3);
        extenBeans.add(ex4);
        extenBeans.add(ex5);
        return extenBeans;
    }
}
