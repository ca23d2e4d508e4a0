/*
 * Community donation screen with two tabs: all published donations in the current community, and
 * the current user's own donations. The search button and a tap on the search box both open a
 * search screen for the "donate" catalog in this community. The publish button opens the
 * publishing screen for a result. A returned CmsItem is then pushed into whichever of the two list
 * fragments is attached. The pager adapter creates both fragments and keeps the activity's
 * mefragment and allfragment fields pointing at the instances the FragmentManager actually shows.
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

public class DonateActivity extends BaseActivity {
    private EditText searchInput;
    private ImageButton search_clear;
    private ImageButton search_button;
    private TabLayout tab_layout;
    private CustomViewPager viewPager;
    private FoodMainListFragment mefragment;
    private FoodMainListFragment allfragment;
    /**
     * Request code for the publish screen, checked again in onActivityResult.
     */
    private static final int REQUESTCODE_PUBLISH = 1001;

    @Override
    public void initView() {
        setContentView(R.layout.activity_donate);
        searchInput = (EditText) findViewById(R.id.searchInput);
        search_clear = (ImageButton) findViewById(R.id.search_clear);
        search_button = (ImageButton) findViewById(R.id.search_button);
        tab_layout = (TabLayout) findViewById(R.id.tab_layout);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tv_title.setText("社区捐赠");
        tv_right.setText("我要捐赠 ");
        viewPager = (CustomViewPager) findViewById(R.id.ac_tab_vp);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Scrolling is turned off on the pager; the tab layout is linked after the adapter is set,
        // so it builds one tab per page from getPageTitle.
        viewPager.setCanScroll(false);
        tab_layout.setupWithViewPager(viewPager);
    }

    @Override
    public void initListener() {
        search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSearch();
            }
        });
        // A tap on the input opens the search screen rather than searching in place.
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSearch();
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent publishIntent = new Intent(DonateActivity.this, PublishFoodActivity.class);
                // Both publishing and searching target the community site's domain address, so
                // SysConfig.communityAppSite must be set before these run.
                publishIntent.putExtra("serverAddress", SysConfig.communityAppSite.getDomainAddress());
                publishIntent.putExtra("catalogName", "donate");
                goActivityForResult(publishIntent, REQUESTCODE_PUBLISH);
            }
        });
    }

    private void goSearch() {
        Intent searchIntent = new Intent(DonateActivity.this, CmsSearchActivity.class);
        searchIntent.putExtra("serverAddress", SysConfig.communityAppSite.getDomainAddress());
        searchIntent.putExtra("catalogName", "donate");
        searchIntent.putExtra("communityId", SysConfig.communityId);
        goActivity(searchIntent);
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Message 6 closes the loading dialog and shows the network error toast; message 7 only closes
     * the dialog.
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
     * Builds a fixed two-page list: index 0 is allfragment and index 1 is mefragment, matching the
     * order of tabNames.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        private final List<String> tabNames = new ArrayList<>();
        private List<Fragment> list_fragment = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            allfragment = new FoodMainListFragment();
            allfragment.setServerAddress(SysConfig.communityAppSite.getDomainAddress());
            allfragment.setCatalogName("donate");
            // The community tab is limited by the published flag and community id. The personal
            // tab is limited by the creator's user name instead, and its scrolling is turned on.
            allfragment.setIsPublish("1");
            allfragment.setCommuntyId(SysConfig.communityId);
            allfragment.setIcon(R.drawable.repairicon);
            allfragment.setSortField("createTime");
            tabNames.add("小区捐赠");
            list_fragment.add(allfragment);

            mefragment = new FoodMainListFragment();
            mefragment.setServerAddress(SysConfig.communityAppSite.getDomainAddress());
            mefragment.setCatalogName("donate");
            mefragment.setSortField("createTime");
            mefragment.setCreateId(SysConfig.curAgent.getUserName());
            mefragment.setCanScroll(true);
            mefragment.setIcon(R.drawable.repairicon);
            mefragment.setCommuntyId(SysConfig.communityId);
            tabNames.add("我的捐赠");
            list_fragment.add(mefragment);
        }

        /**
         * When the FragmentManager already holds a fragment for this page, as after the activity
         * is recreated, super returns that one instead of calling getItem. The list entry and the
         * matching field are replaced so later calls reach the attached instance.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // List.set returns the previous entry, which tells whether this page was the community
            // or the personal fragment.
            Fragment old = list_fragment.set(position, fragment);
            if (old == allfragment && fragment instanceof FoodMainListFragment) {
                allfragment = (FoodMainListFragment) fragment;
            } else if (old == mefragment && fragment instanceof FoodMainListFragment) {
                mefragment = (FoodMainListFragment) fragment;
            }
            return fragment;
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful publish that returns data is handled; a cancel or a result without
        // data leaves both lists unchanged.
        if (requestCode == REQUESTCODE_PUBLISH && resultCode == RESULT_OK && data != null) {
            CmsItem cmsItem = (CmsItem) data.getSerializableExtra("cmsItem");
            List<CmsItem> cmsItems = new ArrayList<>();
            cmsItems.add(cmsItem);
            // The new item is wrapped in a one-element list; a fragment that is not attached to
            // the activity is skipped.
            if (mefragment.isAdded()) {
                mefragment.addCmsItems(cmsItems);
            }
            if (allfragment.isAdded()) {
                allfragment.addCmsItems(cmsItems);
            }
        }
    }
}
