/*
 * Shows the current agent's business entries in a two-tab pager: their own entries and their
 * business favorites. initData first reuses any FoodMainListFragment the fragment manager already
 * holds. It then builds TabPagerAdapter, which configures myfragment for the business catalog and
 * pairs it with a FavoriteFragment. The title-bar button opens PublishFoodActivity for the
 * business catalog once a community is joined, and onActivityResult appends a successful result to
 * myfragment.
 */
package com.mobile.pro.prokf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.customview.CustomViewPager;
import com.mobile.pro.prokf.fragment.FavoriteFragment;
import com.mobile.pro.prokf.fragment.FoodMainListFragment;
import com.garrotix.biz.service.bean.CmsItem;

import java.util.ArrayList;
import java.util.List;

public class MySellerActivity extends BaseActivity {
    private static final int REQUESTCODE_PUBLISH = 1001;
    private TabLayout tab_layout;
    private CustomViewPager viewPager;
    /**
     * Used on first creation; initData replaces it with a restored instance when one exists, so
     * the adapter and onActivityResult act on the list actually shown.
     */
    private FoodMainListFragment myfragment = new FoodMainListFragment();

    /**
     * Handles codes 6 and 7 posted through getHandler: both close the tip dialog, and 6 also shows
     * the network-error toast; other codes are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6:
                    closeTipDialog();
                    showToast(getResources().getString(R.string.neterror));
                    break;
                case 7:
                    closeTipDialog();
                    break;
            }
        }
    };

    @Override
    public void initView() {
        setContentView(R.layout.activity_my_good_food);
        tab_layout = (TabLayout) findViewById(R.id.tab_layout);
    }

    @Override
    public void initListener() {
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating an entry needs both a community id and its app site; if either is null
                // the user is asked to join a community and no screen is started.
                if (SysConfig.communityId == null || SysConfig.communityAppSite == null) {
                    showToast("请加入社区后再创建店铺");
                    return;
                }
                Intent intent = new Intent(MySellerActivity.this, PublishFoodActivity.class);
                intent.putExtra("serverAddress", SysConfig.businessWebAddress);
                intent.putExtra("catalogName", "business");
                goActivityForResult(intent, REQUESTCODE_PUBLISH);
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tv_title.setText(getResources().getString(R.string.seller_my));
        tv_right.setText(getResources().getString(R.string.seller_publish));
        viewPager = (CustomViewPager) this.findViewById(R.id.ac_tab_vp);
        viewPager.setCanScroll(false);
        // After recreation the pager reuses the restored shop fragment, so share that instance.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // If several fragments match, the last one found wins; on a fresh start the list holds
            // none, so the field's own instance stays.
            if (fragment instanceof FoodMainListFragment) {
                myfragment = (FoodMainListFragment) fragment;
            }
        }
        // Built after the lookup, so the constructor's setters configure whichever instance
        // myfragment now holds.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tab_layout.setupWithViewPager(viewPager);
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUESTCODE_PUBLISH && resultCode == RESULT_OK) {
            if (null != data) {
                // The new item arrives as a Serializable under cmsItem and goes to addCmsItems as
                // a one-element list.
                CmsItem cmsItem = (CmsItem) data.getSerializableExtra("cmsItem");
                List<CmsItem> list_second = new ArrayList<>();
                list_second.add(cmsItem);
                myfragment.addCmsItems(list_second);
            }
        }
    }

    /**
     * 包含两个页签：我的店铺、我的收藏
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<String> tabNames = new ArrayList<>();
        private List<Fragment> list_fragment = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            // Entries are limited to the agent's id and sorted by createTime. They open
            // ShowSellerActivity, with setShowProductManaMenu turned on.
            myfragment.setServerAddress(SysConfig.businessWebAddress);
            myfragment.setCatalogName("business");
            myfragment.setCreateId(SysConfig.curAgent.getAgentId());
            myfragment.setCanScroll(true);
            myfragment.setShowProductManaMenu(true);
            myfragment.setShowActivity(ShowSellerActivity.class);
            myfragment.setIcon(R.drawable.sellericon);
            myfragment.setSortField("createTime");
            // tabNames and list_fragment grow in step, so index 0 is the agent's own list and
            // index 1 the favorites, matching getPageTitle and getItem.
            tabNames.add("我的店铺");
            list_fragment.add(myfragment);
            tabNames.add("我的收藏");
            FavoriteFragment tab3 = new FavoriteFragment();
            tab3.setCatalogName("business");
            list_fragment.add(tab3);
        }

        @Override
        public Fragment getItem(int position) {
            return list_fragment.get(position);
        }

        @Override
        public int getCount() {
            return tabNames.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabNames.get(position);
        }
    }
}
