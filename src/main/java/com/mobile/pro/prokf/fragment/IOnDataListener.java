/*
 * Callback for an untyped data object being added, deleted or edited.
 */
package com.mobile.pro.prokf.fragment;

public interface IOnDataListener {
    void onDataAdd(Object object);
    void onDataDelete(Object object);
    void onDataEdit(Object object);
}
