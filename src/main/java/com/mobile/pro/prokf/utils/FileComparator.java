/*
 * Orders files so that directories come before regular files, and sorts entries of the same kind
 * by name, ignoring case.
 */
package com.mobile.pro.prokf.utils;

import java.io.File;
import java.util.Comparator;

public class FileComparator implements Comparator<File> {

    @Override
    public int compare(File o1, File o2) {
            /*文件夹排在文件前面 同类按照文件名排序*/
        if(o1.isDirectory() && o2.isDirectory()){
            return o1.getName().compareToIgnoreCase(o2.getName());
        }
        /*一个文件夹另一个文件*/
        else if(o1.isDirectory() && o2.isFile()){
            // For example, a directory b against a file A returns -1, so b is placed first despite
            // the name order.
            return -1;
        }else if(o1.isFile() && o2.isDirectory()){
            return  1;
        }else {
            // Reached for two files, and also when either entry is neither a directory nor a file,
            // such as a path that does not exist; name order then decides.
            return o1.getName().compareToIgnoreCase(o2.getName());
        }
    }
}
