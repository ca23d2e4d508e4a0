/*
 * Shows repair reports in two tabs of a pager. One tab lists the whole community's reports from
 * the "repair" catalog and the other lists only the current user's, both sorted by createTime.
 * Tapping the search button or the search field opens a separate search screen for the same
 * catalog and community. The title's right button opens the publish screen for a result, and a
 * successful result carries the new item, which is then added to both tab lists. initData and
 * initListener use views that initView looks up, so initView has to run first.
 */
package com.mobile.pro.prokf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.customview.CustomViewPager;
import com.mobile.pro.prokf.fragment.FoodMainListFragment;
import com.garrotix.biz.service.bean.CmsItem;

import java.util.ArrayList;
import java.util.List;

public class RepairActivity extends BaseActivity {
    private TabLayout tab_layout;
    private CustomViewPager viewPager;
    private FoodMainListFragment allfragment;
    private FoodMainListFragment mefragment;
    private EditText searchInput;
    private ImageButton search_button;
    private ImageButton search_clear;
    /**
     * Request code for the publish screen; onActivityResult acts only on results that carry this
     * code together with RESULT_OK.
     */
    private static final int REQUESTCODE_PUBLISH = 0x3e9;

    @Override
    public void initView() {
        // The layout has to be set before any lookup, and tab_layout found here is needed by
        // initData.
        setContentView(R.layout.activity_repair);
        searchInput = (EditText) findViewById(R.id.searchInput);
        search_clear = (ImageButton) findViewById(R.id.search_clear);
        search_button = (ImageButton) findViewById(R.id.search_button);
        tab_layout = (TabLayout) findViewById(R.id.tab_layout);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        tv_title.setText("报修");
        tv_right.setText("我要报修");

        viewPager = (CustomViewPager) findViewById(R.id.ac_tab_vp);
        // Building the adapter creates both list fragments and assigns allfragment and mefragment,
        // so from here on those fields are non-null, which onActivityResult relies on.
        TabPagerAdapter tabAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(tabAdapter);
        viewPager.setCanScroll(false);
        // TabLayout takes its tab labels from the adapter's getPageTitle, which gives the two tabs
        // "小区报修" and "我的报修".
        tab_layout.setupWithViewPager(viewPager);

    }

    @Override
    public void initListener() {
        // 搜索
        search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSearch();
            }
        });
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSearch();
            }
        });

        // 发布按钮
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The publish screen receives the same server address and "repair" catalog as the
                // list fragments, and it is started for a result so that the new item can be shown
                // without reloading.
                Intent publishIntent = new Intent(RepairActivity.this, PublishFoodActivity.class);
                publishIntent.putExtra("serverAddress", SysConfig.communityAppSite.getDomainAddress());
                publishIntent.putExtra("catalogName", "repair");
                goActivityForResult(publishIntent, REQUESTCODE_PUBLISH);
            }
        });

    }

    private void goSearch() {
        // The search gets server address, catalog and community id, the same scope as the
        // community tab.
        Intent searchintent = new Intent(RepairActivity.this, CmsSearchActivity.class);
        searchintent.putExtra("serverAddress", SysConfig.communityAppSite.getDomainAddress());
        searchintent.putExtra("catalogName", "repair");
        searchintent.putExtra("communityId", SysConfig.communityId);
        goActivity(searchintent);
    }

    /**
     * Message 6 closes the tip dialog and shows the network error string, message 7 only closes
     * the dialog, and any other what value is ignored.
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

    /**
     * Returns the same handler instance, so code holding this activity can post the what codes 6
     * and 7 to it.
     */
    @Override
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled publish, or another request code, falls through after the super call with no
        // change to the lists.
        if (requestCode == REQUESTCODE_PUBLISH && resultCode == RESULT_OK) {
            if (data != null) {

                CmsItem cmsItem = (CmsItem) data.getSerializableExtra("cmsItem");
                // addCmsItems takes a list, so the single returned item is wrapped in a
                // one-element list.
                List<CmsItem> items = new ArrayList<CmsItem>();
                items.add(cmsItem);
                // Both fields hold the fragments the pager actually attached (see instantiateItem).
                // isAdded skips a fragment not yet attached. Both receive the same one-item list,
                // so the new item appears in both tabs.
                if (mefragment.isAdded()) mefragment.addCmsItems(items);
                if (allfragment.isAdded()) allfragment.addCmsItems(items);
            }
        }
    }

    /**
     * Holds a fixed pair of pages: position 0 is the community list and position 1 is the user's
     * own list. tabNames and fragments are parallel lists filled in the same order and kept the
     * same length.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<String> tabNames = new ArrayList<String>();
        private List<Fragment> fragments = new ArrayList<Fragment>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);

            // The community tab filters by community id and isPublish "1", with no creator filter.
            allfragment = new FoodMainListFragment();
            allfragment.setServerAddress(SysConfig.communityAppSite.getDomainAddress());
            allfragment.setCatalogName("repair");
            allfragment.setIsPublish("1");
            allfragment.setCommuntyId(SysConfig.communityId);
            allfragment.setIcon(R.drawable.repairicon);
            allfragment.setSortField("createTime");
            tabNames.add("小区报修");
            fragments.add(allfragment);

            // The user's tab adds createId from the current agent's user name, so it lists only
            // that user's reports. SysConfig.curAgent must be non-null when the adapter is built.
            mefragment = new FoodMainListFragment();
            mefragment.setServerAddress(SysConfig.communityAppSite.getDomainAddress());
            mefragment.setCatalogName("repair");
            mefragment.setSortField("createTime");
            mefragment.setCreateId(SysConfig.curAgent.getUserName());
            mefragment.setCanScroll(true);
            mefragment.setIcon(R.drawable.repairicon);
            mefragment.setCommuntyId(SysConfig.communityId);

            tabNames.add("我的报修");
            fragments.add(mefragment);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabNames.get(position);
        }

        @Override
        public int getCount() {
            // The count comes from tabNames, which the constructor fills with exactly two entries.
            return tabNames.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // When the FragmentManager already holds a fragment for this position, for example
            // after recreation, super returns that instance rather than the one from getItem.
            // Storing it here keeps the list and the two fields pointing at the attached fragment.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            if (position == 0) allfragment = (FoodMainListFragment) fragment;
            else mefragment = (FoodMainListFragment) fragment;
            return fragment;
        }

    }


}
