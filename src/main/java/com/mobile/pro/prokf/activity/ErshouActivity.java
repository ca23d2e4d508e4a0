/*
 * Second-hand market screen whose tabs depend on the current location and community. The tabs are
 * a nearby list, an optional list for the user's community, a category picker and the user's own
 * posts. Every list and search uses the "ershou" catalog on SysConfig.sehandWebAddress. The
 * category picker reports a choice back through onCheck, which opens a keyword search for that
 * type. Publishing needs a community and opens the publish screen for a result. A returned CmsItem
 * is added to the personal list and, if present, to the community list.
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
import com.mobile.pro.prokf.adpter.OnCheckListener;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.customview.CustomViewPager;
import com.mobile.pro.prokf.fragment.FoodKeyWordTypeFragment;
import com.mobile.pro.prokf.fragment.FoodMainListFragment;
import com.garrotix.biz.service.bean.CmsItem;
import com.garrotix.biz.service.bean.CmsType;

import java.util.ArrayList;
import java.util.List;

public class ErshouActivity extends BaseActivity implements OnCheckListener {
    private EditText searchInput;
    private ImageButton search_clear;
    private ImageButton search_button;
    private TabLayout tab_layout;
    private CustomViewPager viewPager;
    private FoodMainListFragment mefragment;
    private FoodMainListFragment globalfragment;
    private FoodMainListFragment allfragment;
    /**
     * Read once when the activity is constructed; later changes to SysConfig.sehandWebAddress do
     * not reach this screen.
     */
    private String serverAddress = SysConfig.sehandWebAddress;
    private static final int REQUESTCODE_PUBLISH = 1001;

    @Override
    public void initView() {
        setContentView(R.layout.activity_ershou);
        searchInput = (EditText) findViewById(R.id.searchInput);
        search_clear = (ImageButton) findViewById(R.id.search_clear);
        search_button = (ImageButton) findViewById(R.id.search_button);
        tab_layout = (TabLayout) findViewById(R.id.tab_layout);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tv_title.setText("二手市场");
        tv_right.setText("发布");
        viewPager = (CustomViewPager) findViewById(R.id.ac_tab_vp);
        // viewPager must be assigned before this line because the adapter constructor sets its
        // offscreen page limit.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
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
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSearch();
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Publishing is refused with a toast when either the community id or the community
                // site is missing.
                if (SysConfig.communityId == null || SysConfig.communityAppSite == null) {
                    showToast("请加入社区后再发布二手信息");
                    return;
                }
                Intent publishIntent = new Intent(ErshouActivity.this, PublishFoodActivity.class);
                publishIntent.putExtra("serverAddress", serverAddress);
                publishIntent.putExtra("catalogName", "ershou");
                goActivityForResult(publishIntent, REQUESTCODE_PUBLISH);
            }
        });
    }

    private void goSearch() {
        Intent searchIntent = new Intent(ErshouActivity.this, CmsSearchActivity.class);
        searchIntent.putExtra("serverAddress", serverAddress);
        searchIntent.putExtra("catalogName", "ershou");
        goActivity(searchIntent);
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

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
    public void onCheck(Object view, Object item, boolean isChecked) {
        // The checked item is expected to be a CmsType; its type name becomes the single keyword
        // of the search.
        CmsType cmsType = (CmsType) item;
        ArrayList<String> keyWords = new ArrayList<>();
        keyWords.add(cmsType.getTypeName());
        Intent searchIntent = new Intent(ErshouActivity.this, CmsSearchActivity.class);
        searchIntent.putExtra("serverAddress", serverAddress);
        searchIntent.putExtra("catalogName", "ershou");
        searchIntent.putStringArrayListExtra("typeKeyword", keyWords);
        // Location and a radius of 5 are added only when both latitude and longitude are greater
        // than zero; otherwise the search runs by keyword alone.
        if (SysConfig.latitude > 0 && SysConfig.longitude > 0) {
            searchIntent.putExtra("latitude", SysConfig.latitude);
            searchIntent.putExtra("longitude", SysConfig.longitude);
            searchIntent.putExtra("radius", 5);
        }
        goActivity(searchIntent);
    }

    /**
     * Tabs in order: nearby, then the community tab only when SysConfig.community is set, then
     * categories, then the user's own posts. This gives 4 or 3 pages.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<String> tabNames = new ArrayList<>();
        private List<Fragment> list_fragment = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            globalfragment = new FoodMainListFragment();
            globalfragment.setServerAddress(serverAddress);
            globalfragment.setCatalogName("ershou");
            globalfragment.setIsPublish("1");
            globalfragment.setIcon(R.drawable.ershou);
            // With both coordinates positive the nearby tab filters by a 10.0 radius around them;
            // otherwise it falls back to sorting by createTime with no location filter.
            if (SysConfig.latitude > 0 && SysConfig.longitude > 0) {
                globalfragment.setRadius(10.0);
                globalfragment.setLatitude(SysConfig.latitude);
                globalfragment.setLongitude(SysConfig.longitude);
            } else {
                globalfragment.setSortField("createTime");
            }
            tabNames.add("附近");
            list_fragment.add(globalfragment);

            if (SysConfig.community != null) {
                allfragment = new FoodMainListFragment();
                allfragment.setServerAddress(serverAddress);
                allfragment.setCatalogName("ershou");
                allfragment.setIsPublish("1");
                allfragment.setCommuntyId(SysConfig.communityId);
                allfragment.setIcon(R.drawable.ershou);
                allfragment.setSortField("createTime");
                String communityName = SysConfig.community.getCommunityName();
                // The community name is cut to its first 4 characters for the tab title, so a
                // 6-character name shows only its first 4; shorter names are kept whole.
                tabNames.add(communityName.length() > 4 ? communityName.substring(0, 4) : communityName);
                list_fragment.add(allfragment);
                // The offscreen limit matches the page count (4 with the community tab, 3
                // without), so every tab fragment stays alive while switching.
                viewPager.setOffscreenPageLimit(4);
            } else {
                viewPager.setOffscreenPageLimit(3);
            }
            tabNames.add("分类");
            FoodKeyWordTypeFragment typefragment = new FoodKeyWordTypeFragment();
            typefragment.setCheckListener(ErshouActivity.this);
            // The category tab reads keyword types from the main server, not the second-hand
            // address, and sends picks to this activity's onCheck.
            typefragment.setServerAddress(SysConfig.mainServerAddress);
            typefragment.setTypeId("seller_product_keyword_type");
            list_fragment.add(typefragment);

            mefragment = new FoodMainListFragment();
            mefragment.setServerAddress(serverAddress);
            mefragment.setCatalogName("ershou");
            mefragment.setSortField("createTime");
            // The personal tab filters by the current agent id as creator, still within the
            // current community.
            mefragment.setCreateId(SysConfig.curAgentId);
            mefragment.setCanScroll(true);
            mefragment.setIcon(R.drawable.ershou);
            mefragment.setCommuntyId(SysConfig.communityId);
            tabNames.add("我的发布");
            list_fragment.add(mefragment);
        }

        /**
         * The FragmentManager may return a fragment it already holds instead of the one from
         * getItem. Each list field is repointed at the instance it returns, so onActivityResult
         * updates the fragment on screen. The category page is replaced in the list too but has no
         * field.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            Fragment old = list_fragment.set(position, fragment);
            if (old == globalfragment && fragment instanceof FoodMainListFragment) {
                globalfragment = (FoodMainListFragment) fragment;
            } else if (old == allfragment && fragment instanceof FoodMainListFragment) {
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
        if (requestCode == REQUESTCODE_PUBLISH && resultCode == RESULT_OK && data != null) {
            CmsItem cmsItem = (CmsItem) data.getSerializableExtra("cmsItem");
            List<CmsItem> cmsItems = new ArrayList<>();
            cmsItems.add(cmsItem);
            if (mefragment.isAdded()) {
                mefragment.addCmsItems(cmsItems);
            }
            // allfragment stays null when no community tab was created, hence the extra null check
            // that mefragment does not need.
            if (allfragment != null && allfragment.isAdded()) {
                allfragment.addCmsItems(cmsItems);
            }
        }
    }
}
