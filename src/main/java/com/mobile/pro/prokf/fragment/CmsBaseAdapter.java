/*
 * Extends BaseAdapter with one abstract hook, setCanScroll, which subclasses must implement.
 */
package com.mobile.pro.prokf.fragment;

import android.widget.BaseAdapter;

public abstract class CmsBaseAdapter extends BaseAdapter {

    public abstract void setCanScroll(boolean flag);
}
