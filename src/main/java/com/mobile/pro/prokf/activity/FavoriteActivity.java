/*
 * Shows the favorites screen by setting the title and placing a new FavoriteFragment into
 * R.id.fragmentContainer, replacing whatever was there; it supplies no handler and registers no
 * listeners.
 */
package com.mobile.pro.prokf.activity;

import android.os.Bundle;
import android.os.Handler;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.fragment.FavoriteFragment;

/**
 * 我的收藏
 */
public class FavoriteActivity extends BaseActivity {

    @Override
    public void initView() {
     setContentView(R.layout.activity_favorite);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tv_title.setText("我的收藏");
        FavoriteFragment fragment = new FavoriteFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
    }

    @Override
    public Handler getHandler() {
        // No Handler is supplied, so callers of getHandler get null for this screen.
        return null;
    }

    @Override
    public void initListener() {

    }
}
