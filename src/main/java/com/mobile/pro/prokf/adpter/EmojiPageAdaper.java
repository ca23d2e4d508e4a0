/*
 * Pages a fixed list of prebuilt views in a ViewPager, adding a view when its page is created and
 * removing it when the page is destroyed. The view object itself serves as each page's key.
 */
package com.mobile.pro.prokf.adpter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class EmojiPageAdaper extends PagerAdapter {
    private List<View> views;

    public EmojiPageAdaper(List<View> views) {
        super();
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewPager viewPager = (ViewPager) container;
        viewPager.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewPager viewPager = (ViewPager) container;
        viewPager.removeView(views.get(position));
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // This holds because instantiateItem returns the added view itself as the key.
        return arg0 == arg1;
    }
}
