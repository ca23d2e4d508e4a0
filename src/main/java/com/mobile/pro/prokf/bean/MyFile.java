/*
 * Pairs a file with a selection flag that starts unchecked.
 */
package com.mobile.pro.prokf.bean;

import java.io.File;

public class MyFile {
    public File file ;
    public boolean checked = false;
}
