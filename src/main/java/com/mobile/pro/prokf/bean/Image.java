/*
 * Describes a picked image whose identity is its path, compared without regard to letter case, so
 * a set keeps one entry per path.
 */
package com.mobile.pro.prokf.bean;

import android.net.Uri;

public class Image {
    public String path;
    public String name;
    public Uri uri;
    public long time;

    public boolean equals(Object o) {
        try {
            Image other = (Image) o;
            return this.path.equalsIgnoreCase(other.path);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }

    /**
     * Lower-cases each character after upper-casing it, which matches equalsIgnoreCase so equal
     * images share a hash. For example, "Ab" and "AB" both give 31*97+98 = 3105, and a null path
     * gives 0.
     */
    @Override
    public int hashCode() {
        if (path == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < path.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(path.charAt(i)));
        }
        return h;
    }

    public Image(String path, String name, long time,Uri uri) {
        this.path = path;
        this.name = name;
        this.time = time;
        this.uri = uri;
    }
}
